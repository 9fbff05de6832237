// Stand-in for uCrop's com.yalantis.ucrop.UCrop builder (not served): packs the source and
// destination Uris, aspect ratio, max result size and Options into the Intent that starts
// UCropActivity (also a stand-in), and reads the result back (getOutput / getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    private static final String P = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = P + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = P + ".OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = P + ".CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = P + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = P + ".ImageHeight";
    public static final String EXTRA_ERROR = P + ".Error";
    public static final String EXTRA_ASPECT_RATIO_X = P + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = P + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = P + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = P + ".MaxSizeY";

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptions = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptions.putParcelable(EXTRA_INPUT_URI, source);
        cropOptions.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) { return new UCrop(source, destination); }

    public UCrop withAspectRatio(float x, float y) {
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop useSourceImageAspectRatio() { return withAspectRatio(0, 0); }

    public UCrop withMaxResultSize(int width, int height) {
        cropOptions.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptions.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptions.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        cropIntent.setClass(context, UCropActivity.class);
        cropIntent.putExtras(cropOptions);
        return cropIntent;
    }

    public void start(Activity activity) { start(activity, REQUEST_CROP); }
    public void start(Activity activity, int requestCode) { activity.startActivityForResult(getIntent(activity), requestCode); }
    public void start(Context context, Fragment fragment) { start(context, fragment, REQUEST_CROP); }
    public void start(Context context, Fragment fragment, int requestCode) { fragment.startActivityForResult(getIntent(context), requestCode); }

    public static Uri getOutput(Intent intent) { return intent.getParcelableExtra(EXTRA_OUTPUT_URI); }
    public static float getOutputCropAspectRatio(Intent intent) { return intent.getFloatExtra(EXTRA_OUTPUT_CROP_ASPECT_RATIO, 0f); }
    public static int getOutputImageWidth(Intent intent) { return intent.getIntExtra(EXTRA_OUTPUT_IMAGE_WIDTH, -1); }
    public static int getOutputImageHeight(Intent intent) { return intent.getIntExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, -1); }
    public static Throwable getError(Intent intent) { return (Throwable) intent.getSerializableExtra(EXTRA_ERROR); }

    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = P + ".CompressionFormatName";
        public static final String EXTRA_COMPRESSION_QUALITY = P + ".CompressionQuality";
        public static final String EXTRA_TOOL_BAR_COLOR = P + ".ToolbarColor";
        public static final String EXTRA_STATUS_BAR_COLOR = P + ".StatusBarColor";
        public static final String EXTRA_UCROP_WIDGET_COLOR_TOOLBAR = P + ".UcropToolbarWidgetColor";
        public static final String EXTRA_UCROP_TITLE_TEXT_TOOLBAR = P + ".UcropToolbarTitleText";
        public static final String EXTRA_HIDE_BOTTOM_CONTROLS = P + ".HideBottomControls";

        private final Bundle options = new Bundle();

        public Bundle getOptionBundle() { return options; }
        public void setCompressionFormat(Bitmap.CompressFormat format) { options.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name()); }
        public void setCompressionQuality(int quality) { options.putInt(EXTRA_COMPRESSION_QUALITY, quality); }
        public void setToolbarColor(int color) { options.putInt(EXTRA_TOOL_BAR_COLOR, color); }
        public void setStatusBarColor(int color) { options.putInt(EXTRA_STATUS_BAR_COLOR, color); }
        public void setToolbarWidgetColor(int color) { options.putInt(EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, color); }
        public void setToolbarTitle(String text) { options.putString(EXTRA_UCROP_TITLE_TEXT_TOOLBAR, text); }
        public void setHideBottomControls(boolean hide) { options.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide); }
        public void withAspectRatio(float x, float y) {
            options.putFloat(EXTRA_ASPECT_RATIO_X, x);
            options.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }
        public void withMaxResultSize(int width, int height) {
            options.putInt(EXTRA_MAX_SIZE_X, width);
            options.putInt(EXTRA_MAX_SIZE_Y, height);
        }
    }
}
