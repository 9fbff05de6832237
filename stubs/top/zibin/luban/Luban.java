// Stand-in for Luban (top.zibin.luban.Luban, the classic top.zibin:Luban API; not served). Real
// compression, in its own way: Luban.with(ctx).load(paths/files/list).ignoreBy(kb).setTargetDir(dir)
// .filter(predicate).setCompressListener(l).launch() handles each loaded file in order on a
// background thread: a file the predicate rejects, or of at most ignoreBy KB (default 100), is
// passed through unchanged; any other is decoded with BitmapFactory (inSampleSize halving until the
// long side is under 2560 px), turned upright from its EXIF orientation and written as a JPEG
// (quality 60) into the target dir (default <cache>/luban_disk_cache). The listener hears onStart,
// then onSuccess(file) or onError on the main thread. get() does the same synchronously.
// setExecutor is a stand-in hook (e.g. Runnable::run in tests).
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
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {
    private static Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "luban");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger counter = new AtomicInteger();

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
        public Builder load(File file) { paths.add(file == null ? null : file.getAbsolutePath()); return this; }

        public <T> Builder load(List<T> list) {
            for (T t : list) paths.add(t instanceof File ? ((File) t).getAbsolutePath() : t == null ? null : t.toString());
            return this;
        }

        public Builder ignoreBy(int kb) { ignoreKb = kb; return this; }
        public Builder setTargetDir(String dir) { targetDir = dir; return this; }
        public Builder filter(CompressionPredicate p) { predicate = p; return this; }
        public Builder setCompressListener(OnCompressListener l) { listener = l; return this; }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            for (final String path : paths) {
                executor.execute(() -> {
                    if (listener != null) main.post(listener::onStart);
                    try {
                        final File f = compress(path);
                        if (listener != null) main.post(() -> listener.onSuccess(f));
                    } catch (final Throwable e) {
                        if (listener != null) main.post(() -> listener.onError(e));
                    }
                });
            }
        }

        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (String p : paths) out.add(compress(p));
            return out;
        }

        private File compress(String path) throws IOException {
            File src = path == null ? null : new File(path);
            if (src == null || !src.isFile()) throw new FileNotFoundException(String.valueOf(path));
            if ((predicate != null && !predicate.apply(path)) || src.length() <= ignoreKb * 1024L) return src;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            if (o.outWidth <= 0 || o.outHeight <= 0) throw new IOException("not an image: " + path);
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize >= 2560) o.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            if (bitmap == null) throw new IOException("cannot decode " + path);
            int degrees = 0;
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (IOException ignored) {
            }
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File out = new File(dir, System.currentTimeMillis() + "_" + counter.incrementAndGet() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os)) throw new IOException("cannot encode " + path);
            }
            bitmap.recycle();
            return out;
        }
    }
}
