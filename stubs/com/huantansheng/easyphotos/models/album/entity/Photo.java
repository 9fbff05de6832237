// Stand-in for EasyPhotos' com.huantansheng.easyphotos.models.album.entity.Photo (not served): a picked
// item; type is its MIME type ("image/jpeg", "video/mp4", ...).
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name, path, type;
    public Uri uri;
    public long size;

    public Photo(String name, Uri uri, String path, String type, long size) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.type = type;
        this.size = size;
    }
}
