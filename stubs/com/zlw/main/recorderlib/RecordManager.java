// Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.RecordManager (not served). A microphone is a
// device: this plain recorder records nothing. start -> RECORDING, stop -> STOP, then the result
// listener hears a file, then IDLE (each state told to the state listener). The file is the one handed
// in with setNextRecording (stand-in entry point: what the microphone recorded), else a new empty file
// "record_<time><format extension>" in the record folder.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private String recordDir;
    private RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private File nextRecording;

    public static RecordManager getInstance() { return INSTANCE; }

    /**
     * showLog is ignored here, whereas the library turns its logging on or off by it.
     */
    public void init(Application application, boolean showLog) {
        if (recordDir == null) recordDir = application.getCacheDir() + "/Record/";
    }

    public void changeFormat(RecordConfig.RecordFormat format) { this.format = format; }
    public void changeRecordDir(String dir) { recordDir = dir; }
    public RecordState getState() { return state; }
    public void setRecordStateListener(RecordStateListener l) { stateListener = l; }
    /**
     * The listener is dropped here, so onData is never called, whereas the library hands it the
     * raw audio data while recording.
     */
    public void setRecordDataListener(RecordDataListener l) {}
    public void setRecordResultListener(RecordResultListener l) { resultListener = l; }
    public void setNextRecording(File file) { nextRecording = file; }

    public void start() { if (state != RecordState.RECORDING) setState(RecordState.RECORDING); }

    public void stop() {
        if (state != RecordState.RECORDING) return;
        setState(RecordState.STOP);
        File result = nextRecording;
        nextRecording = null;
        try {
            if (result == null) {
                File dir = new File(recordDir);
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                result = new File(dir, "record_" + System.currentTimeMillis() + format.getExtension());
                if (!result.createNewFile()) throw new IOException("cannot create " + result);
            }
            if (resultListener != null) resultListener.onResult(result);
        } catch (IOException e) {
            if (stateListener != null) stateListener.onError(e.getMessage());
        }
        setState(RecordState.IDLE);
    }

    private void setState(RecordState s) {
        state = s;
        if (stateListener != null) stateListener.onStateChange(s);
    }
}
