// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity (not served; needs a manifest entry, AppCompat
// theme). Real work, UI built in code: it decodes the input Uri into mGestureCropImageView (frame of the
// chosen aspect ratio, UCrop.withAspectRatio or the image's own; subclasses may change it with
// setTargetAspectRatio), and the toolbar's check mark (or cropAndSaveImage()) crops the bitmap's centre
// to that ratio, scales it down to the max result size if set, writes it as JPEG (quality 90 or
// Options') to the output Uri and finishes with RESULT_OK and UCrop.EXTRA_OUTPUT_URI; a failure
// finishes with UCrop.RESULT_ERROR and UCrop.EXTRA_ERROR. The root RelativeLayout and the toolbar take
// the app's ids "ucrop_photobox" and "toolbar" when the app defines them.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {
    private GestureCropImageView mGestureCropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        Intent in = getIntent();
        RelativeLayout root = new RelativeLayout(this);
        root.setId(appId("ucrop_photobox"));
        root.setBackgroundColor(Color.BLACK);
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setId(appId("toolbar"));
        // The status bar colour and hide-bottom-controls options are never read here, whereas the
        // library colours the status bar and shows or hides its bottom control bar by them.
        toolbar.setBackgroundColor(in.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY));
        int color = in.getIntExtra(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.WHITE);
        TextView title = new TextView(this), done = new TextView(this);
        title.setText(in.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR));
        done.setText("\u2713");
        for (TextView t : new TextView[]{title, done}) {
            t.setTextColor(color);
            t.setTextSize(20);
            t.setPadding(32, 32, 32, 32);
        }
        done.setOnClickListener(v -> cropAndSaveImage());
        toolbar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        toolbar.addView(done);
        root.addView(toolbar, new RelativeLayout.LayoutParams(-1, -2));
        mGestureCropImageView = new GestureCropImageView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.addRule(RelativeLayout.BELOW, toolbar.getId());
        root.addView(mGestureCropImageView, lp);
        setContentView(root);
        float x = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), y = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        mGestureCropImageView.setTargetAspectRatio(x > 0 && y > 0 ? x / y : 0);
        try {
            mGestureCropImageView.setImageBitmap(decode(in.getParcelableExtra(UCrop.EXTRA_INPUT_URI)));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
            finish();
        }
    }

    /**
     * The crop and the JPEG write run on the calling thread here, whereas the library crops and
     * saves in a background task and finishes when that completes.
     */
    public void cropAndSaveImage() {
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Rect r = mGestureCropImageView.getCropRect();
            Bitmap out = Bitmap.createBitmap(mGestureCropImageView.getViewBitmap(), r.left, r.top, r.width(), r.height());
            int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            float scale = maxX > 0 && maxY > 0 ? Math.min(1f, Math.min(maxX / (float) r.width(), maxY / (float) r.height())) : 1f;
            if (scale < 1f) out = Bitmap.createScaledBitmap(out, Math.max(1, (int) (r.width() * scale)), Math.max(1, (int) (r.height() * scale)), true);
            try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                out.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), os);
            }
            // The result holds only the output Uri here, whereas the library's result also carries
            // the crop aspect ratio, the image width and height, and the x and y offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        for (int pass = 0; pass < 2; pass++) {
            o.inJustDecodeBounds = pass == 0;
            try (InputStream is = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri)) {
                Bitmap b = BitmapFactory.decodeStream(is, null, o);
                if (pass == 1 && b != null) return b;
            }
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
        }
        throw new IOException("cannot decode " + uri);
    }
}
