// Stand-in for EasyPhotos' com.huantansheng.easyphotos.Builder.AlbumBuilder (not served): start(callback)
// answers with what EasyPhotos.setPickedPhotos handed in, in order, keeping at most setCount items (for
// complexSelector: at most its video and picture counts), no videos unless setVideo(true),
// complexSelector or onlyVideo, and only videos after onlyVideo (type "video/..." = video).
package com.huantansheng.easyphotos.Builder;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class AlbumBuilder {
    private int count = 1, maxVideos = Integer.MAX_VALUE, maxPictures = Integer.MAX_VALUE;
    private boolean video, onlyVideo;

    /**
     * These four setters ignore their argument; in EasyPhotos they set the file provider, the GIF
     * and puzzle options and the video length limit.
     */
    public AlbumBuilder setFileProviderAuthority(String authority) { return this; }
    public AlbumBuilder setCount(int count) { this.count = count; return this; }
    public AlbumBuilder setVideo(boolean show) { video = show; return this; }
    public AlbumBuilder setGif(boolean show) { return this; }
    public AlbumBuilder setPuzzleMenu(boolean show) { return this; }
    public AlbumBuilder setVideoMaxSecond(int seconds) { return this; }
    public AlbumBuilder onlyVideo() { onlyVideo = video = true; return this; }

    /**
     * singleType is ignored here; in EasyPhotos it limits a pick to one of the two kinds.
     */
    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        video = true;
        maxVideos = videoCount;
        maxPictures = pictureCount;
        count = videoCount + pictureCount;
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
            boolean isVideo = p.type != null && p.type.startsWith("video");
            if (result.size() >= count || (isVideo ? !video || videos >= maxVideos : onlyVideo || pictures >= maxPictures)) continue;
            if (isVideo) videos++; else pictures++;
            result.add(p);
        }
        callback.onResult(result, false);
    }
}
