// Stand-in for ZlwAudioRecorder's com.zlw.main.recorderlib.RecordManager (not served). A microphone
// is a device: this plain recorder records nothing. It runs the recorder's state changes
// (start -> RECORDING, pause -> PAUSE, resume -> RECORDING, stop -> STOP then IDLE, each told to the
// state listener) and on stop reports a file to the result listener: the one handed in with
// setNextRecording (stand-in entry point: what the microphone recorded), else a new empty file
// "record_<time><ext>" in the record folder. The bytes of a handed-in file are given to the data
// listener on start.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private final RecordConfig config = new RecordConfig();
    private RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordDataListener dataListener;
    private RecordResultListener resultListener;
    private File nextRecording;
    private Application application;
    private boolean showLog;

    public static RecordManager getInstance() { return INSTANCE; }

    public void init(Application application, boolean showLog) {
        this.application = application;
        this.showLog = showLog;
        if (config.getRecordDir() == null) config.setRecordDir(application.getCacheDir().getAbsolutePath() + "/Record/");
    }

    public void changeFormat(RecordConfig.RecordFormat format) { config.setFormat(format); }
    public void changeRecordDir(String dir) { config.setRecordDir(dir); }
    public RecordConfig getRecordConfig() { return config; }
    public RecordState getState() { return state; }
    public void setRecordStateListener(RecordStateListener l) { stateListener = l; }
    public void setRecordDataListener(RecordDataListener l) { dataListener = l; }
    public void setRecordResultListener(RecordResultListener l) { resultListener = l; }

    /** Stand-in entry point: the file the next recording reports. */
    public void setNextRecording(File file) { nextRecording = file; }

    public void start() {
        if (state == RecordState.RECORDING) return;
        setState(RecordState.RECORDING);
        if (dataListener != null && nextRecording != null && nextRecording.isFile()) {
            try (InputStream in = new FileInputStream(nextRecording)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                dataListener.onData(bytes.toByteArray());
            } catch (IOException e) {
                error(e);
            }
        }
    }

    public void pause() { if (state == RecordState.RECORDING) setState(RecordState.PAUSE); }
    public void resume() { if (state == RecordState.PAUSE) setState(RecordState.RECORDING); }

    public void stop() {
        if (state != RecordState.RECORDING && state != RecordState.PAUSE) return;
        setState(RecordState.STOP);
        File result = nextRecording;
        nextRecording = null;
        try {
            if (result == null) {
                File dir = new File(config.getRecordDir() != null ? config.getRecordDir()
                        : application != null ? application.getCacheDir().getAbsolutePath() : ".");
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                result = new File(dir, "record_" + System.currentTimeMillis() + config.getFormat().getExtension());
                if (!result.createNewFile() && !result.isFile()) throw new IOException("cannot create " + result);
            }
            if (resultListener != null) resultListener.onResult(result);
        } catch (IOException e) {
            error(e);
        }
        setState(RecordState.IDLE);
    }

    private void setState(RecordState s) {
        state = s;
        if (showLog) Log.d("RecordManager", "state " + s);
        if (stateListener != null) stateListener.onStateChange(s);
    }

    private void error(Exception e) { if (stateListener != null) stateListener.onError(e.getMessage()); }
}
