/*
 * Shows one farmer record, loaded by the ID passed in the launching intent, and links to edit,
 * dial, SMS, call-log and purchase-log screens. onCreate reads the "farmerID" and "lssID" extras,
 * binds views, then initData builds a request and runs a GetFarmerInfo AsyncTask. Its
 * onPostExecute parses the JSON message into Farmer_FarmerRecords, keeps the editable fields in
 * member strings and fills the views. The shared click listener reads those stored fields, and a
 * RESULT_OK return from the edit screen (request 1001) repeats the load.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerCallLog;
import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerRecords;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DnhDaXqActivity extends BaseActivity {

    private TextView tv_right, title;
    private RelativeLayout maintitle;
    private TextView tv_ms, tv_phone, tv_cz, tv_lastthtime, tv_ljgm, tv_lastgmtime, tv_jf, tv_lastgml, tv_msgcontent, tv_lastmsgtime, tv_remark;
    private ImageView iv_ddh, iv_sendmsg;
    private RelativeLayout rl_thjl, rl_ljgm;

    /**
     * Hold the values from the last successful load; until one arrives they stay empty and hyMs
     * stays 0, so opening the edit screen early passes those defaults.
     */
    private String hyPhone = "", hyName = "", hyCz = "", farmerID = "", lssID = "";
    private int hyMs = 0;
    private LoadingDialog progressDialog;
    /**
     * Kept as a field so the loading dialog's cancel listener can reach the task that is currently
     * running.
     */
    GetFarmerInfo getFarmerInfo;
    /**
     * Cleared and refilled on each successful load, then sent as JSON to the call-log screen.
     */
    private List<Farmer_FarmerCallLog> thjlList = new ArrayList<>();
    Gson gson;
    private String remark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnh_da_xq);

        Intent intent = getIntent();
        farmerID = intent.getStringExtra("farmerID");
        lssID = intent.getStringExtra("lssID");
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        tv_right.setText("修改");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // onClick is a field initializer, so it already exists when onCreate runs and can be
        // attached here.
        tv_right.setOnClickListener(onClick);

        // initVariable must come before initData because the task's callbacks use progressDialog
        // and gson, and initView must too so the views exist when results arrive.
        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        tv_phone = getTe(R.id.tv_dnhxq_phone);
        tv_cz = getTe(R.id.tv_dnhxq_cz);
        tv_ms = getTe(R.id.tv_dnhxq_ms);
        tv_lastthtime = getTe(R.id.tv_dnhxq_lastthtime);
        tv_lastmsgtime = getTe(R.id.tv_dnhxq_lastmsgtime);
        tv_msgcontent = getTe(R.id.tv_dnhxq_msgcontent);
        tv_ljgm = getTe(R.id.tv_dnhxq_ljpaysl);
        tv_lastgmtime = getTe(R.id.tv_dnhxq_lastpaytime);
        tv_lastgml = getTe(R.id.tv_dnhxq_lastpaysl);
        tv_jf = getTe(R.id.tv_dnhxq_jf);
        iv_ddh = getImgview(R.id.iv_dnhxq_phone);
        iv_sendmsg = getImgview(R.id.iv_dnhxq_msg);
        rl_thjl = getRela(R.id.rl_dnhxq_thjlxq);
        rl_ljgm = getRela(R.id.rl_dnhxq_ljgm);
        tv_remark = getTe(R.id.tv_dnhxq_remark);

        iv_ddh.setOnClickListener(onClick);
        iv_sendmsg.setOnClickListener(onClick);
        rl_ljgm.setOnClickListener(onClick);
        rl_thjl.setOnClickListener(onClick);
    }

    private void initData() {
        // Request fields: the record ID from the intent, a fixed AppType of "WD", and the user ID
        // read through CommonMethod_Share.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerInfo");
        request.add("FarmerID", farmerID);
        request.add("AppType", "WD");
        request.add("UserId", CommonMethod_Share.getUserId(this));
        // A new task is built for every load because an AsyncTask instance can be executed only
        // once.
        getFarmerInfo = new GetFarmerInfo();
        getFarmerInfo.execute(request);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Separate if checks rather than else-if; each view is a distinct object, so a click
            // matches only one branch.
            if (v == tv_right) {
                Intent intent = new Intent(DnhDaXqActivity.this, XgDnhActivity.class);
                intent.putExtra("hyName", hyName);
                intent.putExtra("hyPhone", hyPhone);
                intent.putExtra("hyCz", hyCz);
                intent.putExtra("hyMs", hyMs);
                intent.putExtra("hyID", farmerID);
                intent.putExtra("lssID", lssID);
                intent.putExtra("remark", remark);
                startActivityForResult(intent, 1001);
            }
            if (v == iv_ddh) {
                // tv_phone is filled from hyPhone in onPostExecute, so an empty label means there
                // is no number to use.
                if (!TextUtils.isEmpty(tv_phone.getText().toString())) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    Uri uri = Uri.parse("tel:" + hyPhone);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                } else {
                    ShowDialog.showToast(DnhDaXqActivity.this, "该会员的手机为空！");
                }
            }
            if (v == iv_sendmsg) {
                if (!TextUtils.isEmpty(tv_phone.getText().toString())) {
                    // An smsto: URI with ACTION_VIEW opens a message composer addressed to that
                    // number.
                    Uri uri = Uri.parse("smsto:" + tv_phone.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    ShowDialog.showToast(DnhDaXqActivity.this, "该会员的手机为空！");
                }
            }
            if (v == rl_thjl) {//会员通话记录详情
                Intent intent = new Intent(DnhDaXqActivity.this, ThRecordActivity.class);
                // The list is passed as a JSON string, so the receiving screen gets a snapshot of
                // the last load.
                intent.putExtra("thjlxq", GsonUtil.GsonString(thjlList));
                startActivity(intent);
            }
            if (v == rl_ljgm) {//累计购买记录详情
                Intent intent = new Intent(DnhDaXqActivity.this, LookDjjlRcdjXqActivity.class);
                intent.putExtra("farmerID", farmerID);
                // Request code 1111 has no branch in onActivityResult, so returning from this
                // screen does not reload.
                startActivityForResult(intent, 1111);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the edit screen reloads; cancelling the edit keeps the
        // current data.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            //修改成功
            initData();
        }
    }

    class GetFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // Any exception is swallowed and leaves result null, which onPostExecute reports as a
            // timeout whatever the real cause.
            MessageResponse result = null;
            try {
                result = MyHttpReq.GetReturnMsg(params[0], DnhDaXqActivity.this);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // Dismissed before any check so the dialog closes on success, failure and null
                // alike.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(DnhDaXqActivity.this, "访问超时，请重试！");
                    return;
                } else {
                    // success is compared as the string "true"; any other value shows the server's
                    // message as a toast.
                    if (result.success.equals("true")) {
                        // Cleared first so a reload after an edit does not append the same call
                        // log entries twice.
                        thjlList.clear();
                        Farmer_FarmerRecords farmerRecords = gson.fromJson(result.message, Farmer_FarmerRecords.class);
                        hyName = farmerRecords.RealName;
                        hyPhone = farmerRecords.Mobile;
                        hyCz = farmerRecords.Village;
                        hyMs = farmerRecords.Mu;
                        remark = farmerRecords.Remark;
                        tv_phone.setText(hyPhone);
                        title.setText(hyName);
                        tv_cz.setText(hyCz);
                        // The area gets the 亩 unit suffix, e.g. Mu 12 is shown as "12亩".
                        tv_ms.setText(hyMs + "亩");
                        // The remark line is hidden when the remark is empty or null, so the
                        // layout has no blank label.
                        if (TextUtils.isEmpty(remark)) {
                            tv_remark.setVisibility(View.GONE);
                        } else {
                            tv_remark.setVisibility(View.VISIBLE);
                            tv_remark.setText("备注：\n" + remark);
                        }

                        thjlList.addAll(farmerRecords.lstCallLog);
                        // The entry at index 0 is the one whose CallTime is shown as the last
                        // call.
                        if (farmerRecords.lstCallLog.size() == 0) {
                            tv_lastthtime.setText("暂无通话记录");
                        } else {
                            tv_lastthtime.setText("最后一次通话时间：" + farmerRecords.lstCallLog.get(0).CallTime);
                        }

                        // An empty or null SendTime stands for no SMS, and both SMS views then
                        // show placeholder text.
                        if (!TextUtils.isEmpty(farmerRecords.LastSmsInfo.SendTime)) {
                            tv_lastmsgtime.setText("(最后一次短信时间：" + farmerRecords.LastSmsInfo.SendTime + ")");
                            tv_msgcontent.setText(farmerRecords.LastSmsInfo.SmsContent);
                        } else {
                            tv_lastmsgtime.setText("(暂无短信记录)");
                            tv_msgcontent.setText("暂无短信内容详情");
                        }
                        tv_ljgm.setText(farmerRecords.BuyCountAll + "包");

                        //本次购买数量和购买时间
                        if (farmerRecords.lstBuyLog.size() == 0) {
                            // With no purchase entries the count shows "0" and the time a
                            // placeholder.
                            tv_lastgml.setText(String.valueOf(0));
                            tv_lastgmtime.setText("暂无购买时间");
                        } else {
                            // Count and unit are joined without a space, e.g. a BuyCount of 3 with
                            // unit 包 gives "3包".
                            tv_lastgml.setText(farmerRecords.lstBuyLog.get(0).BuyCount + farmerRecords.lstBuyLog.get(0).ProductUnit);
                            tv_lastgmtime.setText(farmerRecords.lstBuyLog.get(0).AddTime);
                        }

                        tv_jf.setText(farmerRecords.Score + "分");

                    } else {
                        ShowDialog.showToast(DnhDaXqActivity.this, result.message);
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or filling views, such as a null list in the response,
                // lands here, and views set before it keep their new values.
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the running task, so onCancelled runs instead of
                // onPostExecute and the views stay unchanged.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getFarmerInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取农户信息...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Nothing beyond the default; the dialog was already closed by its own cancel.
            super.onCancelled();
        }
    }
}
