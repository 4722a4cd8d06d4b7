/*
 * A download progress dialog that keeps DownLoadDialog's text and progress display and only
 * redirects the back key.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * 安装包下载进度框：DownLoadDialog 的文字与进度条（setTv / setProValue）。
 * 返回键取消对话框（可取消时），调用方的 OnCancelListener 随之取消下载任务。
 */
public class DownLoadingDialog extends DownLoadDialog {

    public DownLoadingDialog(Activity context, String s) {
        super(context, s, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed, so cancelling follows the dialog's cancelable
        // setting, and true stops further handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
