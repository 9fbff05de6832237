package com.meltatec.android.model;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import android.content.Context;
import android.widget.ImageView;

import com.meltatec.android.R;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;
/**
 * Each loader returns early without a request when ActivityCompatHelper.a(context) is false.
 */
public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Album covers use a fixed 180, 180 size plus the CenterCrop and RoundedCorners(8) transforms.
        Glide.u(context)
                .f()
                .C0(url)
                .U(180, 180).d0(0.5f)
                .j0(new CenterCrop(), new RoundedCorners(8))
                .V(R.drawable.ps_image_placeholder)
                .w0(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Grid thumbnails use a fixed 200, 200 size with the shared placeholder.
        Glide.u(context)
                .t(url)
                .U(200, 200)
                .c()
                .V(R.drawable.ps_image_placeholder)
                .w0(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.u(context)
                .t(url)
                .w0(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Unlike the other loaders, the caller supplies the size here.
        m1.f_2 requestBuilder = Glide.u(context)
                .t(url)
                .U(maxWidth, maxHeight);
        requestBuilder.w0(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.u(context).u();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.u(context).v();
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
