package com.meltatec.android.model;

import a2.g_2;
import a2.r_2;

import android.content.Context;
import android.widget.ImageView;

import com.meltatec.android.R;

import m1.c_2;

import m4.f_2;

import x4.a_2;

/**
 * Each loader returns early without a request when a_2.a(context) is false.
 */
public class GlideEngine implements f_2 {

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!a_2.a(context)) {
            return;
        }
        // Album covers use a fixed 180, 180 size plus the g_2 and r_2(8) transforms.
        c_2.u(context)
                .f()
                .C0(url)
                .U(180, 180).d0(0.5f)
                .j0(new g_2(), new r_2(8))
                .V(R.drawable.ps_image_placeholder)
                .w0(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!a_2.a(context)) {
            return;
        }
        // Grid thumbnails use a fixed 200, 200 size with the shared placeholder.
        c_2.u(context)
                .t(url)
                .U(200, 200)
                .c()
                .V(R.drawable.ps_image_placeholder)
                .w0(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!a_2.a(context)) {
            return;
        }
        c_2.u(context)
                .t(url)
                .w0(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!a_2.a(context)) {
            return;
        }
        // Unlike the other loaders, the caller supplies the size here.
        m1.f_2 requestBuilder = c_2.u(context)
                .t(url)
                .U(maxWidth, maxHeight);
        requestBuilder.w0(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!a_2.a(context)) {
            return;
        }
        c_2.u(context).u();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!a_2.a(context)) {
            return;
        }
        c_2.u(context).v();
    }

    /**
     * The instance is built when InstanceHolder is first used, and class initialization creates it
     * only once.
     */
    public static final class InstanceHolder {
        public static final GlideEngine instance = new GlideEngine();

        private InstanceHolder() {
        }
    }

}
