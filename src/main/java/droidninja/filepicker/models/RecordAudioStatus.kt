/*
 * Pairs each recording or playback state with a drawable resource id for its icon and a string
 * resource id for its status text.
 */
package droidninja.filepicker.models

import droidninja.filepicker.R

enum class RecordAudioStatus(val iconId: Int, val statusId: Int) {
    WaitRecord(R.drawable.pickview_wait_record_audio, R.string.text_wait_record_audio),
    Recording(R.drawable.pickview_recording_audio, R.string.text_recording_audio),
    StopRecord(R.drawable.pickview_stop_record_audio, R.string.text_stop_record_audio),
    PlayingAudio(R.drawable.pickview_playing_audio, R.string.text_playing_record_audio)
    ;
}
