/*
 * Plugs Glide into the picture selector's ImageEngine, so album covers, grid cells and previews
 * load through Glide, each with its own sizing. createGlideEngine hands out one shared instance
 * kept in a nested holder class, which the JVM initialises on first access.
 */
package com.meltatec.android.model;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import android.content.Context;
import android.widget.ImageView;

import com.meltatec.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;
/**
 * Each loader returns early without a request when ActivityCompatHelper.assertValidRequest(context) is false.
 */
public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    /**
     * Returns the holder's single instance every time; the private constructor leaves no other way
     * to make one.
     */
    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }

    /**
     * sizeMultiplier(0.5f) scales the 180x180 override, so the cover is decoded at about 90x90
     * before the crop and corner rounding.
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Album covers use a fixed 180, 180 size plus the CenterCrop and RoundedCorners(8) transforms.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180).sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * Grid cells get a 200x200 decode with centerCrop, so each thumbnail fills its cell, and they
     * show the placeholder while loading.
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * No override or transform, so Glide sizes the decode from the target ImageView itself.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * Caps the decode at maxWidth by maxHeight and adds no placeholder or crop.
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        RequestBuilder requestBuilder = Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight);
        requestBuilder.into(imageView);
    }

    /**
     * Pauses the requests of this context's RequestManager; they do not load until resumeRequests
     * is called for the same context.
     */
    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    /**
     * The JVM initialises this class lazily and only once, so instance is created on the first
     * createGlideEngine call without explicit locking.
     */
    public static final class InstanceHolder {
        public static final GlideEngine instance = new GlideEngine();

        private InstanceHolder() {
        }
    }

}
