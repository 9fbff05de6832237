// Stand-in for CJT CameraView's com.cjt2325.cameralibrary.listener.ClickListener (not served).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
