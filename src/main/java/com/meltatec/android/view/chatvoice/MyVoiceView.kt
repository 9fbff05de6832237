/*
 * Provides a press-and-hold voice input panel that shows a recognition result and sends or cancels
 * it depending on where the finger is released. A press starts a 60-second CountDownTimer that
 * fills the progress bar. Moving outside the bottom button switches the panel to its cancel look.
 * Release inside sends voiceMessage through the view callback, and release outside cancels. The
 * sentByTimer flag is shared by the timer's onFinish and both release paths, so one press sends at
 * most once. setViewCallback and setOprCallback must be called before the first touch, because
 * reading an unset lateinit callback throws.
 */
package com.meltatec.android.view.chatvoice

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.meltatec.android.R

import androidx.core.content.ContextCompat

class MyVoiceView : FrameLayout {
    private lateinit var mVoiceViewCallback: VoiceViewCallback
    private lateinit var mVoiceOprCallback: VoiceOprCallback
    /**
     * Holds the latest text from setResultText, and is what onSendMessage receives on release or
     * timeout.
     */
    var voiceMessage: String = ""

    var mLayout: View? = null
    var voiceWen: ImageView? = null
    var voiceResultView: TextView? = null
    var cancleBtn: ImageButton? = null
    var cancleBtnTilte: TextView? = null
    var chatBottomBtn: ImageButton? = null
    var chatBottomTitle: TextView? = null
    var defaultView: ImageView? = null

    var progressBar: ProgressBar? = null
    var countDownTimer: CountDownTimer? = null
    /** Set when the timer has sent the text, so the release that ends the same press does not send it again. */
    private var sentByTimer = false


