/*
 * A form for adding a farmer record (mobile number, name, village, acreage, remark) for the
 * retailer whose ID arrives in the launching intent's "lssID" extra. When the phone field reaches
 * 11 characters, a GetFarmerListTop5 lookup runs through GetFarmerList; if it finds a match, the
 * match is shown in a dialog and copied into the form. The confirm button checks the fields in
 * order, and initData then starts AddDnh against the AddFarmer endpoint. After a successful add,
 * the village is saved under "DNH_CZ" so the next entry starts with it. Both tasks share one
 * LoadingDialog, and the contacts picker (request code 1002) can fill in the name and number.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerRecords;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加大农户档案
 */
public class AddDnhDaActivity extends BaseActivity {
    private RelativeLayout maintitle;
    private TextView title,tv_right;
    private EditText et_phone,et_name,et_cz,et_ms,et_remark;
    private Button btn_sure;
    private LinearLayout ll_txl;
    /**
     * Set from the "lssID" intent extra in onCreate and sent as RetailerID in both the add and
     * lookup requests; if the extra is missing it becomes null instead of this empty default.
     */
    private String lssID="";
    /**
     * Set to "1" right before each phone-number lookup and sent as that request's SearchType.
     */
    private String SearchType="";
    /**
     * Holds the last lookup's matches; only the first entry is ever displayed or copied into the
     * form.
     */
    private List<Farmer_FarmerRecords> seaFarmerPhoneList = new ArrayList<>();
    /**
     * Filled from the remark field on each submit, with "" when that field is empty.
     */
    private String remark="";

