// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity (not served). Real work, minimal UI built in
// code (no layout file): it decodes the input Uri, shows it in mGestureCropImageView with a frame of
// the chosen aspect ratio (UCrop.withAspectRatio, 0/none = the source's own; subclasses may change it
// through mGestureCropImageView.setTargetAspectRatio), and the toolbar's check mark (or a call to
// cropAndSaveImage()) crops the centre of the bitmap to that ratio, scales it down to the max result
// size if one was set, writes it to the output Uri (JPEG unless Options chose another format,
// quality 90 by default) and finishes with RESULT_OK and UCrop.EXTRA_OUTPUT_URI (read by
// UCrop.getOutput). Failures finish with UCrop.RESULT_ERROR and UCrop.EXTRA_ERROR (UCrop.getError).
// The root RelativeLayout and the toolbar take the app's ids "ucrop_photobox" and "toolbar" when the
// app defines them. Needs a manifest entry (AppCompat theme).
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {
    private GestureCropImageView mGestureCropImageView;
    private Uri outputUri;
    private int maxSizeX, maxSizeY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        Intent intent = getIntent();
        int toolbarColor = intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY);
        int widgetColor = intent.getIntExtra(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.WHITE);
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, toolbarColor));

        RelativeLayout root = new RelativeLayout(this);
        root.setId(appId("ucrop_photobox"));
        root.setBackgroundColor(Color.BLACK);
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setId(appId("toolbar"));
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        toolbar.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        String titleText = intent.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        title.setText(titleText != null ? titleText : "");
        title.setTextColor(widgetColor);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView done = new TextView(this);
        done.setText("\u2713");
        done.setTextColor(widgetColor);
        done.setTextSize(22);
        done.setOnClickListener(v -> cropAndSaveImage());
        toolbar.addView(done);
        root.addView(toolbar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGestureCropImageView = new GestureCropImageView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, toolbar.getId());
        root.addView(mGestureCropImageView, lp);
        setContentView(root);

        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        maxSizeX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        maxSizeY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        mGestureCropImageView.setTargetAspectRatio(x > 0 && y > 0 ? x / y : GestureCropImageView.SOURCE_IMAGE_ASPECT_RATIO);
        try {
            Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
            if (input == null || outputUri == null) throw new NullPointerException("input and output Uri must be set");
            mGestureCropImageView.setImageBitmap(decode(input, Math.max(2048, Math.max(maxSizeX, maxSizeY))));
        } catch (Exception e) {
            setResultError(e);
            finish();
        }
    }

    /** Crops, writes the output and finishes with the result. */
    public void cropAndSaveImage() {
        try {
            Bitmap src = mGestureCropImageView.getViewBitmap();
            Rect r = mGestureCropImageView.getCropRect();
            Bitmap out = Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
            if (maxSizeX > 0 && maxSizeY > 0 && (out.getWidth() > maxSizeX || out.getHeight() > maxSizeY)) {
                float scale = Math.min(maxSizeX / (float) out.getWidth(), maxSizeY / (float) out.getHeight());
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(out.getWidth() * scale)), Math.max(1, Math.round(out.getHeight() * scale)), true);
            }
            String format = getIntent().getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
            try (OutputStream os = open(outputUri)) {
                out.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                        getIntent().getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), os);
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, out.getWidth() / (float) out.getHeight())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, out.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, out.getHeight()));
        } catch (Exception e) {
            setResultError(e);
        }
        finish();
    }

    protected void setResultError(Throwable t) { setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, t)); }

    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private Bitmap decode(Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = read(uri)) { BitmapFactory.decodeStream(in, null, o); }
        if (o.outWidth <= 0 || o.outHeight <= 0) throw new IOException("cannot decode " + uri);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > maxSide) o.inSampleSize *= 2;
        Bitmap b;
        try (InputStream in = read(uri)) { b = BitmapFactory.decodeStream(in, null, o); }
        if (b == null) throw new IOException("cannot decode " + uri);
        return b;
    }

    private InputStream read(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    private OutputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File f = new File(uri.getPath());
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            return new FileOutputStream(f);
        }
        OutputStream os = getContentResolver().openOutputStream(uri);
        if (os == null) throw new IOException("cannot open " + uri);
        return os;
    }
}
