// Stand-in for EasyPhotos' com.huantansheng.easyphotos.EasyPhotos (album picker, not served). Plain, no
// album screen: createAlbum gives an AlbumBuilder whose start(callback) answers at once with the photos
// handed in beforehand through setPickedPhotos (the stand-in entry point: what the user picks), keeping
// only what the options allow, or onCancel when nothing was handed in.
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class EasyPhotos {
    private static ArrayList<Photo> picked;

    /**
     * All four arguments are ignored here; EasyPhotos uses them to open its album screen with the
     * given image engine.
     */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new AlbumBuilder();
    }

    public static void setPickedPhotos(List<Photo> photos) { picked = photos == null ? null : new ArrayList<>(photos); }

    public static ArrayList<Photo> takePickedPhotos() {
        ArrayList<Photo> p = picked;
        picked = null;
        return p;
    }
}
