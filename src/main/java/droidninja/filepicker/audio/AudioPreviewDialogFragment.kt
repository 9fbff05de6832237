package droidninja.filepicker.audio

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import droidninja.filepicker.BaseDialogFragment
import droidninja.filepicker.utils.MyAudioPlayer
import droidninja.filepicker.views.AudioView2

/**
 * Audio preview: the voice icon plays the remote file at "url" (tap again to stop) and animates
 * while it sounds; the size text shows "fileSize"; tapping outside closes it.
 */
class AudioPreviewDialogFragment : BaseDialogFragment() {
    lateinit var audioView: AudioView2
    var playing = false
        private set

    private val player: MyAudioPlayer by lazy {
        MyAudioPlayer(lifecycle, audioView, playFinish = { playing = false })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (24 * resources.displayMetrics.density).toInt()
        audioView = AudioView2(context)
        val sizeText = TextView(context).apply {
            text = arguments?.getString("fileSize")
            gravity = Gravity.CENTER
        }
        audioView.setOnClickListener { toggle() }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(audioView)
            addView(sizeText)
        }
    }

    /** Starts playing the url, or stops a playback that is running. */
    fun toggle() {
        if (playing) {
            player.stopPlayback()
            audioView.stopAnimation()
        } else {
            player.playFile(arguments?.getString("url") ?: return)
        }
        playing = !playing
    }

    companion object {
        fun newInstance(url: String, fileSize: String) = AudioPreviewDialogFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
                putString("fileSize", fileSize)
            }
        }
    }
}
