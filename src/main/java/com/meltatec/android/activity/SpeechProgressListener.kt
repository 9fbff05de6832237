/*
 * Logs the utterance id at info level, with an empty tag, when speech starts, finishes or fails,
 * and changes no state.
 */
package com.meltatec.android.activity

import android.speech.tts.UtteranceProgressListener
import android.util.Log

class SpeechProgressListener : UtteranceProgressListener() {
    override fun onStart(utteranceId: String) {
        Log.i("", utteranceId)
    }

    override fun onDone(utteranceId: String) {
        Log.i("", utteranceId)
    }

    override fun onError(utteranceId: String) {
        Log.i("", utteranceId)
    }
}
