/*
 * Records a short MP3 clip through the shared RecordManager singleton, lets the user play it back,
 * and passes the file to saveCallback. The status field drives a cycle of WaitRecord, Recording,
 * StopRecord and PlayingAudio, advanced by taps on ivRecord, and showStatus is the one place that
 * changes it. Views are bound in onCreateView, and recorder listeners are attached in
 * onViewCreated, so views exist first. A one-second Rx timer caps recording at maxRecordSeconds,
 * and the result listener only keeps clips of at least minRecordSeconds.
 */
package droidninja.filepicker.audio

import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper
import droidninja.filepicker.R
import droidninja.filepicker.models.RecordAudioStatus
import droidninja.filepicker.utils.MyAudioPlayer
import droidninja.filepicker.views.AudioView2
import java.io.File
import java.util.concurrent.TimeUnit
import droidninja.filepicker.BaseDialogFragment
import io.reactivex.Observable
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import io.reactivex.disposables.Disposable
import droidninja.filepicker.utils.TimeFormatter
import com.meltatec.android.utlis.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
class RecordAudioDialogFragment : BaseDialogFragment() {

    private lateinit var audioView: AudioView2
    private lateinit var tvStatus: TextView
    private lateinit var tvRecordTime: TextView
    private lateinit var tvRecordLeftTime: TextView
    private lateinit var tvDelete: TextView
    private lateinit var tvSave: TextView
    private lateinit var ivRecord: ImageView
    private lateinit var tvClose: TextView

    private var timerDisposable: Disposable? = null
    private var audioFile: File? = null
    var saveCallback: ((File) -> Unit)? = null
    /**
     * Counts consecutive recorder buffers that MyAudioPlayer.isLoud rejected; any loud buffer
     * resets it to 0.
     */
    var silentFrameCount = 0
    /**
     * The countdown starts from this value, and the left-time label shows it while waiting.
     */
    private val maxRecordSeconds = 300L
    private val minRecordSeconds = 3L

    /**
     * Lazy, so the lateinit audioView is already bound when the player is first used from a tap
     * handler; playFinish returns to StopRecord so the clip can be replayed.
     */
    private val myAudioPlayer: MyAudioPlayer by lazy {
        MyAudioPlayer(
            lifecycle,
            audioView,
            playFinish = { showStatus(RecordAudioStatus.StopRecord) }
        )
    }

    /**
     * Read by the ivRecord click handler to pick the next action; written only through showStatus.
     */
    private var status: RecordAudioStatus = RecordAudioStatus.WaitRecord

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setup calls touch views bound in onCreateView; showStatus then fills in the initial
        // labels.
        initRecorder()
        setupListeners()
        showStatus(RecordAudioStatus.WaitRecord)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Makes the dialog cancelable by back or outside touch, full screen width, content height,
        // transparent background and pinned to the bottom edge.
        currentDialog()?.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.apply {
                setWindowAnimations(R.style.BottomShowDialogStyle)
                setBackgroundDrawableResource(android.R.color.transparent)
                val dm = DisplayMetrics()
                requireActivity().windowManager.defaultDisplay.getMetrics(dm)
                setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)

