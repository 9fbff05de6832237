// Stand-in for EasyPhotos' com.huantansheng.easyphotos.EasyPhotos (the album picker, not served).
// Plain: there is no album screen. createAlbum returns an AlbumBuilder that records the options in
// Setting; start(callback) answers at once with the photos handed in beforehand through
// setPickedPhotos (what a user would pick), keeping only the kinds the options allow (no videos
// unless setVideo(true) or complexSelector; only videos after onlyVideo(); at most count /
// the complexSelector counts), or onCancel when nothing was handed in.
package com.huantansheng.easyphotos;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class EasyPhotos {
    private static ArrayList<Photo> picked;

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new AlbumBuilder(activity, isShowCamera, engine);
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new AlbumBuilder(activity, isShowCamera, engine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new AlbumBuilder(fragment.getActivity(), isShowCamera, engine);
    }

    /** Stand-in entry point: the photos the next start(...) answers with (null = the user cancels). */
    public static void setPickedPhotos(List<Photo> photos) { picked = photos == null ? null : new ArrayList<>(photos); }

    /** Takes (and clears) what setPickedPhotos handed in. */
    public static ArrayList<Photo> takePickedPhotos() {
        ArrayList<Photo> p = picked;
        picked = null;
        return p;
    }
}
