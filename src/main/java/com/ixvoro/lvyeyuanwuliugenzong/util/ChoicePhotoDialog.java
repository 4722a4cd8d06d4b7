/*
 * A bottom sheet with album, camera and cancel entries. Cancel and touches outside the sheet only
 * dismiss it. The two setters attach the caller's listeners to the album and camera entries, and
 * those listeners must dismiss the dialog themselves if it should close.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;

/**
 * 底部弹出的选择照片对话框：从相册选择（positive）、拍照（negative）、取消
 */
public class ChoicePhotoDialog extends Dialog {

    private TextView tv_album;
    private TextView tv_camera;

    public ChoicePhotoDialog(Context context) {
        // The bottom_dialog style is passed to super before setContentView, so it applies to the
        // window this content goes into.
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_choice_photo);
        tv_album = (TextView) findViewById(R.id.tv_choice_photo_album);
        tv_camera = (TextView) findViewById(R.id.tv_choice_photo_camera);
        findViewById(R.id.tv_choice_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        // Gravity and a full-width, wrap-height layout are set on the window after setContentView,
        // which pins the sheet to the screen bottom at full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 从相册选择
     */
    public void setPositiveButton(View.OnClickListener listener) {
        // The listener replaces the entry's click handling and does not dismiss the dialog.
        tv_album.setOnClickListener(listener);
    }

    /**
     * 拍照
     */
    public void setNegativeButton(View.OnClickListener listener) {
        tv_camera.setOnClickListener(listener);
    }
}
