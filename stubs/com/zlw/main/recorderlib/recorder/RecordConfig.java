// Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.recorder.RecordConfig (not served): formats.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        MP3, WAV, PCM;

        public String getExtension() { return "." + name().toLowerCase(java.util.Locale.ROOT); }
    }
}