    /**
     * Delegates with null attributes, so initView runs for both constructors.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    fun initView() {
        // With attachToRoot true, inflate returns this FrameLayout itself, so the lookups below
        // search the inflated children.
        mLayout = LayoutInflater.from(context).inflate(R.layout.myvoice_view, this, true)

        // Routes the panel's own touches to onTouchEvent, whose true result keeps the MOVE and UP
        // events of the gesture coming.
        this.setOnTouchListener { _, event ->
            this.onTouchEvent(event)
        }

        voiceWen = mLayout?.findViewById(R.id.voice_wen)
        // The layout must contain voice_wen, or the non-null assertion throws during construction.
        Glide.with(context).asGif().load(R.mipmap.voice_wen).into(voiceWen!!)
        defaultView = mLayout?.findViewById(R.id.defaultImg)
        cancleBtn = mLayout?.findViewById(R.id.cancel_button)
        cancleBtnTilte = mLayout?.findViewById(R.id.cancel_button_title)
        chatBottomBtn = mLayout?.findViewById(R.id.myChatBottomBtn)
        chatBottomTitle = mLayout?.findViewById(R.id.chatBottomBtnTitle)
        voiceResultView = mLayout?.findViewById(R.id.chat_result_tx)

        progressBar = mLayout?.findViewById(R.id.voidce_progressBar)

        //取消录音按钮
        cancleBtn?.setOnTouchListener { v, event ->
            this.handleTouch(event)
            if (event.action == MotionEvent.ACTION_UP) {
                Log.e("QL-voice", "chatBottomBtn--ACTION_UP")
            }
            // Returning false lets the button's own touch handling run after handleTouch.
            false
        }

        chatBottomBtn?.setOnTouchListener { v, event ->
            this.handleTouch(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.startCountDown()
                }

                MotionEvent.ACTION_UP -> {
                    // handleTouch has already stopped the timer on UP, so this only sets progress
                    // to 0 again.
                    this.stopCountDown()
                }
            }
            false
        }

    }

    fun setViewCallback(callback: VoiceViewCallback) {
        this.mVoiceViewCallback = callback
    }

    fun setOprCallback(callback: VoiceOprCallback) {
        this.mVoiceOprCallback = callback
    }

    /**
     * Switches the hint's grey to the primary colour so a real result looks different from the
     * prompt that resetState shows.
     */
    fun setResultText(context: Context, resultText: String) {
        voiceMessage = resultText
        voiceResultView!!.text = resultText
        voiceResultView!!.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    //判断屏幕坐标是否落在view范围内
    fun isInsideView(view: View, x: Float, y: Float): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]
        val viewWidth = view.width
        val viewHeight = view.height
        Log.e("isInsideViewArea", "x:$x -- y:$y ====location :$location")
        // Edges count as inside. Example: a button at (100, 1800) that is 200 by 120 contains
        // (300, 1920), but not (301, 1920).
        return x >= viewX && x <= viewX + viewWidth && y >= viewY && y <= viewY + viewHeight
    }

    /**
     * Returns the panel to its idle look with the prompt text, and stops any running countdown.
     */
    fun resetState(context: Context) {
        cancleBtn!!.isPressed = false
        cancleBtnTilte!!.visibility = GONE
        defaultView!!.visibility = GONE
        stopCountDown()
        voiceResultView!!.visibility = VISIBLE
        voiceWen!!.visibility = VISIBLE
        chatBottomBtn!!.isPressed = false
        chatBottomTitle!!.visibility = VISIBLE
        chatBottomTitle!!.text = "按下 说话"
        chatBottomTitle!!.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        voiceResultView!!.text = "试试这样说：小美积极主动做事好10分"
        voiceResultView!!.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
    }

    fun handleTouch(event: MotionEvent?) {
        if (event == null) return

        val action = event.action
        val x = event.rawX
        val y = event.rawY

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                Log.e("QL-action_down", "按下说话")
                // Cleared on each new press so that a timeout from an earlier press cannot block
                // this press's send.
                sentByTimer = false
                mVoiceOprCallback.onVoiceStart()
                chatBottomBtn!!.isPressed = true

                // The label changes only if the press lands on the bottom button, which
                // handleTouch checks with screen coordinates.
                if (isInsideView(chatBottomBtn!!, x, y)) {
                    chatBottomTitle!!.text = "松开 结束"
                    chatBottomTitle!!.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                }
            }

            MotionEvent.ACTION_MOVE -> {
                Log.e("QL-MOVE_response", "手势移动")
                // Inside shows the recording look with the progress bar. Outside hides it and
                // shows the pressed cancel button.
                if (isInsideView(chatBottomBtn!!, x, y)) {
                    chatBottomTitle!!.text = "松开 结束"
                    chatBottomTitle!!.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                    cancleBtn!!.isPressed = false
                    cancleBtnTilte!!.visibility = GONE
                    defaultView!!.visibility = GONE
                    progressBar!!.visibility = VISIBLE
                    voiceResultView!!.visibility = VISIBLE
                    voiceWen!!.visibility = VISIBLE
                    chatBottomBtn!!.isPressed = true
                    chatBottomTitle!!.visibility = VISIBLE
                } else {
                    cancleBtn!!.isPressed = true
                    cancleBtnTilte!!.visibility = VISIBLE
                    defaultView!!.visibility = VISIBLE
                    progressBar!!.visibility = GONE
                    voiceResultView!!.visibility = GONE
                    voiceWen!!.visibility = GONE
                    chatBottomBtn!!.isPressed = false
                    chatBottomTitle!!.visibility = GONE
                }
            }

            MotionEvent.ACTION_UP -> {
                // The timer is stopped before the decision, so onFinish cannot send after the
                // release has chosen cancel.
                stopCountDown()
                if (isInsideView(chatBottomBtn!!, x, y)) {
                    sendVoice(event)
                } else {
                    cancelVoice(event)
                }
            }

            // A gesture taken over by a parent is a cancel, as in onTouchEvent.
            MotionEvent.ACTION_CANCEL -> {
                stopCountDown()
                cancelVoice(event)
            }
        }
    }

    //录音最长60秒，每200毫秒刷新一次进度
    fun startCountDown() {
        countDownTimer = object : CountDownTimer(60 * 1000, 200) {
            override fun onTick(millisUntilFinished: Long) {
                // Each 200 ms tick adds one step. With 59800 ms left, progress is (60000 - 59800)
                // / 200 = 1. With 1000 ms left, it is 295.
                progressBar!!.progress = ((60 * 1000 - millisUntilFinished) / 200).toInt()
            }

            // When time runs out, the current text is sent with no release needed, and the release
            // sends it no more. stopCountDown then sets progress back to 0.
            override fun onFinish() {
                mVoiceViewCallback.onSendMessage(voiceMessage)
                sentByTimer = true
                // Clears countDownTimer, so a later stopCountDown finds nothing to cancel.
                stopCountDown()
            }
        }.start()
    }

    fun stopCountDown() {
        // Safe when no timer is running, because countDownTimer may already be null.
        countDownTimer?.cancel()
        countDownTimer = null
        // Needs initView to have set progressBar, which both constructors ensure.
        progressBar!!.progress = 0
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        val action = event.action
        // Screen coordinates, as isInsideView compares.
        val x = event.rawX
        val y = event.rawY

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                Log.e("touchEvent", "点击")
                sentByTimer = false
                chatBottomTitle!!.text = "松开 结束"
                chatBottomTitle!!.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                // Unlike handleTouch, this path starts the timer itself, since no button listener
                // does it for the panel.
                startCountDown()
            }

            MotionEvent.ACTION_MOVE -> {
                Log.e("QL-ACTION_MOVE", "手势移动")
                if (isInsideView(chatBottomBtn!!, x, y)) {
                    cancleBtn!!.isPressed = false
                    cancleBtnTilte!!.visibility = GONE
                    defaultView!!.visibility = GONE
                    voiceResultView!!.visibility = VISIBLE
                    voiceWen!!.visibility = VISIBLE
                    chatBottomBtn!!.isPressed = true
                    chatBottomTitle!!.visibility = VISIBLE
                } else {
                    cancleBtn!!.isPressed = true
                    cancleBtnTilte!!.visibility = VISIBLE
                    defaultView!!.visibility = VISIBLE
                    voiceResultView!!.visibility = GONE
                    voiceWen!!.visibility = GONE
                    chatBottomBtn!!.isPressed = false
                    chatBottomTitle!!.visibility = GONE
                }
            }

            MotionEvent.ACTION_UP -> {
                stopCountDown()
                if (isInsideView(chatBottomBtn!!, x, y)) {
                    // Skips the send when the timer already delivered this press's text.
                    if (!sentByTimer) mVoiceViewCallback.onSendMessage(voiceMessage)
                } else {
                    mVoiceViewCallback.onCancel()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                mVoiceViewCallback.onCancel()
                stopCountDown()
            }
        }

        // Returns true for every non-null event, so the panel stays the target of the whole
        // gesture.
        return true
    }

    /**
     * The event is not read. The operation callback is told before the view callback.
     */
    fun cancelVoice(event: MotionEvent?) {
        mVoiceOprCallback.onVoiceCancel()
        mVoiceViewCallback.onCancel()
    }

    fun sendVoice(event: MotionEvent?) {
        // A null event returns before either callback, and before the timer is stopped.
        if (event == null) return
        // onVoiceSend fires even after a timeout send, while onSendMessage is skipped in that
        // case.
        mVoiceOprCallback.onVoiceSend()
        if (!sentByTimer) mVoiceViewCallback.onSendMessage(voiceMessage)
        stopCountDown()
        Log.e("QL-voice", "触发发送消息$voiceMessage")
    }
}
