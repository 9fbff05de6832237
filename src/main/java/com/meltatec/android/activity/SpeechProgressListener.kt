package com.meltatec.android.activity

import android.speech.tts.UtteranceProgressListener
import android.util.Log

class SpeechProgressListener : UtteranceProgressListener() {
    override fun onStart(s: String) {
        Log.i("", s)
    }

    override fun onDone(s: String) {
        Log.i("", s)
    }

    override fun onError(s: String) {
        Log.i("", s)
    }
}
