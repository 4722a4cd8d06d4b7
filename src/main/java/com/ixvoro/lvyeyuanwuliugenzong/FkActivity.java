/*
 * Sends the user's feedback text to the WLGZ Feedback service. Tapping the right-hand title text
 * checks the EditText. Non-empty text builds a MessageRequest with account id, user id and
 * content, and an FkInfo AsyncTask posts it in the background. onPreExecute shows the loading
 * dialog, and cancelling that dialog cancels the task held in the fkInfo field. onPostExecute
 * dismisses the dialog and, on success, returns RESULT_OK and closes the screen. initVariable must
 * run before any send, because the task uses the progressDialog it creates.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

/***
 * @problem 反馈
 */
public class FkActivity extends BaseActivity {
    /**
     * 通用Dialog
     */
    private LoadingDialog progressDialog;
    private TextView title;
    private TextView title_right;
    private EditText et_content;
    Gson gson;
    private RelativeLayout maintitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fk);
        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        title.setText("意见反馈");
        title_right.setText("完成");
        // onClick is an instance field initialized when the activity object is constructed, so it
        // is already set by the time onCreate runs.
        title_right.setOnClickListener(onClick);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == title_right) {
                // Empty text shows a toast and sends nothing, so the service never receives blank
                // feedback.
                if (!TextUtils.isEmpty(getEtText(et_content))) {
                    initData();
                } else {
                    ShowDialog.showToast(FkActivity.this, "反馈信息不能为空！");
                }

            }
        }
    };


    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(FkActivity.this);

    }

    private void initView() {
        et_content = getEt(R.id.et_content);
    }

    private void initData() {
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/Feedback");
        request.add("AccountID", CommonMethod_Share.getAccountId(FkActivity.this));
        request.add("UserId", CommonMethod_Share.getUserId(FkActivity.this));
        request.add("Content", BaseActivity.getEtText(et_content));
        // A fresh task is built for every send because an AsyncTask instance can execute only
        // once. The field keeps the latest one so the dialog's cancel listener can reach it.
        fkInfo = new FkInfo();
        fkInfo.execute(request);
    }

    FkInfo fkInfo;

    class FkInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception from the request becomes null, which onPostExecute reports as a
                // timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], FkActivity.this);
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
                progressDialog.dismiss();
                // The dialog is dismissed before the result is checked, so it closes on every
                // outcome that reaches this method.
                if (result == null)
                    ShowDialog.showAlert(FkActivity.this, "访问超时，请重试！");
                else if (result.success.equals("true")) {
                    ShowDialog.showToast(FkActivity.this, "反馈信息成功");
                    // RESULT_OK tells the calling screen the feedback was accepted before finish()
                    // returns to it.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ShowDialog.showToast(FkActivity.this, "反馈信息失败，请重试！");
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
                        fkInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("反馈中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
