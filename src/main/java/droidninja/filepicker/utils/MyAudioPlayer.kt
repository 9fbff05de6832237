/*
 * Plays an audio file through a MediaPlayer while a Visualizer bound to the same audio session
 * samples FFT frames and switches an AudioView2 between its animation and its static icon. The
 * constructor registers the object as a lifecycle observer and wires the completion and capture
 * listeners. playFile and stopPlayback enable and disable the visualizer around playback. Capture
 * callbacks share the destroyed flag and the quiet-frame counter, and ON_DESTROY sets that flag
 * before both native objects are released.
 */
package droidninja.filepicker.utils

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.audiofx.Visualizer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import droidninja.filepicker.views.AudioView2

class MyAudioPlayer(lifecycle: Lifecycle, audioView: AudioView2, playFinish:() ->Unit):LifecycleObserver {
    private var mediaPlayer = MediaPlayer()
    private var visualizer: Visualizer = Visualizer(mediaPlayer.audioSessionId)
    private var loudFrameCount = 0
    private var destroyed = false

    init {
        lifecycle.addObserver(this)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnCompletionListener {
            playFinish.invoke()
            try {
                visualizer.enabled = false
                audioView.stopAnimation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val captureSizeRange = Visualizer.getCaptureSizeRange()
        // Index 1 of the returned range is the largest capture size allowed.
        visualizer.captureSize = captureSizeRange[1]


        val fftCaptureListener = object : Visualizer.OnDataCaptureListener {
            override fun onWaveFormDataCapture(
                visualizer: Visualizer,
                waveform: ByteArray,
                samplingRate: Int
            ) {
            }

            override fun onFftDataCapture(visualizer: Visualizer, fft: ByteArray, samplingRate: Int) {
                // Frames that arrive after destroy, or while the player is paused or stopped,
                // always return the view to the static icon.
                if (!destroyed && mediaPlayer.isPlaying) {
                    val freqData = fft.clone()
                    if (isLoud(freqData)) {
                        loudFrameCount = 0
                        audioView.startAnimation()
                    } else {
                        // Stop the animation only after more than 10 quiet frames in a row.
                        loudFrameCount++
                        if (loudFrameCount > 10) {
                            audioView.stopAnimation()
                        }
                    }
                } else {
                    audioView.stopAnimation()
                }
            }
        }

        // Get the max capture rate / 2.
        val captureRate = Visualizer.getMaxCaptureRate() / 2
        // The two true flags request waveform and FFT callbacks, but only the FFT callback does
        // any work.
        visualizer.setDataCaptureListener(
            fftCaptureListener,
            captureRate,
            true,
            true
        )
    }

    fun playFile(filePath: String) {
        try {
            visualizer.enabled = true
            // reset returns the player to idle so a new source can be set after an earlier play;
            // prepare is synchronous, and any failure here is only printed.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopPlayback() {
        try {
            visualizer.enabled = false
            mediaPlayer.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        // Approximate level in dB from the sum of squares of at most the first 128 bytes.
        fun computeLevel(audioData: ByteArray): Int {
            val sampleCount = Math.min(audioData.size, 128)

            var sumSquares = 0.0

            for (i in 0 until sampleCount) {
                // Bytes are signed, but the square is positive: -10 * -10 gives 100.
                sumSquares += (audioData[i] * audioData[i]).toDouble()
            }
            // Example: 128 bytes of magnitude 10 give sumSquares 12800, a mean of 100, log10 of 2
            // and a level of 40; all-zero data gives log10(0), negative infinity, which toInt
            // turns into Int.MIN_VALUE.
            return (Math.log10(sumSquares / sampleCount) * 20).toInt()
        }

        fun isLoud(fftData: ByteArray): Boolean {
            // Smaller = more sensitive to loudness.
             return computeLevel(fftData) > 15;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Set first so capture callbacks arriving during teardown stop the animation instead of
        // starting it.
        destroyed = true
        stopPlayback()
        visualizer.release()
        mediaPlayer.release()
    }
}
