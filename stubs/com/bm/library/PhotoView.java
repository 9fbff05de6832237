// Stand-in for bm PhotoView's com.bm.library.PhotoView (not served): an ImageView the app switches
// to zoomable with enable(). Plain: it keeps the flag only (no zoom gestures).
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean enabled;

    public PhotoView(Context context) { super(context); }
    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }
    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void enable() { enabled = true; }
    public void disable() { enabled = false; }
    public boolean isEnable() { return enabled; }
}
