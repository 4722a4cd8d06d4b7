/*
 * A form that adds a staff member under the current account and outlet. The title bar's right-hand
 * text acts as the save trigger, and initSave checks name, phone and password, packs the fields
 * into a JSON string and submits it to the SaveOperator endpoint through the AddRenYuan task. The
 * task shows the LoadingDialog while it runs. On success it sets RESULT_OK and calls goback;
 * otherwise it shows one fixed failure toast.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

//添加人员
public class AddRenYuanActivity extends BaseActivity {
    private RelativeLayout maintitle;
    private TextView title,title_right;
    /**
     * Their text is sent as Name, Mobile, Password and Duty respectively; only et_zw is optional.
     */
    private EditText et_name,et_dh,et_mm,et_zw;

    Gson gson;
    private LoadingDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ren_yuan);

        title = getTe(R.id.title_text);
        title_right= getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        title.setText("添加人员");
        title_right.setText("保存");

        // The title's right-hand text is the only control that starts a save.
        title_right.setOnClickListener(onClick);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }
    private void initView() {
        et_dh=getEt(R.id.et_tjry_dh);
        et_name=getEt(R.id.et_tjry_name);
        et_mm=getEt(R.id.et_tjry_mm);
        et_zw=getEt(R.id.et_tjry_zw);
    }

    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==title_right){
                initSave();
            }
        }
    };

    /**
     * Stops at the first failed check with a toast: empty name, empty phone, a phone rejected by
     * CommonClass.isMobileNO, then empty password. Thanks to trim(), whitespace-only input counts
     * as empty.
     */
    protected void initSave(){
        try{
            if(et_name.getText().toString().trim().equals("") || et_name.getText().toString()==null){
                ShowDialog.showToast(this,"姓名不能为空！");
                return;
            }

            if(et_dh.getText().toString().trim().equals("") || et_dh.getText().toString()==null){
                ShowDialog.showToast(this,"请输入电话！");
                return;
            }else{
                if(!CommonClass.isMobileNO(getEtText(et_dh))){
                    ShowDialog.showToast(this,"电话格式错误，请检查后重新输入！");
                    return;
                }
            }

            if(et_mm.getText().toString().trim().equals("") || et_mm.getText().toString()==null){
                ShowDialog.showToast(this,"密码不能为空！");
                return;
            }

            String Name=CommonClass.getEditText(et_name);
            // Duty is not checked and may be sent as an empty string.
            String Duty=CommonClass.getEditText(et_zw);
            String Mobile=CommonClass.getEditText(et_dh);
            String Password= CommonClass.getEditText(et_mm);
            // The person's details go as a nested JSON string in the single jsonInfo form field.
            // IsManager is always "0", so every person added here is a non-manager.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("AccountID",CommonMethod_Share.getAccountId(this));
                jsonObject.put("WangDianID",CommonMethod_Share.getWangDianId(this));
                jsonObject.put("ID","");//无需填写
                jsonObject.put("Name",Name);//姓名
                jsonObject.put("Duty",Duty);//员工职位
                jsonObject.put("Mobile",Mobile);//手机号
                jsonObject.put("Password",Password);//密码
                jsonObject.put("IsManager","0");//是否是管理员
            } catch (Exception e) {
                e.printStackTrace();
            }

            MessageRequest mq=new MessageRequest("WLGZ/WLGZ.asmx/SaveOperator");
            mq.add("AccountID",CommonMethod_Share.getAccountId(this));//帐号ID
            mq.add("UserID",CommonMethod_Share.getUserId(this));//用户ID
            mq.add("IsAdd","1");//1：新增
            mq.add("jsonInfo",jsonObject.toString());

            // Kept in a field so the progress dialog's cancel listener can cancel this task.
            addRenYuan=new AddRenYuan();
            addRenYuan.execute(mq);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    AddRenYuan addRenYuan;
    class AddRenYuan extends AsyncTask<MessageRequest,Integer,MessageResponse>{

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception turns into null, which onPostExecute reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], AddRenYuanActivity.this);
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected void onPostExecute( MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                if(result==null){
                    ShowDialog.showAlert(AddRenYuanActivity.this,"访问超时，请重试！");
                    return;
                }
                // Any success value other than "true" shows the same fixed failure toast; the
                // server's message is not displayed.
                if(result.success.equals("true")){
                    // RESULT_OK is set before goback so the caller can tell a person was added.
                    setResult(RESULT_OK);
                    ShowDialog.showToast(AddRenYuanActivity.this, "添加成功");
                    goback(null);
                } else{
                    ShowDialog.showToast(AddRenYuanActivity.this,"添加失败，请重试！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the task, so AsyncTask runs onCancelled instead of
                // onPostExecute and no result toast appears.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        addRenYuan.cancel(true);
                    }
                });
                progressDialog.setMsg("添加中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
