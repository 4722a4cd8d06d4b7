/*
 * A loading dialog that keeps HttpDialog's animation and message and sends the back key through
 * normal cancellation.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;
import android.view.KeyEvent;

/**
 * 网络请求时的加载框：HttpDialog 的动画与文字（setMsg 在 show 前后都可调用）。
 * 返回键取消对话框，调用方的 OnCancelListener 随之取消其任务；点外部不关闭。
 */
public class LoadingDialog extends HttpDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed cancels when the dialog is cancelable, which triggers any
        // OnCancelListener, and true stops further handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
