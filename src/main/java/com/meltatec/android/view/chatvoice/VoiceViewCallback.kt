/*
 * Declares the two outcomes the voice view reports to its host screen.
 */
package com.meltatec.android.view.chatvoice

/** What MyVoiceView tells its host: the recognized text to send, or a cancel. */
interface VoiceViewCallback {
    fun onSendMessage(message: String)
    fun onCancel()
}
