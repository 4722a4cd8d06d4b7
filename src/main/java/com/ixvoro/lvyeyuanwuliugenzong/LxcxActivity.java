/*
 * Looks up a logistics code that the user types or scans and shows its details. Both the query
 * button and the scanner result go through setCode. setCode records the code through DBHelper,
 * checks its format with CommonClass.getQRCodeMatches and, if it passes, calls initResearch, which
 * posts the code and the user id to the GetLXInfo endpoint on a ReseachWlm AsyncTask. That task's
 * onPostExecute parses the JSON reply and fills tv_wlm and the detail list. Typing in the input
 * field only refilters the stored codes shown in zlv.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoro.lvyeyuanwuliugenzong.adapter.Lxcx_wlm_Adapter;
import com.ixvoro.lvyeyuanwuliugenzong.bean.Lxcx_wlm_info_bean;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.db.DBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyEditText;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyListView;
import com.google.gson.Gson;
import com.mining.app.zxing.view.MipcaActivityCapture;

public class LxcxActivity extends BaseActivity {
    private TextView title;
    private TextView title_right;
    private RelativeLayout maintitle;
    private TextView tv_code;
    private ZdyEditText et_srwlm;
    private Button btn_cx;
    private TextView tv_qcssls;
    private TextView tv_ssls;
    private ZdyListView zlv;
    private ScrollView sv_ssls;
    private ScrollView sv_all;

    private Lxcx_wlm_Adapter lxcx_wlm_adapter;

    Gson gson;

    private LoadingDialog progressDialog;

    private TextView tv_wlm;
    private ZdyListView zlv_wlm_info;


    /**
     * One listener serves four views and picks the branch by comparing the clicked view with the
     * fields, so it only works after initView has assigned them.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tv_code == v) {
                Intent intent = new Intent();
                intent.setClass(LxcxActivity.this, MipcaActivityCapture.class);
                // Request code 101 is the value onActivityResult checks, so the scanned text
                // reaches setCode.
                startActivityForResult(intent, 101);
            }
            if (v == tv_qcssls) {
                sv_ssls.setVisibility(View.GONE);
                // After deleting the stored codes, the list is queried again with an empty filter
                // so zlv is refreshed to reflect the cleared table.
                DBHelper.deleteData(LxcxActivity.this);
                BaseAdapter baseAdapter = DBHelper.queryData("", LxcxActivity.this);
                zlv.setAdapter(baseAdapter);
            }
            if (v == btn_cx) {
                // The input is upper-cased before lookup and storage, so "abc123" is queried and
                // saved as "ABC123"; scanned results reach setCode without this conversion.
                String code = et_srwlm.getText().toString().toUpperCase();
                setCode(code);
            }
            if (v == et_srwlm) {
                BaseAdapter baseAdapter = DBHelper.queryAllData(LxcxActivity.this);
                zlv.setAdapter(baseAdapter);
                sv_all.setVisibility(View.GONE);
                if(DBHelper.getCount("", LxcxActivity.this)==0){
                    sv_ssls.setVisibility(View.GONE);
                }else{
                    sv_ssls.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lxcx);

        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        title.setText("物流码检测");
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        // initVariable must run first because the listeners set up in initView use gson and
        // progressDialog once a query starts.
        initVariable();
        initView();
    }


    private void initVariable() {

        gson = new Gson();

        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        tv_code = (TextView) findViewById(R.id.tv_code);
        et_srwlm = (ZdyEditText) findViewById(R.id.et_lxcx);
        btn_cx = getBtn(R.id.btn_lxcx);
        tv_qcssls = getTe(R.id.tv_lxcx_clear);
        tv_ssls = getTe(R.id.tv_lxcx_ssls);
        zlv = (ZdyListView) findViewById(R.id.lv_lxcx_ssls);
        sv_ssls = getScr(R.id.sv_lxcx);

        tv_wlm = (TextView) findViewById(R.id.tv_lxcx_wlm);
        zlv_wlm_info = (ZdyListView) findViewById(R.id.lv_lxcx_info);
        sv_all = getScr(R.id.sv_lxcx_wlm);

        /**
         * 给文本输入框添加右侧图标,并且设置图标大小
         */
        Drawable drawable = getResources().getDrawable(R.drawable.saoyisao);
        final int scannerSize = 110;
        // setCompoundDrawables draws a drawable using its own bounds, so without this 110×110
        // pixel box the icon would have zero size and stay invisible.
        drawable.setBounds(0, 0, scannerSize, scannerSize);
        // The icon goes in the right-hand slot, matching the onDrawableRightClick callback
        // registered below.
        et_srwlm.setCompoundDrawables(null, null, drawable, null);

        lxcx_wlm_adapter = new Lxcx_wlm_Adapter(this);
        zlv_wlm_info.setAdapter(lxcx_wlm_adapter);

        et_srwlm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit and filters the stored codes with the raw text, not
                // upper-cased, then hides both panels before deciding what to show.
                String result = et_srwlm.getText().toString();
                BaseAdapter baseAdapter = DBHelper.queryData(result, LxcxActivity.this);
                zlv.setAdapter(baseAdapter);

                sv_ssls.setVisibility(View.GONE);
                sv_all.setVisibility(View.GONE);


                //当前输入框的内容为空时,隐藏搜索记录
                if (s.toString().trim().length() == 0) {
                    sv_ssls.setVisibility(View.GONE);
                } else {
                    // The match count drives the label and the clear link, e.g. 3 matches gives
                    // "3个相似搜索结果" with the link visible, while 0 hides the link.
                    long a = DBHelper.getCount(result, LxcxActivity.this);
                    String count=a+"个相似搜索结果";
                    sv_ssls.setVisibility(View.GONE);
                    if (a == 0) {
                        tv_qcssls.setVisibility(View.GONE);
                    } else {
                        tv_qcssls.setVisibility(View.VISIBLE);
                    }
                    tv_ssls.setText(count);
                }
            }
        });
        et_srwlm.setOnDrawableClickListener(new ZdyEditText.OnDrawableListener() {
            @Override
            public void onDrawableRightClick(final View view) {
                Intent intent = new Intent();
                intent.setClass(LxcxActivity.this, MipcaActivityCapture.class);
                startActivityForResult(intent, 101);
            }

            @Override
            public void onDrawableLeftClick(final View view) {

            }
        });
        zlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is read from android.R.id.text1, so the adapters DBHelper returns must
                // use a row layout that has that id.
                String code = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                // Setting the text fires afterTextChanged again, which refilters the list; it does
                // not start a server query.
                et_srwlm.setText(code);
                Toast.makeText(LxcxActivity.this, code, Toast.LENGTH_SHORT).show();
            }
        });


        tv_qcssls.setOnClickListener(onClick);
        btn_cx.setOnClickListener(onClick);
        et_srwlm.setOnClickListener(onClick);
        tv_code.setOnClickListener(onClick);
    }

    /**
     * Flow: empty input only shows a toast. Otherwise the list is refreshed and the code is
     * stored, even if its format later fails. The detail panel is shown and then hidden again when
     * getQRCodeMatches rejects the code. Only accepted codes reach initResearch.
     */
    private void setCode(String code) {
        if (!TextUtils.isEmpty(code)) {

            BaseAdapter baseAdapter = DBHelper.queryData(code, LxcxActivity.this);
            zlv.setAdapter(baseAdapter);
            DBHelper.insertData(code,LxcxActivity.this);
            sv_ssls.setVisibility(View.GONE);
            sv_all.setVisibility(View.VISIBLE);
            if (!CommonClass.getQRCodeMatches(myActivity, code, true)) {
                sv_all.setVisibility(View.GONE);
            } else{
                //物流码格式正确时查询其详细信息
                initResearch(code);
            }
        } else {
            ShowDialog.showToast(LxcxActivity.this, "查询内容不能为空！");
        }
    }

    /**
     * 查询某个物流码的逻辑方式
     */
    protected void initResearch(String WLM) {
        // The request carries the code under "WLM" and the current user id under "UserId".
        MessageRequest msgReq = new MessageRequest("WLGZ/WLGZ.asmx/GetLXInfo");
        msgReq.add("WLM", WLM);
        msgReq.add("UserId", CommonMethod_Share.getUserId(this));
        // A new task is created for each query because an AsyncTask can execute only once; keeping
        // it in the field lets the dialog's cancel listener reach the task that is running.
        reseachWlm = new ReseachWlm();
        reseachWlm.execute(msgReq);
    }

    ReseachWlm reseachWlm;

    /**
     * 捕获二维码/条形码返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with request code 101 is handled; backing out of the scanner
        // leaves the screen unchanged. The extras are expected to hold the text under "result".
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                setCode(scanResult);
            }
        }
    }


    Lxcx_wlm_info_bean wlm_info;

    class ReseachWlm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... msgs) {
            MessageResponse msgResp;
            try {
                msgResp = MyHttpReq.GetReturnMsg(msgs[0], LxcxActivity.this);
            } catch (Exception e) {
                msgResp = null;
            }
            return msgResp;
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
                    ShowDialog.showAlert(LxcxActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the string "true", so any other value, including
                    // "True", takes the failure branch.
                    if (result.success.equals("true")) {
                        ShowDialog.showToast(LxcxActivity.this,"查询成功");
                        Lxcx_wlm_info_bean lxcx_wlm_info_bean = gson.fromJson(result.message, Lxcx_wlm_info_bean.class);// 先将json的序列化结果存到一个类中,根据所提供的json格式即可
                        tv_wlm.setText(String.format("物流码：%1$s（%2$s类）\n产品名称：%3$s\n当前位置：%4$s\n当前状态：%5$s",lxcx_wlm_info_bean.WLM
                        ,lxcx_wlm_info_bean.WLMType,lxcx_wlm_info_bean.ProductName,lxcx_wlm_info_bean.WLMTarget,lxcx_wlm_info_bean.WLMTypeInfo));
                        // The background colour follows WLMType: "A" green, "B" yellow, "C" red.
                        // Any other value keeps the colour from the previous lookup.
                        if("A".equals(lxcx_wlm_info_bean.WLMType)){
                            tv_wlm.setBackgroundColor(getResources().getColor(R.color.green));
                        }else if("B".equals(lxcx_wlm_info_bean.WLMType)){
                            tv_wlm.setBackgroundColor(getResources().getColor(R.color.yellow));
                        }else  if("C".equals(lxcx_wlm_info_bean.WLMType)){
                            tv_wlm.setBackgroundColor(Color.RED);
                        }
                        // The adapter is reset with the new rows and set on the list again so the
                        // list is redrawn with them.
                        lxcx_wlm_adapter.resetData(lxcx_wlm_info_bean.lstSub);
                        zlv_wlm_info.setAdapter(lxcx_wlm_adapter);

                        if(lxcx_wlm_info_bean!=null){
                            sv_all.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // On failure the server's message is shown as a toast and the detail panel
                        // is hidden.
                        ShowDialog.showToast(LxcxActivity.this, result.message);
                        sv_all.setVisibility(View.GONE);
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
                // Cancelling the loading dialog cancels the task through the reseachWlm field with
                // interruption allowed; a cancelled task gets onCancelled instead of
                // onPostExecute, so no result is displayed.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reseachWlm.cancel(true);
                    }
                });
                progressDialog.setMsg("正在查询...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
