// Stand-in for Luban's top.zibin.luban.OnCompressListener (the classic top.zibin:Luban API, not
// served): called on the main thread for each loaded file, onStart then onSuccess or onError.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();
    void onSuccess(File file);
    void onError(Throwable e);
}
