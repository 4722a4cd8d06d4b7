package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvoro.lvyeyuanwuliugenzong.AAAService;

/**
 * 常用提示：吐司、单按钮提示框、退出确认框、双按钮对话框（都基于 MyAlertDialog）
 */
public class ShowDialog {

    /**
     * 短吐司；context 为空（页面已销毁）或内容为空时不显示
     */
    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示框：消息（过长时可滚动）+ 一个"确定"按钮
     */
    public static void showAlert(Context context, String msg) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final MyAlertDialog md = new MyAlertDialog(context);
        md.setTitle("提示");
        md.setMessage(msg);
        md.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.setCancelable(true);
        md.show();
    }

    /**
     * 退出确认框，确定后关闭全部页面并停止后台服务
     */
    public static void showExit(final Activity activity) {
        final MyAlertDialog md = new MyAlertDialog(activity);
        md.setTitle("退出提示");
        md.setMessage("确定退出吗？");
        md.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.setNegativeButton("确定退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
                ScreenManager.getScreenManager().popAllActivity();
                activity.stopService(new Intent(activity, AAAService.class));
            }
        });
        md.setCancelable(true);
        md.show();
    }

    /**
     * 双按钮对话框：标着 btnA 的按钮回调 Clickpos()，标着 btnB 的按钮回调 Clickneg()；
     * 文字为空的按钮不显示；点任一按钮都关闭对话框
     */
    public static void showTwoBtn(Activity activity, String title, String msg, String btnA, String btnB, final showTwoBtnfaec faec) {
        final MyAlertDialog md = new MyAlertDialog(activity);
        md.setTitle(title);
        md.setMessage(msg);
        if (!TextUtils.isEmpty(btnA)) {
            md.setPositiveButton(btnA, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    faec.Clickpos();
                }
            });
        }
        if (!TextUtils.isEmpty(btnB)) {
            md.setNegativeButton(btnB, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    faec.Clickneg();
                }
            });
        }
        md.setCancelable(true);
        md.show();
    }

    /**
     * 双按钮对话框的回调
     */
    public interface showTwoBtnfaec {
        void Clickpos();

        void Clickneg();
    }
}
