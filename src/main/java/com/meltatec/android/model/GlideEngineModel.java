/*
 * Serves the photo picker's ImageEngine through Glide from a lazily created singleton. It also
 * adds static helpers that compress an image with Luban, encode a file as Base64, and resolve a
 * Uri to a file path. LUban links them: in the success callback the compressed file goes through
 * imageToBase64, and the result is saved under the key base64 via SpHelper. That value is
 * therefore present only after compression reports success.
 */
package com.meltatec.android.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.meltatec.android.utlis.SpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import com.huantansheng.easyphotos.engine.ImageEngine;
import top.zibin.luban.OnCompressListener;
public class GlideEngineModel implements ImageEngine {

    private static GlideEngineModel instance;

    private GlideEngineModel() {

    }

    /**
     * The second null check inside the class lock stops a thread that was waiting for the lock
     * from building a second instance.
     */
    public static GlideEngineModel getInstance() {
        if (instance == null) {
            synchronized (GlideEngineModel.class) {
                if (instance == null) {
                    instance = new GlideEngineModel();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }


    /**
     * 返回缓存的图片
     */
    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // Blocks on Glide's future until the bitmap is decoded at width x height. Glide requires
        // that this wait happen off the main thread.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }


    public static void beginCrop(Activity context, Uri source) {
        Uri destination = Uri.fromFile(new File(context.getCacheDir(), "cropped"));

    }


    /**
     * ignoreBy(100) is Luban's size threshold in KB below which a file is not recompressed. The
     * filter keeps empty paths, and paths ending in .gif in any letter case, out of compression.
     * Nothing is written on error, so an earlier base64 value stays in place.
     */
    public static void LUban(Context context, String imagePath) {
        Luban.with(context).load(imagePath).ignoreBy(100).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                SpHelper.putString("base64", imageToBase64(file.getPath()));
            }

            @Override
            public void onError(Throwable e) {

            }

        }).launch();
    }


    /**
     * Returns null for an empty path, or when opening, reading or encoding throws. The buffer is
     * sized from available() and filled by one read. NO_CLOSE does not include NO_WRAP, so the
     * string carries line breaks just as DEFAULT output does.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //编码为Base64字符串
            result = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when reading failed; a close failure is
            // only printed and the result is still returned.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * 获得图片绝对路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // With no scheme or a file scheme, the Uri path is used directly. A content scheme queries
        // the DATA column of the first row, and any other scheme goes straight to the file-name
        // fallback.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // getColumnIndex gives -1 when the provider has no DATA column, which leaves
                    // data null for the fallback.
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(data)) {
            // 未取到路径时按文件名在图片目录中查找
            String path = uri.toString();
            String fileName = path.substring(path.lastIndexOf("/"));
            File filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(filePath, fileName);
            if (file.exists()) {
                data = file.getAbsolutePath();
            } else {
                // This path is returned without checking that the file exists.
                data = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName).getAbsolutePath();
            }
        }
        return data;
    }
}
