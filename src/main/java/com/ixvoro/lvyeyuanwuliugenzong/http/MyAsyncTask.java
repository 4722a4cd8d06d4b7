/*
 * Base class for one network call made off the main thread. onPreExecute builds a loading dialog,
 * and doInBackground sends the first MessageRequest through MyHttpReq.GetReturnMsg. onPostExecute
 * dismisses the dialog, then calls onSuccess with the server message when success is "true", or
 * onError plus an alert otherwise. Subclasses supply only onSuccess and onError. Cancelling the
 * dialog cancels the task, and AsyncTask then calls onCancelled instead of onPostExecute, so
 * neither callback runs.
 */
package com.ixvoro.lvyeyuanwuliugenzong.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class MyAsyncTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
    private Context context;
    private String text = "正在加载数据...";
    private LoadingDialog loadingDialog;
    /**
     * When false, the dialog is still built but never shown, so the user has no way to cancel
     * through it.
     */
    private boolean isDialog;

    protected abstract void onSuccess(String message);

    protected abstract void onError();

    public MyAsyncTask(Context context_, boolean isDialog_) {
        context = context_;
        isDialog = isDialog_;

    }
    public MyAsyncTask(Context context_, boolean isDialog_, String msg_) {
        context = context_;
        isDialog = isDialog_;
        // A null or empty msg_ keeps the default loading text.
        if (!TextUtils.isEmpty(msg_)){
            text = msg_;
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the background thread while the request is
                    // running.
                    cancel(true);
                }
            });
            loadingDialog.setMsg(text);
            if (isDialog){
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    @Override
    protected MessageResponse doInBackground(MessageRequest... datas) {
        // Only the first request is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException in the background.
        MessageRequest req = datas[0];
        return MyHttpReq.GetReturnMsg(req, context);
    }

    @Override
    protected void onPostExecute(MessageResponse result) {
        super.onPostExecute(result);
        try {
            // dismiss is called even when the dialog was never shown.
            loadingDialog.dismiss();
            if (result == null) {
                ShowDialog.showAlert(context, "访问超时！请重试！");
                onError();
            } else {
                // success is compared with the string "true"; any other value, including null,
                // counts as failure.
                if ("true".equals(result.success)) {
                    onSuccess(result.message);
                } else {
                    // onError runs before the server's message is shown in an alert.
                    onError();
                    ShowDialog.showAlert(context, result.message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();

            // Builds the full stack trace text, walking each cause in turn, so the alert shows the
            // whole chain.
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            e.printStackTrace(pw);
            Throwable ex = e.getCause();
            while (ex != null) {
                ex.printStackTrace(pw);
                ex = ex.getCause();
            }
            pw.close();
            String stacktrace = errors.toString();

            ShowDialog.showAlert(context, "异常：" + stacktrace);
        }
    }
}
