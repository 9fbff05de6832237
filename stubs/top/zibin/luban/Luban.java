// Stand-in for Luban (top.zibin.luban.Luban, classic top.zibin:Luban API; not served). Real compression:
// with(ctx).load(path/file/list).ignoreBy(kb).setTargetDir(dir).filter(p).setCompressListener(l).launch()
// handles each file in order on a background thread: one the filter rejects, or of at most ignoreBy KB
// (default 100), passes through unchanged; any other is decoded (inSampleSize halving until the long side
// is under 2560 px), turned upright by its EXIF orientation and written as JPEG (quality 60) into the
// target dir (default <cache>/luban_disk_cache). The listener hears onStart, then onSuccess(file) or
// onError, on the main thread. setExecutor: stand-in hook for tests.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Luban {
    private static Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "luban");
        t.setDaemon(true);
        return t;
    });
    private static int counter;

    public static Builder with(Context context) { return new Builder(context); }

    public static void setExecutor(Executor e) { executor = e; }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) { this.context = context; }

        public Builder load(String path) { paths.add(path); return this; }

        public Builder load(File file) { return load(file.getAbsolutePath()); }

        public <T> Builder load(List<T> list) {
            for (T t : list) paths.add(t instanceof File ? ((File) t).getAbsolutePath() : String.valueOf(t));
            return this;
        }

        public Builder ignoreBy(int kb) { ignoreKb = kb; return this; }
        public Builder setTargetDir(String dir) { targetDir = dir; return this; }
        public Builder filter(CompressionPredicate p) { predicate = p; return this; }
        public Builder setCompressListener(OnCompressListener l) { listener = l; return this; }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            for (String path : paths) {
                executor.execute(() -> {
                    if (listener != null) main.post(listener::onStart);
                    try {
                        File f = compress(path);
                        if (listener != null) main.post(() -> listener.onSuccess(f));
                    } catch (Throwable e) {
                        if (listener != null) main.post(() -> listener.onError(e));
                    }
                });
            }
        }

        private File compress(String path) throws IOException {
            File src = new File(String.valueOf(path));
            if (path == null || !src.isFile()) throw new FileNotFoundException(path);
            if ((predicate != null && !predicate.apply(path)) || src.length() <= ignoreKb * 1024L) return src;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            // The stub picks inSampleSize by halving until the long side is under 2560 px; the
            // real Luban derives it from the aspect ratio and long side instead.
            o.inJustDecodeBounds = false;
            while (Math.max(o.outWidth, o.outHeight) / Math.max(1, o.inSampleSize) >= 2560) o.inSampleSize = Math.max(1, o.inSampleSize) * 2;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            if (bitmap == null) throw new IOException("not an image: " + path);
            // The stub applies the EXIF rotation to any image type, while the real Luban reads
            // orientation only for JPEG sources.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File out = new File(dir, System.currentTimeMillis() + "_" + (++counter) + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // The stub always writes JPEG at quality 60, whereas the real Luban can write PNG
                // when asked to keep alpha.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            return out;
        }
    }
}