    Gson gson;
    /**
     * Shared by AddDnh and GetFarmerList; each task installs its own cancel listener in
     * onPreExecute, so cancelling the dialog cancels whichever task started most recently.
     */
    private LoadingDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dnh_da);

        //接收传值
        lssID=getIntent().getStringExtra("lssID");
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("添加大农户档案");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }
    private void initView() {
        btn_sure= (Button) findViewById(R.id.btn_add_sure);
        et_phone= (EditText) findViewById(R.id.et_add_phone);
        et_name= (EditText) findViewById(R.id.et_add_name);
        et_cz= (EditText) findViewById(R.id.et_add_cz);
        et_ms= (EditText) findViewById(R.id.et_add_ms);
        et_remark= (EditText) findViewById(R.id.et_add_remark);
        ll_txl= (LinearLayout) findViewById(R.id.ll_add_dnhda_txl);

        // Starts the village field with the value saved under "DNH_CZ" by the last successful add.
        et_cz.setText(CommonMethod_Share.getFrShare(this,"DNH_CZ"));//上次添加的数据

        btn_sure.setOnClickListener(onClick);
        ll_txl.setOnClickListener(onClick);

        //自动查询农户档案是否存在
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change that leaves exactly 11 characters, for example typing
                // the 11th digit, pasting, or the contacts picker setting the number, and each
                // such change starts a new GetFarmerList task.
                if(!TextUtils.isEmpty(CommonClass.getEditText(et_phone)) && CommonClass.getEditText(et_phone).length()==11){
                    SearchType="1";
                    initSearchFarmerList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //触摸村庄输入框时清空内容
        et_cz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the village on every touch event, not only the first; returning false
                // lets the EditText still take focus and place the cursor.
                et_cz.setText("");
                et_cz.setHint("村庄");
                return false;
            }
        });
    }
    private void initData() {
        // Called only after onClick's checks pass, or after the user confirms an acreage above
        // 10000.
        MessageRequest mq=new MessageRequest("FarmerRecords/Farmer.asmx/AddFarmer");
        mq.add("AppType","WD");
        mq.add("RetailerID",lssID);
        mq.add("AccountID",CommonMethod_Share.getAccountId(this));
        mq.add("UserID",CommonMethod_Share.getUserId(this));
        mq.add("FarmerMobile",CommonClass.getEditText(et_phone));
        mq.add("FarmerRealName",CommonClass.getEditText(et_name));
        mq.add("FarmerVillage",CommonClass.getEditText(et_cz));
        // An empty acreage is sent as "0", although onClick's checks already reject an empty
        // acreage before this runs.
        if(!TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
            mq.add("FarmerMu",CommonClass.getEditText(et_ms));
        }else{
            mq.add("FarmerMu",String.valueOf(0));
        }
        if(!TextUtils.isEmpty(CommonClass.getEditText(et_remark))){
            remark=CommonClass.getEditText(et_remark);
        }else{
            remark="";
        }
        mq.add("Remark",remark);
        // Kept in a field so the progress dialog's cancel listener can reach this task.
        addDnh=new AddDnh();
        addDnh.execute(mq);
    }
    AddDnh addDnh;
    class AddDnh extends AsyncTask<MessageRequest,Integer,MessageResponse>{

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception turns into null, which onPostExecute reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], AddDnhDaActivity.this);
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
                    ShowDialog.showAlert(AddDnhDaActivity.this,"访问超时，请重试！");
                    return;
                }
                // success is compared as the string "true"; any other value counts as failure and
                // shows the server's message.
                if(result.success.equals("true")){
                    // The village is saved only on success, so a failed add leaves the remembered
                    // value unchanged.
                    CommonMethod_Share.setToShare(AddDnhDaActivity.this,"DNH_CZ",CommonClass.getEditText(et_cz));//保存好上次的农户村庄信息
                    final MyAlertDialog md = new MyAlertDialog(AddDnhDaActivity.this);
                    md.setMessage("添加成功");
                    md.setPositiveButton("完成", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // RESULT_OK is set before goback so the caller can tell a record was
                            // added.
                            setResult(RESULT_OK);
                            goback(null);
                            md.dismiss();
                        }
                    });
                    md.setNegativeButton("继续添加", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Prepares the form for the next farmer: the village refills from the
                            // value just saved and the remark keeps its text. Clearing the phone
                            // leaves 0 characters, so no lookup fires.
                            et_phone.setText("");
                            et_name.setText("");
                            et_cz.setText(CommonMethod_Share.getFrShare(AddDnhDaActivity.this,"DNH_CZ"));
                            et_ms.setText("");
                            md.dismiss();
                        }
                    });
                    md.show();
                } else{
                    ShowDialog.showToast(AddDnhDaActivity.this,result.message);
                }
              } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead
                // of onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        addDnh.cancel(true);
                    }
                });
                progressDialog.setMsg("正在添加...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initSearchFarmerList() {
        // Searches by the phone field's current text, using the SearchType set just before this
        // call.
        MessageRequest mq=new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerListTop5");
        mq.add("SearchType",SearchType);
        mq.add("RetailerID",lssID);
        mq.add("Keyword",CommonClass.getEditText(et_phone));
        mq.add("AppType","WD");
        mq.add("UserId",CommonMethod_Share.getUserId(this));
        getFarmerList=new GetFarmerList();
        getFarmerList.execute(mq);
    }
    GetFarmerList getFarmerList;
    class GetFarmerList extends AsyncTask<MessageRequest,Integer,MessageResponse>{

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], AddDnhDaActivity.this);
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
                    ShowDialog.showAlert(AddDnhDaActivity.this,"访问超时，请重试！");
                    return;
                }
                if(result.success.equals("true")){
                    // The list is cleared before it is refilled, so matches for an earlier number
                    // cannot show up for the current one.
                    seaFarmerPhoneList.clear();
                    seaFarmerPhoneList.addAll(GsonUtil.GsonToList(result.message,Farmer_FarmerRecords.class));
                    // An empty result means the number is not on file yet; nothing happens and the
                    // user keeps typing.
                    if(seaFarmerPhoneList.size()>0){
                        final MyAlertDialog md = new MyAlertDialog(AddDnhDaActivity.this);
                        md.setMessage("该农户档案已存在！"+"\n手机号："+seaFarmerPhoneList.get(0).Mobile+"\n姓名："+seaFarmerPhoneList.get(0).RealName+"\n村庄："+seaFarmerPhoneList.get(0).Village+"\n亩数："+seaFarmerPhoneList.get(0).Mu+"亩");
                        md.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming clears phone, acreage and name, but the village keeps
                                // the value copied from the match.
                                et_phone.setText("");
                                et_ms.setText("");
                                et_name.setText("");
                                md.dismiss();
                            }
                        });
                        md.show();
                        // These run right after show(), so the matched record's name, village and
                        // acreage fill the form behind the dialog until it is confirmed;
                        // String.valueOf turns Mu into text whatever its numeric type.
                        et_name.setText(seaFarmerPhoneList.get(0).RealName);
                        et_cz.setText(seaFarmerPhoneList.get(0).Village);
                        et_ms.setText(String.valueOf(seaFarmerPhoneList.get(0).Mu));
                    }
                } else{
                    ShowDialog.showToast(AddDnhDaActivity.this,result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Replaces the shared dialog's cancel listener so cancelling it stops this lookup.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getFarmerList.cancel(true);
                    }
                });
                progressDialog.setMsg("获取农户列表中...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the contacts picker; its reply comes back through onActivityResult with
            // request code 1002.
            if(v==ll_txl){
                Intent intent=new Intent(AddDnhDaActivity.this,TxlActivity.class);
                startActivityForResult(intent,1002);
            }
            if(v==btn_sure){
                // Checks run in order and stop at the first failure, each shown as a toast: empty
                // phone, a phone rejected by CommonClass.isMobileNO, then empty name, empty
                // village, empty acreage, and acreage format.
                if(TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
                    ShowDialog.showToast(AddDnhDaActivity.this,"请输入手机号！");
                }else if(!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))){
                    ShowDialog.showToast(AddDnhDaActivity.this,"请输入正确格式的手机号！");
                }else if(TextUtils.isEmpty(CommonClass.getEditText(et_name))){
                    ShowDialog.showToast(AddDnhDaActivity.this,"请输入姓名！");
                }else if(TextUtils.isEmpty(CommonClass.getEditText(et_cz))){
                    ShowDialog.showToast(AddDnhDaActivity.this,"请输入村庄！");
                }else if(TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
                    ShowDialog.showToast(AddDnhDaActivity.this,"请输入亩数！");
                }else if(!CommonClass.getEditText(et_ms).matches("\\d{1,9}")){
                    ShowDialog.showToast(AddDnhDaActivity.this,"请输入正确的亩数！");
                }else if(Integer.parseInt(CommonClass.getEditText(et_ms))>10000){
                    new AlertDialog.Builder(AddDnhDaActivity.this).setMessage("请核对新增农户的亩数").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            initData();
                        }
                    })
                            .setPositiveButton("亩数错误", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    et_ms.setText("");
                                    et_ms.setHint("种地亩数");
                                }
                            })
                            .create().show();
                }else {
                    initData();
                }
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to request 1002 fills the form; setting the phone field fires the
        // TextWatcher, so an 11-character number starts a lookup.
        if(resultCode==RESULT_OK){
            if(requestCode==1002){//农户通讯录
                et_name.setText(data.getStringExtra("name"));
                et_phone.setText(data.getStringExtra("number"));
            }
        }
    }
}
