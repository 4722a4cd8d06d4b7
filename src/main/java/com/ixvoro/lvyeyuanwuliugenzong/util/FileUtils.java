/*
 * Resolves a Uri from a picker, gallery or camera into a readable local file path. Null Uris, file
 * Uris and this app's FileProvider Uris are mapped straight to paths. Document Uris from the
 * external storage, downloads and media providers, and plain content Uris, are looked up through
 * the _data column. Any path that is empty or unreadable falls back to copying the content into
 * the cache directory. Any exception returns null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 把相册/文件选择器返回的 Uri 转成本地文件路径
 */
public class FileUtils {

    /**
     * 取 Uri 对应的文件路径。uri 为空（相机未返回数据）时返回 CommonClass.cameraMethod 交给相机的路径。
     * 取不到真实路径的内容（如云端/受限文件）复制到缓存目录后返回副本路径。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            // A null Uri means the camera result carried no data, so the file path stored by
            // cameraMethod is returned.
            return CommonClass.cameraPath;
        }
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (CommonClass.FILE_PROVIDER.equals(uri.getAuthority())) {
                // This app's own Uris are mapped back without a query.
                return getFileProviderPath(context, uri);
            }
            String path = null;
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // The id has the form volume:relative path, so "primary:DCIM/a.jpg" becomes
                    // the external storage root plus DCIM/a.jpg. Other volumes leave path null.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        path = Environment.getExternalStorageDirectory() + File.separator + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    if (docId.startsWith("raw:")) {
                        // "raw:" ids already hold an absolute path after the 4-character prefix.
                        path = docId.substring(4);
                    } else {
                        try {
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            path = getDataColumn(context, contentUri, null, null);
                        } catch (NumberFormatException e) {
                            path = null;
                        }
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String[] split = docId.split(":");
                    Uri contentUri = null;
                    // Only image documents are resolved. Video and audio ids leave contentUri null
                    // and go to the copy fallback.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null && split.length > 1) {
                        path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = getDataColumn(context, uri, null, null);
            }
            // A path from _data can exist but be unreadable under scoped storage; canRead screens
            // such paths out.
            if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                return path;
            }
            return copyToCache(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 本应用 FileProvider 的 Uri（file_paths.xml：external_files = 应用专属的外部存储目录）
     */
    private static String getFileProviderPath(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        return new File(context.getExternalFilesDir(null), TextUtils.join(File.separator, segments.subList(1, segments.size()))).getPath();
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // moveToFirst returns false for an empty result, and the method then returns null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider lacks _data.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把 Uri 的内容复制到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            // The name comes from a timestamp to the second, so two copies in the same second
            // share one file, and the name always ends in .jpg whatever the content.
            File file = new File(context.getCacheDir(), CommonClass.getDateTime2() + ".jpg");
            os = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed in finally whether the copy succeeded or not.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
