/*
 * An Android screen for composing one SMS and sending it to a set of chosen retailers. onCreate
 * wires the views, then initData fetches the user's saved templates in the background (GetMyMb)
 * into myMbList and msgMbList; the save-template check uses msgMbList to reject duplicates.
 * Recipients come back from QfMsgXzlssActivity (request 1111) as a JSON list read from its static
 * staXzTxl, and template text comes back from XzmbActivity (request 1002). sendMsg posts the
 * preview text, which is the signature prefix plus the body, together with the selected retailer
 * IDs. All three AsyncTasks share one LoadingDialog, and each task sets its own cancel listener on
 * it in onPreExecute.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerRetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerSmsTpl_Retailer;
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
 * 发送短信
 *
 */
public class QfMsgActivity extends BaseActivity {
    /**
     * Set in onActivityResult from either returning screen. On 1002 it is also put into the edit
     * box; on 1111 it is only stored. It is still "" when initView runs in onCreate.
     */
    private String msgContent = "";// 传递过来的选择模板获取的短信内容

    private TextView tv_back, tv_lssname, tv_xzlss, tv_yl, tv_remark, tv_xzmb, tv_savemb;// 预览，备注信息
    private EditText et_content;
    private Button btn_send;
    /**
     * Filled only in onActivityResult case 1111. It is emptied by back, by opening the picker, and
     * at creation. btn_send treats an empty list as "no recipients".
     */
    private List<FarmerRetailerInfo> yxzLssList = new ArrayList<FarmerRetailerInfo>();//选中的零售商集合
    private List<String> yxzTxlNameList = new ArrayList<>();//  选中的零售商名集合
    /**
     * Rebuilt from yxzLssList on every send; it holds only the IDs that go into jsonInfo.
     */
    private List<String> lssIDList = new ArrayList<String>();//选中的零售商ID集合
    private List<String> msgMbList = new ArrayList<String>();//我的模板集合里的内容
    /**
     * myMbList holds the parsed template beans. msgMbList holds just their TplContent strings,
     * index for index, so contains() can match the edit text directly.
     */
    private List<T_FarmerSmsTpl_Retailer> myMbList = new ArrayList<T_FarmerSmsTpl_Retailer>();//我的模板集合
    private int nameLength = 0;
    private int phoneLength = 0;
    GetMyMb getMyMb;//获取我的短信模板
    SaveMsgMb saveMsgMb;// 保存短信模板
    /**
     * Both limits are set in initView by subtracting the signature length. With the 9-character
     * lyy this gives 70 − 9 = 61 and 140 − 9 = 131.
     */
    private int oneMsg = 0;//一条短信的字数
    private int twoMsg = 0;// 两条短信的字数
    /**
     * Prefix added to every preview and therefore to every sent SMS. afterTextChanged repeats the
     * same literal instead of reading this field, so both must be changed together.
     */
    private String lyy = "【示例信息服务社】";
    /**
     * Read from the launching intent and only passed on to the recipient picker; it stays null if
     * the caller sent no "tag" extra.
     */
    private String tag = "";//判断是哪里进入

