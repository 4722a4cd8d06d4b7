package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;

/**
 * 短信模板对话框：与 MyAlertDialog 相同（标题、可滚动的模板内容、两个按钮），
 * 只是可以用返回键或点外部关闭。
 */
public class ZdyDialog extends MyAlertDialog {

    public ZdyDialog(Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
