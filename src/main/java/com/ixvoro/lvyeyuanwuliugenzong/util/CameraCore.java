/*
 * Opens a photo for viewing. Calls tagged "list" always go to PhotoViewActivity. Other calls go
 * there only for jpeg, jpg or png paths, and any other file is handed to CommonClass.openFile.
 * Viewer launches use REQUEST_LOOK_PHOTO_CODE so the caller's onActivityResult can match them.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Activity;
import android.content.Intent;

import com.ixvoro.lvyeyuanwuliugenzong.PhotoViewActivity;

/**
 * 拍照类
 */
public class CameraCore {

    //请求查看照片的code
    public static final int REQUEST_LOOK_PHOTO_CODE = 1002;

    /**
     * 查看照片，非图片文件交给其他程序打开
     */
    public static void getLookPhoto(Activity activity, String photoPath,String tag) {
        String act = activity.toString();
        // Keeps the text before '@' in the activity's toString, which for the default
        // Object.toString is the class name, so 'com.a.MainActivity@5f3c' gives
        // 'com.a.MainActivity'; the viewer receives it as "act".
        act = act.substring(0,act.indexOf("@"));
        if (tag.equals("list") ){
            Intent intent = new Intent(activity, PhotoViewActivity.class);
            intent.putExtra("path",photoPath);
            intent.putExtra("tag",tag);
            intent.putExtra("act",act);
            activity.startActivityForResult(intent,REQUEST_LOOK_PHOTO_CODE);
        }else {
            // The extension is lowercased, so a path ending in 'IMG.JPG' also opens in the viewer.
            String extension = CommonClass.getExtension(photoPath).toLowerCase();
            if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("png")){
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                intent.putExtra("path",photoPath);
                intent.putExtra("tag",tag);
                intent.putExtra("act",act);
                activity.startActivityForResult(intent,REQUEST_LOOK_PHOTO_CODE);
            }else {
                CommonClass.openFile(photoPath,activity);

            }
        }

    }

}
