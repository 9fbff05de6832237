// Stand-in for EasyPhotos' com.huantansheng.easyphotos.setting.Setting (not served): the album
// options of the current pick, set by AlbumBuilder.
package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class Setting {
    public static int count = 1;
    public static boolean complexSelector = false;
    public static boolean complexSingleType = false;
    public static int complexVideoCount = -1;
    public static int complexPictureCount = -1;
    public static boolean showVideo = false;
    public static boolean onlyVideo = false;
    public static boolean showGif = false;
    public static boolean showPuzzleMenu = true;
    public static boolean isShowCamera = false;
    public static int videoMaxSecond = Integer.MAX_VALUE;
    public static String fileProviderAuthority;
    public static ImageEngine imageEngine;

    public static void clear() {
        count = 1;
        complexSelector = complexSingleType = showVideo = onlyVideo = showGif = isShowCamera = false;
        showPuzzleMenu = true;
        complexVideoCount = complexPictureCount = -1;
        videoMaxSecond = Integer.MAX_VALUE;
        fileProviderAuthority = null;
        imageEngine = null;
    }
}
