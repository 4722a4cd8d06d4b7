/*
 * A custom alert dialog whose title and buttons stay hidden until their setters run, and whose
 * divider appears only once both buttons are visible. The constructor fixes the window at 85% of
 * screen width over a transparent background. It also turns off back-key and outside-touch
 * dismissal. Callers configure it through the setters and then call show. Their button listeners
 * decide when it closes.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;

/**
 * 提示对话框：标题（未设置时隐藏）、可滚动的消息、左右两个按钮（未设置的按钮隐藏）。
 * 按钮的点击监听由调用方传入，调用方自己 dismiss。
 * 默认不可用返回键或点外部关闭（强制更新提示依赖这一点）。
 */
public class MyAlertDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_message;
    private Button btn_positive;
    private Button btn_negative;
    private View view_line;

    public MyAlertDialog(Context context) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my_alert);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_message = (TextView) findViewById(R.id.tv_dialog_message);
        btn_positive = (Button) findViewById(R.id.btn_dialog_positive);
        btn_negative = (Button) findViewById(R.id.btn_dialog_negative);
        view_line = findViewById(R.id.view_dialog_line);

        Window window = getWindow();
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawableResource(R.color.touming);
        // 宽度设为屏幕宽度的85%
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A 1080-pixel-wide screen gives a 918-pixel dialog.
        window.setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it; a CharSequence
     * argument goes to the window title, not to tv_title.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * 左侧按钮
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        btn_positive.setText(text);
        btn_positive.setOnClickListener(listener);
        // The button becomes visible here; the layout starts with it hidden.
        btn_positive.setVisibility(View.VISIBLE);
        showLine();
    }

    /**
     * 右侧按钮
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        btn_negative.setText(text);
        btn_negative.setOnClickListener(listener);
        btn_negative.setVisibility(View.VISIBLE);
        showLine();
    }

    private void showLine() {
        // The divider is shown only when both buttons are visible, and nothing here hides it
        // again.
        if (btn_positive.getVisibility() == View.VISIBLE && btn_negative.getVisibility() == View.VISIBLE) {
            view_line.setVisibility(View.VISIBLE);
        }
    }
}
