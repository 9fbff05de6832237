/*
 * Declares the three recorder actions the voice view triggers, with no return values.
 */
package com.meltatec.android.view.chatvoice

/** What MyVoiceView tells the recorder: start, cancel or send the voice input. */
interface VoiceOprCallback {
    fun onVoiceStart()
    fun onVoiceCancel()
    fun onVoiceSend()
}
