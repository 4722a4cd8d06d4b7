/*
 * Screen for registering where goods flow to a retailer. The user first picks a retailer through
 * SearchLssActivity (request 101), then adds logistics codes by typing them or by scanning
 * (request 102). After each change the whole code list goes to a check service, and the reply
 * replaces the adapter's rows. The adapter is the one store of codes that counting, payload
 * building and saving read from. Saving posts to one of two endpoints chosen by the radio buttons,
 * or writes the JSON payload to a local table when there is no network.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Check_WLM_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.db.TestDBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyListView;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

//流向记录界面
public class LxjlActivity extends BaseActivity implements View.OnClickListener {

    private EditText edi_time, edi_lss, edi_code, edi_bz;// 扫码时间、零售商、物流码、备注
    private RadioGroup rad_group;
    private RadioButton rad_fh, rad_th;//返货单、退货
    private TextView tv_codenum;// 列表中物流码个数
    private ImageView img_code;
    private Button btn_save, btn_add;//保存、添加

    private ZdyListView listview;// 物流码列表
    /**
     * Rows come only from check-service replies or from deletions, so every row shown has been
     * through the server check for the current radio choice.
     */
    private AAComAdapter<FC_Check_WLM_Sub> adapter;//适配器
    /**
     * Set only in onActivityResult for request 101; while xzLssId is empty, scanning, adding and
     * saving all stop with a toast. xzLssWangDianID is also sent to the check service, and its
     * value "0" turns on the remark rule at save time.
     */
    private String xzLssId,xzlssDp,xzLssWangDianID;// 选中零售商ID，选中零售商名称，销售网点ID
    /**
     * Backs the local table "wtjwlmtable", which receives the payload when the device is offline
     * or the server rejects the save for a reason other than invalid codes.
     */
    private TestDBHelper testDBHelper;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lxjl);
        // The right-hand title text opens the history screen.
        TextView te = getTe(R.id.title_text), te1 = getTe(R.id.title_you);
        te.setText("流向登记");
        te1.setText("历史");
        te1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setInt(LxcxLsCxActivity.class);
            }
        });
        testDBHelper = new TestDBHelper(this);
        initView();
    }

    // 初始化界面
    private void initView() {
        rad_group = (RadioGroup) findViewById(R.id.rad_group);
        rad_fh = (RadioButton) findViewById(R.id.rad_fh);
        rad_th = (RadioButton) findViewById(R.id.rad_th);

        edi_time = (EditText) findViewById(R.id.edi_time);
        edi_lss = (EditText) findViewById(R.id.edi_lss);
        edi_code = (EditText) findViewById(R.id.edi_code);
        img_code = (ImageView) findViewById(R.id.img_code);
        btn_add = (Button) findViewById(R.id.btn_add);
        edi_bz = (EditText) findViewById(R.id.edi_bz);

        tv_codenum = (TextView) findViewById(R.id.tv_codenum);
        listview = (ZdyListView) findViewById(R.id.listview);
        btn_save = (Button) findViewById(R.id.btn_save);

        adapter = new AAComAdapter<FC_Check_WLM_Sub>(myActivity,
                R.layout.activity_lxjl_item) {
            public void convert(final AAViewHolder holder,
                                FC_Check_WLM_Sub item) {
                // Info and type are appended only when non-empty; e.g. WLM "A1", type "B", no info
                // gives "物流码:A1 (B类)".
                String s_info = TextUtils.isEmpty(item.Info) ? "" : "\n"
                        + item.Info;
                String otype = TextUtils.isEmpty(item.WLMType) ? "" : "("
                        + item.WLMType + "类)";
                holder.setText(R.id.tv_code,
                        String.format("物流码:%1$s %2$s%3$s", item.WLM, otype,
                                s_info));
                // 当物流码为C类或其信息中包含“淡储”的，采用红色字体显示
                if ("C".equals(item.WLMType) || s_info.contains("淡储")
                        || item.WLM.contains("淡储")) {
                    holder.getTV(R.id.tv_code).setTextColor(Color.RED);
                } else {
                    holder.getTV(R.id.tv_code).setTextColor(
                            getResources().getColor(R.color.qian_color));
                }
                // The position is read from the holder at click time, not at bind time.
                holder.getImage(R.id.img_del).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                showDelDialog(holder.getPosition());// 删除物流码
                            }
                        });
            }
        };
        listview.setAdapter(adapter);
        edi_lss.setOnClickListener(this);
        img_code.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        // Switching between the two radios changes the save button and the check endpoint, so the
        // codes already in the list are checked again under the new type.
        rad_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rabtn = (RadioButton) findViewById(group
                        .getCheckedRadioButtonId());
                // The button copies the radio's text, so it reads the same label as the chosen
                // option.
                btn_save.setText(rabtn.getText().toString());
                if (rabtn == rad_fh) {
                    btn_save.setBackgroundResource(R.drawable.button_login_background);//绿色按钮
                } else if (rabtn == rad_th) {
                    btn_save.setBackgroundResource(R.drawable.button_red_background);//红色按钮
                }
                setCheckCode(getListWLM());//有变化的，需校验列表中的物流码
            }
        });
        // The scan time is fixed when the screen opens and refreshed only after a successful save.
        edi_time.setText(CommonClass.getTime());
        // This fires the listener above; with an empty list setCheckCode only refreshes the count,
        // so no request is sent.
        rad_fh.setChecked(true);// 默认返货流向
        setCodeNum();
    }

    @Override
    public void onClick(View v) {
        if (v == edi_lss) {
            Intent it = new Intent(this, SearchLssActivity.class);
            it.putExtra("tag", "流向记录");
            // The chosen retailer comes back through onActivityResult with request code 101.
            startActivityForResult(it, 101);
        }
        //******************扫码调用*******************
        if (v == img_code) {
            if (TextUtils.isEmpty(getViewText(edi_lss))
                    || TextUtils.isEmpty(xzLssId)) {
                ShowDialog.showToast(myActivity, "请选择零售商！");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(myActivity, MipcaActivityCapture.class);
            intent.putExtra("type", "流向登记");
            // The current codes go to the scanner as JSON so it can skip duplicates; its result
            // returns under request 102.
            intent.putExtra("list", GsonUtil.GsonString(getListWLM()));// 传入物流列表去重
            startActivityForResult(intent, 102);
        }
        //****************添加物流码********************
        if (v == btn_add) {
            if (TextUtils.isEmpty(getViewText(edi_lss))
                    || TextUtils.isEmpty(xzLssId)) {
                ShowDialog.showToast(myActivity, "请选择零售商！");
                return;
            }
            // The code is uppercased before the format check and the duplicate test, so "ab" and
            // "AB" count as the same code.
            String code = getViewText(edi_code).toUpperCase();
            if (!CommonClass.getQRCodeMatches(myActivity, code, true))
                return;
            if (getListWLM().contains(code)) {
                ShowDialog.showToast(myActivity, "物流码已存在，请勿重复添加！");
                return;
            }
            // The code is not placed in the adapter directly; the extended list is sent for
            // checking, and only the reply adds it. If the check fails, onError just refreshes the
            // count and the new code is not shown.
            List<String> list = getListWLM();
            list.add(code);
            setCheckCode(list);// 添加重新检测
        }
        //****************保存********************
        if (v == btn_save) {
            if (TextUtils.isEmpty(getViewText(edi_lss))
                    || TextUtils.isEmpty(xzLssId)) {
                ShowDialog.showToast(myActivity, "请选择零售商！");
                return;
            }
            if (adapter.getCount() == 0) {
                ShowDialog.showToast(myActivity, "请添加物流码！");
                return;
            }
            // A remark is required only for outlet ID "0" with the shop name 大农户 or 农民会; other
            // retailers may save with an empty remark.
            if ("0".equals(xzLssWangDianID)
                    && TextUtils.isEmpty(getViewText(edi_bz))
                    && "大农户".equals(xzlssDp)) {
                ShowDialog.showToast(myActivity, "请在备注中输入大农户的姓名和电话");
                return;
            }
            if ("0".equals(xzLssWangDianID)
                    && TextUtils.isEmpty(getViewText(edi_bz))
                    && "农民会".equals(xzlssDp)) {
                ShowDialog.showToast(myActivity, "请在备注中填写农民会的日期和人数");
                return;
            }
            // Any row the server marked IsCanSubmit "0" blocks the whole save until that row is
            // deleted.
            for (int i = 0; i < adapter.getCount(); i++) {
                if ("0".equals(adapter.getItem(i).IsCanSubmit)) {
                    ShowDialog.showToast(myActivity,
                            "列表中存在无需处理的正常物流码，请删除后重新提交!");
                    return;
                }
            }
            // Offline saves go to the local table; online saves post to the server.
            if (!CommonClass.NetWorkStatus(myActivity)) {
                setSaveDB();//无网络时 保存在本地数据库中
            } else {
                setSave();
            }
        }
    }

    /**
     * The confirmation dialog runs before anything is removed; the position chosen here is the one
     * deleted on "确定".
     */
    private void showDelDialog(int position) {
        final MyAlertDialog md = new MyAlertDialog(myActivity);
        md.setTitle("删除物流码");
        md.setMessage("确定要删除" + adapter.getItem(position).WLM + "吗？");
        md.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                md.dismiss();
                // A deletion is not re-checked with the server; only the count label is updated.
                adapter.removeData(position);
                setCodeNum();
            }
        });
        md.setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.show();
    }

    private void setCodeNum() {
        // The count is wrapped in coloured HTML by getColorHtmlText and rendered through
        // Html.fromHtml.
        String otext = String.format(
                "已录入 (%1$s)件",
                CommonClass.getColorHtmlText(myActivity, R.color.red_color,
                        String.valueOf(adapter.getCount())));
        tv_codenum.setText(Html.fromHtml(otext));
    }

    /**
     * Builds the save payload from the form and the adapter. LX_Number is the row count as a
     * string, and each sub-record carries only the WLM, so other check-result fields are not sent.
     */
    private LX_Info_Main getInfo() {
        LX_Info_Main info = new LX_Info_Main();
        info.LX_ScanTime = getViewText(edi_time);
        info.LX_TargetID = xzLssId;
        info.LX_Target = getViewText(edi_lss);
        info.LX_ScanUser = CommonMethod_Share.getWangDianOperatorName(myActivity);
        info.Remark = getViewText(edi_bz);
        info.LX_Number = String.valueOf(adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            LX_Info_Sub sub = new LX_Info_Sub();
            sub.WLM = adapter.getItem(i).WLM;
            info.lstSubInfo.add(sub);
        }
        return info;
    }

    //**********************保存数据**************************
    private void setSave() {
        // The checked radio picks the endpoint: the first path for 返货, the _TH path for 退货.
        String URL = rad_fh.isChecked() ? "WLGZ/WLGZ.asmx/SaveLXInfo_ByWangDian"
                : "WLGZ/WLGZ.asmx/SaveLXInfo_TH_ByWangDian";
        MessageRequest request = new MessageRequest(URL);
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("UserID", CommonMethod_Share.getUserId(this));
        request.add("jsonInfo", GsonUtil.GsonString(getInfo()));
        // Kept in a field so the loading dialog's cancel listener can reach the running task.
        saveLxInfo = new SaveLxInfo();
        saveLxInfo.execute(request);
    }

    SaveLxInfo saveLxInfo;

    class SaveLxInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new LoadingDialog(myActivity);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels the task, and a cancelled AsyncTask runs
                        // onCancelled instead of onPostExecute, so none of the result handling
                        // below runs.
                        saveLxInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("数据上传中...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], LxjlActivity.this);
            } catch (Exception ex) {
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
                if (result == null)
                    ShowDialog.showAlert(LxjlActivity.this, "访问超时，请重试！");
                else if (result.success.equals("true")) {
                    // On success the retailer text, remark and codes are cleared, but xzLssId and
                    // the other selection fields keep their values. The empty retailer text still
                    // blocks the next scan, add or save until a retailer is picked again.
                    setResult(RESULT_OK);
                    ShowDialog.showToast(myActivity, "操作成功");
                    edi_lss.setText("");
                    edi_bz.setText("");
                    adapter.clearData();
                    edi_time.setText(CommonClass.getTime());// 重新获取时间
                    setCodeNum();
                } else {
                    // A message about invalid codes is shown as an alert and the list is kept so
                    // the user can fix it. Any other failure shows a toast, stores the payload
                    // locally and leaves the screen with RESULT_OK.
                    if (result.message.contains("无效物流码"))
                        ShowDialog.showAlert(LxjlActivity.this, result.message);
                    else {
                        ShowDialog.showToast(LxjlActivity.this, result.message);
                        String uuid = UUID.randomUUID().toString();
                        // Each stored row holds the user ID, a fresh random UUID and the JSON of
                        // getInfo().
                        testDBHelper.insert("wtjwlmtable", new String[]{"Userid", "Uuid", "Wlm"}, new String[]{CommonMethod_Share.getUserId(LxjlActivity.this), uuid, GsonUtil.GsonString(getInfo())});
                        setResult(RESULT_OK);
                        goback(btn_save);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //**************************本地保存数据****************************
    private void setSaveDB() {
        // The insert runs on this thread's Handler after 2000 ms. getInfo() is called at that
        // moment, so it reads whatever the adapter holds then, and no message is shown to the
        // user.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String uuid = UUID.randomUUID().toString();
                testDBHelper.insert("wtjwlmtable", new String[]{"Userid", "Uuid", "Wlm"}, new String[]{CommonMethod_Share.getUserId(LxjlActivity.this), uuid, GsonUtil.GsonString(getInfo())});
            }
        }, 2000);
    }

    /**
     * Returns a new list of codes in adapter order each time, so callers such as the add button
     * can append to it without changing the adapter.
     */
    private List<String> getListWLM() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(adapter.getItem(i).WLM);
        }
        return list;
    }

    /**
     * With an empty list no request is made and only the count is refreshed; for example,
     * switching radios before any code is added.
     */
    private void setCheckCode(List<String> list) {
        if (list.size() == 0) {
            setCodeNum();
            return;
        }
        String URL = rad_fh.isChecked() ? "WLGZ/WLGZ.asmx/CheckWLM"
                : "WLGZ/WLGZ.asmx/CheckWLM_TH";
        MessageRequest request = new MessageRequest(URL);
        request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        // AppType is always "WD" for this screen.
        request.add("AppType", "WD");
        request.add("UserID", CommonMethod_Share.getUserId(myActivity));
        request.add("WangDianID", xzLssWangDianID);
        request.add("RetailerID", xzLssId);
        // The full list is sent, not just the new code, so the server checks every code together
        // for this retailer and type.
        request.add("jsonInfo", GsonUtil.GsonString(list));
        new MyAsyncTask(myActivity, true) {
            protected void onSuccess(String result) {
                List<FC_Check_WLM_Sub> listSub = GsonUtil.GsonToList(result,
                        FC_Check_WLM_Sub.class);
                // The server's list becomes the adapter's rows, so what is displayed is exactly
                // what the check returned.
                adapter.resetData(listSub);
                setCodeNum();
            }

            protected void onError() {
                setCodeNum();
            }
        }.execute(request);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // These three extras drive the retailer checks in onClick and the fields sent with
                // each check request.
                xzLssId = data.getStringExtra("xzlssId");
                xzlssDp = data.getStringExtra("xzlssDp");
                xzLssWangDianID = data.getStringExtra("xzLssWangDianID");
                edi_lss.setText(xzlssDp);
                // A newly chosen retailer triggers a re-check of the existing codes.
                setCheckCode(getListWLM());
            } else if (requestCode == 102) {
                Bundle bundle = data.getExtras();
                // The scanner returns a JSON array of codes under "result"; this decoded list is
                // sent to the check as is, and the reply replaces the rows.
                String scanResult = bundle.getString("result");
                List<String> listWLM = GsonUtil.GsonToList(scanResult,
                        String.class);
                setCheckCode(listWLM);
            }
        }
    }
}
