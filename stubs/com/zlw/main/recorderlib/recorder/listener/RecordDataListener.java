// Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.recorder.listener.RecordDataListener (not served).
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
    void onData(byte[] data);
}
