// Stand-in for EasyPhotos' com.huantansheng.easyphotos.Builder.AlbumBuilder (not served): records
// the album options in Setting; start(callback) answers with what EasyPhotos.setPickedPhotos handed
// in, filtered by those options (see EasyPhotos).
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;

import java.util.ArrayList;

public class AlbumBuilder {
    private final Activity activity;

    public AlbumBuilder(Activity activity, boolean isShowCamera, ImageEngine engine) {
        this.activity = activity;
        Setting.clear();
        Setting.isShowCamera = isShowCamera;
        Setting.imageEngine = engine;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) { Setting.fileProviderAuthority = authority; return this; }
    public AlbumBuilder setCount(int count) { Setting.count = count; return this; }
    public AlbumBuilder setVideo(boolean show) { Setting.showVideo = show; return this; }
    public AlbumBuilder setGif(boolean show) { Setting.showGif = show; return this; }
    public AlbumBuilder setPuzzleMenu(boolean show) { Setting.showPuzzleMenu = show; return this; }
    public AlbumBuilder setVideoMaxSecond(int seconds) { Setting.videoMaxSecond = seconds; return this; }

    public AlbumBuilder onlyVideo() {
        Setting.onlyVideo = true;
        Setting.showVideo = true;
        return this;
    }

    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        Setting.complexSelector = true;
        Setting.complexSingleType = singleType;
        Setting.complexVideoCount = videoCount;
        Setting.complexPictureCount = pictureCount;
        Setting.count = videoCount + pictureCount;
        Setting.showVideo = true;
        return this;
    }

    public void start(SelectCallback callback) {
        ArrayList<Photo> handed = EasyPhotos.takePickedPhotos();
        if (handed == null) {
            callback.onCancel();
            return;
        }
        ArrayList<Photo> result = new ArrayList<>();
        int videos = 0, pictures = 0;
        for (Photo p : handed) {
            boolean video = p.type != null && p.type.startsWith("video");
            if (video ? !Setting.showVideo : Setting.onlyVideo) continue;
            if (result.size() >= Setting.count) break;
            if (Setting.complexSelector && (video ? videos >= Setting.complexVideoCount : pictures >= Setting.complexPictureCount)) continue;
            if (Setting.complexSelector && Setting.complexSingleType && (video ? pictures : videos) > 0) continue;
            if (video) videos++; else pictures++;
            result.add(p);
        }
        callback.onResult(result, false);
    }

    public Activity getActivity() { return activity; }
}
