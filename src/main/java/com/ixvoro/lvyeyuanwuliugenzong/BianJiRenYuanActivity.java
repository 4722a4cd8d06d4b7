/*
 * Edits an existing operator: the name, duty, phone and password passed in as intent extras fill
 * the form. The title bar's "保存" runs initSave, which checks name and phone, then sends the record
 * as JSON to SaveOperator through the XiuGaiRenYuan task; on success it sets RESULT_OK and goes
 * back, so a caller waiting through BaseActivity's callback gets onSuccess. The reset button asks
 * for confirmation, then calls ResetPassword through the CZMM task. Both tasks share one
 * LoadingDialog, shown before the request and dismissed after it, and cancelling that dialog
 * cancels the running task.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BianJiRenYuanActivity extends BaseActivity {

    private TextView title;
    private TextView title_right;
    private RelativeLayout maintitle;
    private EditText et_name;
    private EditText et_zw;
    private EditText et_dh;
    private Button btn_czmm;
    Gson gson;
    private LoadingDialog progressDialog;
    /**
     * czPassword starts as the "password" extra and is sent back unchanged by a save unless a
     * reset was confirmed first.
     */
    private String operatorId,name,zw,phone,czPassword;
    /**
     * Held in fields so the dialog's cancel listener can reach the running task; each click
     * creates a new task, because an AsyncTask can run only once.
     */
    XiuGaiRenYuan xiuGaiRenYuan;
    CZMM czmm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bian_ji_ren_yuan);
        title=getTe(R.id.title_text);
        title_right=getTe(R.id.title_you);
        maintitle=getRela(R.id.main_title);
        title.setText("编辑人员");
        title_right.setText("保存");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        title_right.setOnClickListener(onClick);

        // Order matters: initVariable creates the dialog the tasks use, and initView must find the
        // EditTexts before initData writes into them.
        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        et_dh=getEt(R.id.et_bjry_dh);
        et_name=getEt(R.id.et_bjry_name);
        et_zw=getEt(R.id.et_bjry_zw);
        btn_czmm=getBtn(R.id.btn_bjry_czmm);
        btn_czmm.setOnClickListener(onClick);
    }

    private void initData() {
        Intent i = getIntent();
        // A missing extra is null, and setText(null) leaves the field empty.
        operatorId = i.getStringExtra("operatorId");
        name = i.getStringExtra("name");
        zw = i.getStringExtra("zw");
        phone = i.getStringExtra("phone");
        czPassword = i.getStringExtra("password");

        et_name.setText(name);
        et_zw.setText(zw);
        et_dh.setText(phone);
    }
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Two separate identity checks; one click matches at most one of the two views.
            if(v==title_right)
            {
                initSave();
            }
            if(v==btn_czmm)
            {
                final MyAlertDialog md = new MyAlertDialog(BianJiRenYuanActivity.this);
                md.setTitle("重置密码");
                md.setMessage("确定要重置该账号的密码吗？");
                md.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.dismiss();
                        // Once the reset is confirmed, a later save sends "123456" as Password.
                        czPassword="123456";
                        initCzmm();
                    }
                });
                md.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.dismiss();
                    }
                });
                md.show();
            }
        }
    };

    /**
     * 保存操作员
     */
    protected void initSave() {
        try
        {
        // Checks run in order (name present, phone present, phone format) and only the first
        // failure shows a toast; duty may be left empty.
        if (!et_name.getText().toString().trim().equals("") && et_name.getText().toString() != null) {
            if (!et_dh.getText().toString().trim().equals("") && et_dh.getText().toString() != null) {
                if (!isMobileNO(getEtText(et_dh))) {
                    ShowDialog.showToast(BianJiRenYuanActivity.this, "电话格式错误，请检查后重新输入！");
                } else {
                    String name = CommonClass.getEditText(et_name);
                    String zw = CommonClass.getEditText(et_zw);
                    String phone = CommonClass.getEditText(et_dh);
                    // jsonInfo carries the whole record including the operator ID and the current
                    // czPassword, with IsManager always "0"; a failed put is only logged, and the
                    // request is still sent with the fields put so far.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("AccountID", CommonMethod_Share.getAccountId(this));
                        obj.put("WangDianID", CommonMethod_Share.getWangDianId(this));
                        obj.put("ID",operatorId);
                        obj.put("Name", name);
                        obj.put("Duty", zw);
                        obj.put("Mobile", phone);
                        obj.put("Password", czPassword);
                        obj.put("IsManager", "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveOperator");

                    request.add("AccountID", CommonMethod_Share.getAccountId(this));
                    request.add("UserID", CommonMethod_Share.getUserId(this));
                    request.add("IsAdd", "0");
                    request.add("jsonInfo", obj.toString());

                    xiuGaiRenYuan=new XiuGaiRenYuan();
                    xiuGaiRenYuan.execute(request);
                }
            } else {
                ShowDialog.showToast(BianJiRenYuanActivity.this, "请输入电话！");
            }
        } else {
            ShowDialog.showToast(BianJiRenYuanActivity.this, "姓名不能为空！");
        }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    class XiuGaiRenYuan extends AsyncTask<MessageRequest, Integer, MessageResponse>{

        @Override
        protected MessageResponse doInBackground(MessageRequest[] params) {
            try {
                // Any exception, such as a network failure, becomes null, which onPostExecute
                // reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], BianJiRenYuanActivity.this);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * 描述：修改完成，返回上个界面
         * */
        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(BianJiRenYuanActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // Set before goback so the calling page receives RESULT_OK once this page
                        // closes.
                        setResult(RESULT_OK);
                        ShowDialog.showToast(BianJiRenYuanActivity.this, "修改成功");
                        goback(title_right);
                    } else {
                        ShowDialog.showToast(BianJiRenYuanActivity.this, result.message);
                    }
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
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) may interrupt the request; a cancelled AsyncTask runs
                        // onCancelled instead of onPostExecute, so no result message appears.
                        xiuGaiRenYuan.cancel(true);
                    }
                });
                progressDialog.setMsg("修改中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置密码
     */
    private void initCzmm() {
        // Sends only the operator ID; the new password is not part of the request and is shown in
        // the success toast.
        MessageRequest request=new MessageRequest("WLGZ/WLGZ.asmx/ResetPassword");
        request.add("AppType", "WD");
        request.add("UserID", CommonMethod_Share.getUserId(this));
        request.add("OpeartorId", operatorId);
        czmm=new CZMM();
        czmm.execute(request);
    }
    class CZMM extends AsyncTask<MessageRequest,Integer,MessageResponse>
    {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], BianJiRenYuanActivity.this);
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
                if (result == null) {
                    ShowDialog.showAlert(BianJiRenYuanActivity.this, "访问超时，请重试！");
                } else {
                    // A reset leaves the page open and sets no result, so the calling page only
                    // learns of changes through a later save.
                    if (result.success.equals("true")) {
                        ShowDialog.showToast(BianJiRenYuanActivity.this, "重置成功，重置之后的密码为：123456");
                    } else {
                        ShowDialog.showToast(BianJiRenYuanActivity.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // onPreExecute sets the listener again on each run, so cancelling the shared
                // dialog cancels only the task that is running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        czmm.cancel(true);
                    }
                });
                progressDialog.setMsg("重置中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 验证手机号码的合法性
     *
     * @param mobiles
     * @return
     */
    private boolean isMobileNO(String mobiles) {
        // Null or empty input returns false before the pattern is tried.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Matches exactly eleven digits with a first digit of 1 and a second digit of 3 to 9.
        // For example, 13812345678 and 16612345678 match, while 12612345678 and 1381234567 do not.
        String telRegex = "[1][3-9]\\d{9}";
        return mobiles.matches(telRegex);
    }
}