    Gson gson;
    private LoadingDialog progressDialog;//加载提示框
    /**
     * Static, so it outlives this activity instance. It holds the JSON of the last confirmed
     * selection, copied from the picker's static field on result 1111.
     */
    public static String xzTxl = "";//选中的通讯录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qf_msg);
        tag = getIntent().getStringExtra("tag");
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_lssname = (TextView) findViewById(R.id.title_text);
        tv_xzlss = (TextView) findViewById(R.id.tv_sendmsh_right);
        // The lists are fields initialised at construction; clearing here keeps creation
        // consistent with the other entry points that reset the selection.
        yxzLssList.clear();
        yxzTxlNameList.clear();
        tv_back.setOnClickListener(onClick);
        tv_xzlss.setOnClickListener(onClick);
        tv_lssname.setText("");
        // Must run before initData, because GetMyMb.onPreExecute uses progressDialog and would hit
        // a null dialog otherwise.
        initVariable();
        initView();
        initData();
    }

    /**
     * 控件变量初始化
     */
    private void initVariable() {

        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }


    /**
     * 控件初始化事件
     */
    private void initView() {
        tv_yl = (TextView) findViewById(R.id.tv_qfmsg_yl);
        tv_remark = (TextView) findViewById(R.id.tv_qfmsg_remark);
        tv_xzmb = (TextView) findViewById(R.id.tv_qfmsg_xzmb);
        tv_savemb = (TextView) findViewById(R.id.tv_qfmsg_savemymb);
        et_content = (EditText) findViewById(R.id.et_qfmsg_writemsg);
        btn_send = (Button) findViewById(R.id.btn_qfmsg_send);
        // The limits depend only on lyy, so they are computed once here, before the remark text
        // and the length filter use them.
        oneMsg = 70 - lyy.length();
        twoMsg = 140 - lyy.length();
        tv_yl.setText(lyy);
        // Counter text is built as HTML so the current length can be coloured red. At this point
        // the box is empty, so it reads 0.
        String strRemark = "注：短信内容建议在" + oneMsg + "个字以内，最多为" + twoMsg + "个字，当前"
                + CommonClass.getColorHtmlText(QfMsgActivity.this, R.color.red_color, String.valueOf(et_content.getText().length())) + "个字";
        tv_remark.setText(Html.fromHtml(strRemark));
        if (!TextUtils.isEmpty(msgContent)) {
            et_content.setText(msgContent);
            tv_yl.setText(lyy + msgContent);
        }
        // Caps typing at twoMsg characters (131 with the current prefix). EditText applies its
        // filters to setText as well, so longer template text from 1002 is cut to this length.
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(twoMsg)});
        tv_xzmb.setOnClickListener(onClick);
        tv_savemb.setOnClickListener(onClick);
        btn_send.setOnClickListener(onClick);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the setText in onActivityResult, so the preview
                // and counter stay in step with the box. The preview is the text that is actually
                // sent.
                tv_yl.setText("【示例信息服务社】" + et_content.getText());
                String strRemark = "注：短信内容建议在" + oneMsg + "个字以内，最多为" + twoMsg + "个字，当前"
                        + CommonClass.getColorHtmlText(QfMsgActivity.this,
                        R.color.red_color, String.valueOf(et_content.getText().length())) + "个字";
                tv_remark.setText(Html.fromHtml(strRemark));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetch even when the template page returns without RESULT_OK. initData clears both
        // template lists first, so the reload does not duplicate entries.
        if (requestCode == 1002) {
            initData();// 选择模板页可能删除了我的模板
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    msgContent = data.getStringExtra("msgContentMb");
                    et_content.setText(msgContent);
                    break;
                case 1111:
                    yxzLssList.clear();
                    yxzTxlNameList.clear();
                    msgContent = data.getStringExtra("msgContent");
                    // The selection is read from the picker's static field rather than from the
                    // result intent; only the message text comes through the intent.
                    xzTxl = QfMsgXzlssActivity.staXzTxl;
                    // "[]" is the empty JSON array, meaning nothing was chosen, so the recipient
                    // label is blanked.
                    if (!"[]".equals(xzTxl)) {
                        yxzLssList.addAll(GsonUtil.GsonToList(xzTxl, FarmerRetailerInfo.class));
                        String txlName = "";
                        for (int i = 0; i < yxzLssList.size(); i++) {
                            yxzTxlNameList.add(yxzLssList.get(i).Name);
                        }
                        // Up to three recipients are all named. For example, names A and B with
                        // Farmer_AllCount "3" and "5" give ",A,B". substring(1) drops the leading
                        // comma, and the label shows "A,B 零售商2个、大农户8人".
                        if (yxzTxlNameList.size() < 4) {
                            int farmerCount = 0;
                            for (int i = 0; i < yxzTxlNameList.size(); i++) {
                                txlName += "," + yxzTxlNameList.get(i);
                                // Farmer_AllCount is a string parsed with Integer.valueOf, so a
                                // non-numeric value throws NumberFormatException and leaves the
                                // label unchanged.
                                farmerCount += Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
                            }
                            tv_lssname.setText(txlName.substring(1) + " 零售商" + yxzTxlNameList.size() + "个、大农户" + farmerCount + "人");
                        } else {
                            // With four or more recipients, only the first four names are shown,
                            // followed by "...". The retailer and farmer totals still cover the
                            // whole list. With five recipients, for example, the label shows four
                            // names and "零售商5个".
                            for (int i = 0; i < 4; i++) {
                                txlName += "," + yxzTxlNameList.get(i);
                            }
                            int farmerCount = 0;
                            for (int i = 0; i < yxzLssList.size(); i++) {
                                farmerCount += Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
                            }
                            tv_lssname.setText(txlName.substring(1) + "... 零售商" + yxzTxlNameList.size() + "个、大农户" + farmerCount + "人");
                        }

                    } else {
                        tv_lssname.setText("");
                    }

                    break;
            }
        }
    }

    /**
     * 初始化数据集合
     */
    private void initData() {
        // Clearing first makes initData safe to call repeatedly. The task's onPostExecute only
        // appends.
        msgMbList.clear();
        myMbList.clear();
        MessageRequest messageRequest = new MessageRequest(
                "FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
        messageRequest.add("AppType", "WD");
        messageRequest.add("UserID", CommonMethod_Share.getUserId(this));
        getMyMb = new GetMyMb();
        getMyMb.execute(messageRequest);
    }

    /**
     * 点击事件
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaving drops the current selection and still reports RESULT_OK to the caller.
            if (v == tv_back) {
                yxzLssList.clear();
                yxzTxlNameList.clear();
                setResult(RESULT_OK);
                goback(null);
            }
            if (v == tv_xzlss) {
                // Both lists are refilled only when the picker returns RESULT_OK, which it does on
                // every exit (confirm, back).
                yxzLssList.clear();
                yxzTxlNameList.clear();
                // When no recipients are shown, the shared static selection is blanked as well
                // before the picker opens.
                if (TextUtils.isEmpty(tv_lssname.getText().toString())) {
                    xzTxl = "";
                }
                Intent intent = new Intent(QfMsgActivity.this,
                        QfMsgXzlssActivity.class);
                intent.putExtra("cxxz", "重新选择");
                // The current body is passed along, and the picker hands a message text back in
                // the "msgContent" extra on return.
                intent.putExtra("msgContent", CommonClass.getEditText(et_content));
                intent.putExtra("tag", tag);
                startActivityForResult(intent, 1111);

            }
            if (v == tv_savemb) {//保存模板
                if (!TextUtils.isEmpty(CommonClass.getEditText(et_content))) {
                    // msgMbList holds my templates, loaded when the screen opens, after each save and
                    // on return from the template page.
                    if (msgMbList.contains(CommonClass.getEditText(et_content))) {
                        ShowDialog.showToast(QfMsgActivity.this, "该模板已经存在了！");
                    } else {//保存
                        initSaveMyMb();
                    }
                } else {
                    ShowDialog.showToast(QfMsgActivity.this, "模板内容不能为空！");
                }
            }
            if (v == tv_xzmb) {//选择模板
                Intent intent = new Intent(QfMsgActivity.this, XzmbActivity.class);
                startActivityForResult(intent, 1002);
            }
            if (v == btn_send) {//发送短信
                // Recipients are checked before content, so with neither set the user sees only
                // the recipient prompt.
                if (yxzLssList.size() == 0) {
                    ShowDialog.showToast(QfMsgActivity.this, "请选择接收人！");
                } else if (TextUtils.isEmpty(CommonClass.getEditText(et_content))) {
                    ShowDialog.showToast(QfMsgActivity.this, "请输入短信内容！");
                } else {
                    sendMsg();
                }
            }
        }
    };

    /**
     * 发送短信
     */
    private void sendMsg() {
        lssIDList.clear();
        for (int i = 0; i < yxzLssList.size(); i++) {
            lssIDList.add(yxzLssList.get(i).ID);
        }
        MessageRequest messageRequest = new MessageRequest(
                "FarmerRecords/Farmer.asmx/SendMessage_WD");
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
        // Sends the preview text (signature plus body), not the raw edit box. The server therefore
        // receives the prefix as part of SmsContent.
        messageRequest.add("SmsContent", tv_yl.getText().toString());
        messageRequest.add("AppType", "WD");
        messageRequest.add("UserID", CommonMethod_Share.getUserId(this));
        messageRequest.add("WangDianID", CommonMethod_Share.getWangDianId(this));
        // Retailer IDs go to the server as a JSON array string.
        messageRequest.add("jsonInfo", GsonUtil.GsonString(lssIDList));
        // The field is assigned before execute because onPreExecute's cancel listener cancels
        // whatever sendMsg refers to.
        sendMsg = new SendMsg();
        sendMsg.execute(messageRequest);
    }

    /**
     * 获取我的模板（异步）
     */
    class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // Any exception is swallowed, and the task returns null. onPostExecute reports a null
            // result as a timeout alert.
            MessageResponse result = null;
            try {
                result = MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
                return result;
            } catch (Exception e) {
                return result;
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
                // Dismissed first so the loading dialog closes on every outcome, including the
                // null and failure branches.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
                } else {
                    // On success the message field carries the JSON template list. The beans are
                    // appended to myMbList, and their TplContent strings are appended to msgMbList
                    // in the same order.
                    if (result.success.equals("true")) {

                        myMbList.addAll(GsonUtil.GsonToList(
                                result.message, T_FarmerSmsTpl_Retailer.class));
                        for (int i = 0; i < myMbList.size(); i++) {
                            msgMbList.add(myMbList.get(i).TplContent);
                        }

                    } else {
                        ShowDialog.showToast(QfMsgActivity.this,
                                result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 执行前事件，可以用来做一些初始化的工作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // 设置进度窗体可以被用户取消
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // 当用户按返回键时取消提示框
                            public void onCancel(DialogInterface dialog) {
                                getMyMb.cancel(true);
                            }
                        });
                progressDialog.setMsg("正在获取我的模板...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 发送短信
    SendMsg sendMsg;

    /**
     * Sends the SMS. On success it leaves the screen, either at once or after the user confirms
     * the server's message.
     */
    class SendMsg extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse result = null;
            try {
                result = MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
                return result;
            } catch (Exception e) {
                return result;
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

                    ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // An empty message means a plain success, so the screen closes
                        // immediately. A non-empty message is shown in a dialog, and the screen
                        // closes only when 确 定 is pressed.
                        if (TextUtils.isEmpty(result.message)) {
                            ShowDialog.showToast(QfMsgActivity.this, "发送成功！");
                            setResult(RESULT_OK);
                            goback(null);
                        } else {
                            final MyAlertDialog md2 = new MyAlertDialog(QfMsgActivity.this);
                            md2.setPositiveButton("确 定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    md2.dismiss();
                                    setResult(RESULT_OK);
                                    goback(null);
                                }
                            });
                            md2.setTitle("温馨提示");
                            md2.setMessage(result.message);
                            md2.show();
                        }
                    } else {
                        // On failure the server's message is shown and the screen stays open, so
                        // the user can retry with the same recipients and text.
                        ShowDialog.showToast(QfMsgActivity.this,
                                result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 执行前事件，可以用来做一些初始化的工作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // 设置进度窗体可以被用户取消
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // 当用户按返回键时取消提示框
                            public void onCancel(DialogInterface dialog) {
                                sendMsg.cancel(true);
                            }
                        });
                progressDialog.setMsg("正在发送...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /*将新增型短信模板添加进我的模板中*/
    private void initSaveMyMb() {
        MessageRequest messageRequest = new MessageRequest(
                "FarmerRecords/Farmer.asmx/AddSmsRetailerTpl");
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
        messageRequest.add("AppType", "WD");
        messageRequest.add("UserID", CommonMethod_Share.getUserId(this));
        messageRequest.add("TplContent", CommonClass.getEditText(et_content));
        saveMsgMb = new SaveMsgMb();
        saveMsgMb.execute(messageRequest);
    }

    /**
     * Saves one template. It follows the same null-means-timeout handling and shares the same
     * loading dialog as the other two tasks.
     */
    class SaveMsgMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse result = null;
            try {
                result = MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
                return result;
            } catch (Exception e) {
                return result;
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
                    ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        ShowDialog.showToast(QfMsgActivity.this, "保存短信模板成功！");
                        // Reloading the list makes the duplicate check see the template just
                        // saved. GetMyMb replaces the cancel listener on the shared dialog when it
                        // starts.
                        initData();
                    } else {
                        ShowDialog.showToast(QfMsgActivity.this,
                                result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 执行前事件，可以用来做一些初始化的工作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // 设置进度窗体可以被用户取消
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // 当用户按返回键时取消提示框
                            public void onCancel(DialogInterface dialog) {
                                saveMsgMb.cancel(true);
                            }
                        });
                progressDialog.setMsg("正在保存...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
