/*
 * Shows a loading dialog with an optional title, a message and a spinning image, sized to 60% of
 * the screen width. The title and message are held in fields and applied by load, either in
 * onCreate or at once if the views already exist, and load then clears them. setMsgHttp also ties
 * the dialog to an HTTP request key, so closing it with back or cancelling it cancels that
 * request.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.ixvoro.lvyeyuanwuliugenzong.R;

/**
 * http 可取消的 加载动画
 */
public class HttpDialog extends Dialog {

    private String strtitle;
    private String initstr;
    private String http_key;
    TextView tv_show;
    TextView tv_title;
    Context activity;
    ImageView iv_loading;
    LinearLayout lin_title;

    public HttpDialog(Context context) {
        super(context);
        this.activity = context;

    }

    /**
     * Because it takes a String, string calls pick this overload over
     * Dialog.setTitle(CharSequence) and fill the custom header instead of the window title; the
     * text appears at the next load.
     */
    public void setTitle(String str) {

        this.strtitle = str;
    }

    public void setMsg(String s) {
        this.initstr = s;
        // Before the first show the views are null, so the text waits for the load in onCreate.
        if (tv_show != null) {

            load();
        }

    }

    public void setMsgHttp(String s, final String http_key) {
        this.initstr = s;
        this.http_key = http_key;

        if (tv_show != null) {

            load();
        }

        // 取消对话框时取消对应请求
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Runs when the dialog is cancelled. Each call to setMsgHttp replaces the listener
            // from an earlier call, so only the latest key is cancelled this way.
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    HttpRequest.cancel(http_key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // The back key is handled here directly: it dismisses the dialog and cancels the
            // request with the key from the last setMsgHttp.
            dismiss();
            HttpRequest.cancel(http_key);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        window.setBackgroundDrawableResource(R.color.touming);
        // 宽度设为屏幕宽度的60%
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A screen 1080 px wide gives a dialog 648 px wide.
        lp.width = (int) (dm.widthPixels * 0.6);
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        lin_title = (LinearLayout) findViewById(R.id.lin_title);
        load();
    }

    private void load() {

        if (strtitle == null) {
            lin_title.setVisibility(View.GONE);
        } else {
            lin_title.setVisibility(View.VISIBLE);
            tv_title.setText(strtitle);
        }
        tv_show.setText(initstr);
        // Clearing these means a later load without a new setTitle hides the title row and shows
        // an empty message.
        strtitle = null;
        initstr = null;
        // 加载动画
        Animation downAnimation = AnimationUtils.loadAnimation(activity, R.anim.dialog_loading_animation);

        // 使用ImageView显示动画
        iv_loading.startAnimation(downAnimation);

    }

}