                val attributes = attributes
                attributes.gravity = Gravity.BOTTOM
                setAttributes(attributes)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogStyle(STYLE_NO_TITLE, R.style.style_default_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_record_audio, container, false)
        audioView = view.findViewById(R.id.audio_view)
        tvStatus = view.findViewById(R.id.tv_status)
        tvRecordTime = view.findViewById(R.id.tv_record_time)
        tvRecordLeftTime = view.findViewById(R.id.tv_record_left_time)
        tvDelete = view.findViewById(R.id.tv_delete)
        ivRecord = view.findViewById(R.id.iv_record)
        tvSave = view.findViewById(R.id.tv_save)
        tvClose = view.findViewById(R.id.tv_close)
        return view
    }

    private fun setupListeners() {
        tvClose.setOnClickListener { dismissDialog() }
        tvSave.setOnClickListener {
            // Save does nothing while audioFile is null, that is until the result listener has
            // accepted a clip.
            audioFile?.let {
                saveCallback?.invoke(it)
                dismissDialog()
            }
        }
        // Delete only switches the UI back to WaitRecord; audioFile keeps its value until a later
        // accepted recording replaces it.
        tvDelete.setOnClickListener {
            showStatus(RecordAudioStatus.WaitRecord)
        }
        ivRecord.setOnClickListener {
            // Each tap moves one step; for example, a tap in WaitRecord starts the recorder, shows
            // Recording and starts the 300-second countdown.
            when (status) {
                RecordAudioStatus.WaitRecord -> {
                    RecordManager.getInstance().start()
                    showStatus(RecordAudioStatus.Recording)
                    startTimer(maxRecordSeconds)
                }

                RecordAudioStatus.Recording -> {
                    RecordManager.getInstance().stop()
                    showStatus(RecordAudioStatus.StopRecord)
                    stopTimer()
                }

                RecordAudioStatus.StopRecord -> {
                    audioFile?.let { myAudioPlayer.playFile(it.absolutePath) }
                    showStatus(RecordAudioStatus.PlayingAudio)
                }

                RecordAudioStatus.PlayingAudio -> {
                    myAudioPlayer.stopPlayback()
                    showStatus(RecordAudioStatus.StopRecord)
                }
            }
        }
        // Mirrors the recorder's own state changes into the UI, so a stop not started by a tap
        // still shows StopRecord; IDLE only stops the waveform animation.
        RecordManager.getInstance().setRecordStateListener(object : RecordStateListener {
            override fun onStateChange(state: RecordHelper.RecordState) {
                when (state) {
                    RecordHelper.RecordState.IDLE -> audioView.stopAnimation()
                    RecordHelper.RecordState.RECORDING -> showStatus(RecordAudioStatus.Recording)
                    RecordHelper.RecordState.STOP -> showStatus(RecordAudioStatus.StopRecord)
                    else -> {}
                }
            }

            override fun onError(s: String) {
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // An active or paused recording is stopped after the result listener is replaced by an
        // empty one, so the length check and showStatus do not run for a closing dialog.
        if (RecordManager.getInstance().state == RecordHelper.RecordState.RECORDING || RecordManager.getInstance().state == RecordHelper.RecordState.PAUSE) {
            RecordManager.getInstance().setRecordResultListener {}
            RecordManager.getInstance().stop()
        }
        // Disposing the timer keeps its completion block from calling stop again after dismissal.
        timerDisposable?.dispose()
    }

    private fun initRecorder() {
        RecordManager.getInstance().init(requireActivity().application,false)
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        // Recordings go to a "jfzRecord" folder under the app cache directory, passed as a path
        // ending in "/".
        RecordManager.getInstance().changeRecordDir(File(requireActivity().cacheDir.absolutePath, "jfzRecord").absolutePath + "/")

        // Drives the waveform per audio buffer: up to 10 quiet buffers in a row are tolerated, and
        // the 11th stops the animation.
        RecordManager.getInstance().setRecordDataListener { data: ByteArray ->
            if (MyAudioPlayer.isLoud(data)) {
                silentFrameCount = 0
                audioView.startAnimation()
            } else {
                if (++silentFrameCount > 10) {
                    audioView.stopAnimation()
                }
            }
        }

        RecordManager.getInstance().setRecordResultListener { audioFile: File? ->
            val retriever = MediaMetadataRetriever()
            // Duration is truncated to whole seconds, so 2999 ms gives 2 and is rejected while
            // 3000 ms gives 3 and is kept. Missing or unparsable metadata gives 0 and is rejected,
            // but an exception yields minRecordSeconds, so that clip is kept.
            val duration: Long = try {
                retriever.setDataSource(audioFile?.absolutePath)
                val dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val seconds = if (dur != null) {
                    dur.toLongOrNull() ?: 0L
                } else 0L
                seconds / 1000 // Convert milliseconds to seconds
            } catch (e: Exception) {
                minRecordSeconds // If an error occurs, use the minimum duration
            } finally {
                // Runs whether or not reading the metadata threw.
                retriever.release()
            }

            if (duration >= minRecordSeconds) {
                this@RecordAudioDialogFragment.audioFile = audioFile
            } else {
                showStatus(RecordAudioStatus.WaitRecord)
                ToastUtils.showShortResource(R.string.text_speak_too_short)
            }
        }
    }

    private fun startTimer(duration: Long) {
        // interval emits 0, 1, 2 and so on, starting immediately; take(duration + 1) keeps 0
        // through 300, so the label counts from 300s down to 0s and completes after the last
        // value. Results are moved to the main thread because interval ticks on a background
        // scheduler.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(duration + 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { second ->
                    tvRecordLeftTime.text = (duration - second).toString()+"s"
                    tvRecordTime.text = TimeFormatter.formatSeconds(second.toInt())
                },
                { }, // Errors are ignored
                {
                    // On completion, the time label is pinned to the maximum, the recorder is
                    // stopped and the UI goes to StopRecord, as a manual stop would.
                    tvRecordTime.text = TimeFormatter.formatSeconds(duration.toInt())
                    RecordManager.getInstance().stop()
                    showStatus(RecordAudioStatus.StopRecord)
                } // On completion
            )
    }

    private fun stopTimer() {
        // Cancels pending ticks so the completion block does not fire after a manual stop.
        timerDisposable?.dispose()
        timerDisposable = null
    }

    /**
     * Sets the text and icon from the status's resource ids, then the button visibility; only
     * WaitRecord resets the time labels, while Recording leaves them to the timer.
     */
    private fun showStatus(status: RecordAudioStatus) {
        this.status = status
        tvStatus.setText(status.statusId)
        ivRecord.setImageResource(status.iconId)
        when (status) {
            RecordAudioStatus.WaitRecord -> {
                // Resets the elapsed time to zero and the remaining time to the full 300s.
                tvRecordTime.text = "00:00:00"
                tvRecordLeftTime.text = maxRecordSeconds.toString() + "s"
                tvRecordLeftTime.visibility = View.VISIBLE
                tvDelete.visibility = View.GONE
                tvSave.visibility = View.GONE
                tvClose.visibility = View.VISIBLE
            }

            RecordAudioStatus.Recording -> {
                tvRecordLeftTime.visibility = View.VISIBLE
                tvDelete.visibility = View.GONE
                tvSave.visibility = View.GONE
                tvClose.visibility = View.GONE
            }

            // Close is hidden here, so the user leaves by saving, deleting or cancelling the
            // dialog.
            RecordAudioStatus.StopRecord -> {
                tvRecordLeftTime.visibility = View.GONE
                tvDelete.visibility = View.VISIBLE
                tvSave.visibility = View.VISIBLE
                tvClose.visibility = View.GONE
            }

            // During playback every button except ivRecord is hidden, and tapping ivRecord stops
            // playback.
            RecordAudioStatus.PlayingAudio -> {
                tvRecordLeftTime.visibility = View.GONE
                tvDelete.visibility = View.GONE
                tvSave.visibility = View.GONE
                tvClose.visibility = View.GONE
            }
        }
    }
}
