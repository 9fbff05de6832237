/*
 * Resolves a Uri to a file system path. getFilePath returns the path of file Uris directly and
 * sends every other Uri to getRealPathFromUri. That method branches on document Uris by provider
 * authority and otherwise queries content Uris. Most branches end in getDataColumn, which reads
 * the MediaStore DATA column of the first matching row; a null result means no row, no value, or a
 * case not handled.
 */
package com.meltatec.android.utlis;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathUtils {
    /**
     * 根据Uri获取文件的Path
     */
    public static String getFilePath(Context context, Uri uri) {
        // The scheme compare ignores case, and a null scheme goes to getRealPathFromUri.
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return getRealPathFromUri(context, uri);
        }
        return uri.getPath();
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String[] split = documentId.split(":");
                // Media document ids look like type:id; for example, image:42 gives type image and
                // row id 42, which is used below as the _ID selection argument.
                String type = split[0];

                Uri contentUri = null;

                // Any other type (a document file) is looked up in the files table.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }

                // Images.Media._ID is the shared _id column name, so the same selection works for
                // the video, audio and files tables.
                filePath = getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
                    new String[] {split[1]});

            } else if (isDownloadsDocument(uri) && documentId.startsWith("raw:")) { // 新版本系统: "raw:"加文件路径
                // Strips the four-character raw: prefix, and what remains is already a path.
                filePath = documentId.substring(4);
            } else if (isDownloadsDocument(uri) && documentId.startsWith("msf:")) { // 新版本系统: "msf:"加媒体库中的id
                filePath = getDataColumn(context, MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=?",
                    new String[] {documentId.substring(4)});
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // Other Downloads ids are parsed as a number, and Long.valueOf throws
                // NumberFormatException for any other form.
                Uri contentUri =
                    ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));

                filePath = getDataColumn(context, contentUri, null, null);
            } else if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                String[] split = documentId.split(":");
                String type = split[0];

                // Only the primary volume is mapped; for example, primary:DCIM/a.jpg becomes the
                // external storage directory plus /DCIM/a.jpg. Other volumes fall through and
                // return null.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        } else {
            // 如果是 content 类型的 Uri
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 使用 getContentResolver 来获取对应的路径
                filePath = getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // 如果是 file 类型的 Uri,直接获取本地Path
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String value = null;
        Cursor cursor = null;
        // 查询构建
        String[] projection = {MediaStore.Images.Media.DATA};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A null cursor or an empty result leaves the value null, and the finally block closes
            // the cursor even if the column lookup throws.
            if (null != cursor && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                value = cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

}
