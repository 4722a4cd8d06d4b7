/*
 * Shows the about screen: a fixed version label plus text fetched from the AboutUs service.
 * Fetching starts inside onCreate, because initView ends by calling initData. For that reason
 * initVariable must run first, to create the progressDialog that the task's onPreExecute shows.
 * The AboutUs AsyncTask posts the request off the main thread. onPostExecute dismisses the dialog
 * and, on success, puts the response message into tv_about.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

/**
 * 关于
 */
public class GyActivity extends BaseActivity {
    private TextView title;
    private TextView title_right;
    private TextView tv_about;
    private TextView tv_vertion;
    private LoadingDialog progressDialog;
    private RelativeLayout maintitle;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gy);
        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("关于");
        // The right title text is cleared rather than hidden, so it keeps its place in the header
        // but shows nothing.
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(GyActivity.this);
    }

    private void initView() {
        tv_about = getTe(R.id.tv_gy);
        tv_vertion = getTe(R.id.tv_about_version);
        tv_vertion.setText("当前软件版本号： 5.5");
        // The request starts only after tv_about has been found, because onPostExecute writes into
        // it.
        initData();
    }

    private void initData() {
        // The request carries no parameters; only the service path is sent.
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/AboutUs");
        // A new AsyncTask is built for each fetch since one instance can execute only once. The
        // field lets the dialog's cancel listener reach it.
        aboutUs = new AboutUs();
        aboutUs.execute(request);
    }

    AboutUs aboutUs;

    class AboutUs extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception from the request becomes null, which onPostExecute reports as a
                // timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], GyActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before the result is checked, so it closes on every
                // outcome that reaches this method.
                progressDialog.dismiss();
                if (result == null)
                    ShowDialog.showAlert(GyActivity.this, "访问超时，请重试！");
                else if (result.success.equals("true")) {
                    ShowDialog.showToast(GyActivity.this, "数据获取成功");
                    tv_about.setText(result.message);
                } else {
                    ShowDialog.showToast(GyActivity.this, "数据获取失败，请重试！");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // cancel(true) interrupts the background request; the task then runs
                        // onCancelled instead of onPostExecute.
                        aboutUs.cancel(true);
                    }
                });
                progressDialog.setMsg("获取数据中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
