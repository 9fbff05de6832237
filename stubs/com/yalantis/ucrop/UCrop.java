// Stand-in for uCrop's com.yalantis.ucrop.UCrop (not served): packs source and destination Uris,
// aspect ratio, max result size and Options into the Intent that starts UCropActivity (a stand-in),
// and reads its result (getOutput / getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69, RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri", EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri",
            EXTRA_ERROR = "com.yalantis.ucrop.Error", EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX",
            EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY", EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX",
            EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) { return new UCrop(source, destination); }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public Intent getIntent(Context context) { return new Intent(context, UCropActivity.class).putExtras(extras); }

    public void start(Activity activity, int requestCode) { activity.startActivityForResult(getIntent(activity), requestCode); }

    public void start(Context context, Fragment fragment, int requestCode) { fragment.startActivityForResult(getIntent(context), requestCode); }

    public static Uri getOutput(Intent intent) { return intent.getParcelableExtra(EXTRA_OUTPUT_URI); }

    public static Throwable getError(Intent intent) { return (Throwable) intent.getSerializableExtra(EXTRA_ERROR); }

    public static class Options {
        public static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality",
                EXTRA_TOOL_BAR_COLOR = "com.yalantis.ucrop.ToolbarColor", EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor",
                EXTRA_UCROP_WIDGET_COLOR_TOOLBAR = "com.yalantis.ucrop.UcropToolbarWidgetColor",
                EXTRA_UCROP_TITLE_TEXT_TOOLBAR = "com.yalantis.ucrop.UcropToolbarTitleText",
                EXTRA_HIDE_BOTTOM_CONTROLS = "com.yalantis.ucrop.HideBottomControls";
        final Bundle bundle = new Bundle();

        public void setCompressionQuality(int quality) { bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality); }
        public void setToolbarColor(int color) { bundle.putInt(EXTRA_TOOL_BAR_COLOR, color); }
        public void setStatusBarColor(int color) { bundle.putInt(EXTRA_STATUS_BAR_COLOR, color); }
        public void setToolbarWidgetColor(int color) { bundle.putInt(EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, color); }
        public void setToolbarTitle(String text) { bundle.putString(EXTRA_UCROP_TITLE_TEXT_TOOLBAR, text); }
        public void setHideBottomControls(boolean hide) { bundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide); }
    }
}
