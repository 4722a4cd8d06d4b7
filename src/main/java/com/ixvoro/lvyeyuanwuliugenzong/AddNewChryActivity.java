/*
 * Collects one farmer's phone, name, village, acreage and purchase amount, then finishes in one of
 * two ways, chosen by the type extra. With no type it saves a meeting attendee: initVariable reads
 * the meeting extras and the phones already attending, the confirm button validates the input and
 * rejects a duplicate phone, and initSave posts the record to the server before returning
 * RESULT_OK. With a type it builds a referral entry locally and returns it as JSON in the item
 * extra. In both modes, typing an 11-character phone looks up the farmer record, fills the other
 * fields and sets farmerID.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerRecords;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBigMeeting;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerIntroducCardSub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerMeeting;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加/修改参会人员（农民会、势能大会），以及转介绍表的转介绍人/农户
 * <p>
 * 会议模式：extras MeetingID、MeetingType、addType(新增/修改)、lssID，修改时 RecordID、chry*，
 * 新增时 ytjsndh（势能大会）或 ytjnh（农民会）为已添加的会议内容；保存后返回 RESULT_OK。
 * 转介绍模式：extras title、type("0"转介绍人/"8"农户)、lssID、list(已添加农户)、tel(当前转介绍人手机号)；
 * 不提交服务器，返回 RESULT_OK 及 item（JSON列表）。
 */
public class AddNewChryActivity extends BaseActivity {
    private RelativeLayout maintitle;
    private TextView title, tv_right, tv_gmltype;
    private EditText et_phone, et_name, et_cz, et_ms, et_gml;
    private Button btn_sure;

    //会议模式
    private String meetingID = "", meetingType = "", addType = "", recordID = "", lssID = "";
    //转介绍模式（"0"转介绍人，"8"被介绍农户；为空时为会议模式）
    private String type = "", tel = "";
    /**
     * Farmers already on the referral card, passed in as JSON. They are used for the duplicate
     * check, and when type is "8" they are carried into the returned list.
     */
    private List<T_FarmerIntroducCardSub> zjsList = new ArrayList<T_FarmerIntroducCardSub>();
    //已添加的参会人员手机号
    private List<String> ytjPhoneList = new ArrayList<String>();

    /**
     * ProductUnit starts as 盒 and is replaced by the unit picker, or by chrygmltype when editing.
     * farmerID stays empty unless the phone lookup finds a farmer, and it is cleared on every
     * phone edit.
     */
    private String ProductUnit = "盒", farmerID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_chry);

        title = (TextView) findViewById(R.id.title_text);
        tv_right = (TextView) findViewById(R.id.title_you);
        maintitle = (RelativeLayout) findViewById(R.id.main_title);
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initVariable();
        initView();
    }

    /**
     * 接收传值
     */
    private void initVariable() {
        // A non-empty type means referral mode, and the early return below leaves meetingID,
        // meetingType, addType and recordID at "" in that mode.
        type = getIntentBundleString("type");
        lssID = getIntentBundleString("lssID");
        if (!TextUtils.isEmpty(type)) {
            tel = getIntentBundleString("tel");
            String list = getIntentBundleString("list");
            if (!TextUtils.isEmpty(list)) {
                // If the parse yields null, zjsList stays empty.
                List<T_FarmerIntroducCardSub> l = GsonUtil.GsonToList(list, T_FarmerIntroducCardSub.class);
                if (l != null) {
                    zjsList.addAll(l);
                }
            }
            return;
        }
        // NmhFrag传的MeetingID为long，其他为String
        if (getIntent().getExtras() != null && getIntent().getExtras().get("MeetingID") != null) {
            // The extra is read as an Object and passed through String.valueOf, so both a long and
            // a String are accepted; for example, a long 57 becomes "57".
            meetingID = String.valueOf(getIntent().getExtras().get("MeetingID"));
        }
        meetingType = getIntentBundleString("MeetingType");
        addType = getIntentBundleString("addType");
        recordID = getIntentBundleString("RecordID");

        // Both already-added payloads feed one phone list. Any parse failure is only logged, so
        // phones collected before the failure are kept and the rest are skipped.
        try {
            String ytjsndh = getIntentBundleString("ytjsndh");
            if (!TextUtils.isEmpty(ytjsndh)) {
                T_FarmerBigMeeting bigMeeting = GsonUtil.GsonToBean(ytjsndh, T_FarmerBigMeeting.class);
                if (bigMeeting != null && bigMeeting.lstRetailer.size() > 0) {
                    // Only the first retailer's farmers are collected from the big-meeting
                    // payload.
                    for (T_FarmerBuyRecords_Meeting m : bigMeeting.lstRetailer.get(0).lstFarmer) {
                        ytjPhoneList.add(m.Mobile);
                    }
                }
            }
            String ytjnh = getIntentBundleString("ytjnh");
            if (!TextUtils.isEmpty(ytjnh)) {
                T_FarmerMeeting meeting = GsonUtil.GsonToBean(ytjnh, T_FarmerMeeting.class);
                if (meeting != null) {
                    for (T_FarmerBuyRecords_Meeting m : meeting.lstFarmer) {
                        ytjPhoneList.add(m.Mobile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_chry_phone);
        et_name = (EditText) findViewById(R.id.et_chry_name);
        et_cz = (EditText) findViewById(R.id.et_chry_cz);
        et_ms = (EditText) findViewById(R.id.et_chry_ms);
        et_gml = (EditText) findViewById(R.id.et_chry_gml);
        tv_gmltype = (TextView) findViewById(R.id.tv_chry_gmltype);
        btn_sure = (Button) findViewById(R.id.btn_chry_sure);

        // Referral mode takes the caller's title, edit mode prefills every field from the chry*
        // extras, and any other case is a new attendee.
        if (!TextUtils.isEmpty(type)) {
            title.setText(getIntentBundleString("title"));
        } else if ("修改".equals(addType)) {
            title.setText("修改参会人员");
            //修改时带入原数据
            et_phone.setText(getIntentBundleString("chryPhone"));
            et_name.setText(getIntentBundleString("chryName"));
            et_cz.setText(getIntentBundleString("chryCz"));
            et_ms.setText(getIntentBundleString("chryMs"));
            et_gml.setText(getIntentBundleString("chryGml"));
            if (!TextUtils.isEmpty(getIntentBundleString("chrygmltype"))) {
                ProductUnit = getIntentBundleString("chrygmltype");
            }
        } else {
            title.setText("新增参会人员");
        }
        tv_gmltype.setText(ProductUnit);

        tv_gmltype.setOnClickListener(onClick);
        btn_sure.setOnClickListener(onClick);

        //输入11位手机号时查询农户档案
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the matched farmer. The lookup runs each time the text is
                // exactly 11 characters long, for example after typing the 11th digit or pasting a
                // full number.
                farmerID = "";
                if (CommonClass.getEditText(et_phone).length() == 11) {
                    initSearchFarmerList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 按手机号查询农户档案
     */
    private void initSearchFarmerList() {
        // Searches by phone within retailer lssID; only the first result is used.
        MessageRequest mq = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerListTop5");
        mq.add("SearchType", "1");
        mq.add("RetailerID", lssID);
        mq.add("Keyword", CommonClass.getEditText(et_phone));
        mq.add("AppType", "WD");
        mq.add("UserId", CommonMethod_Share.getUserId(this));
        new MyAsyncTask(this, false, "获取农户列表中...") {
            @Override
            protected void onSuccess(String message) {
                // When nothing matches, the fields the user already typed are left untouched and
                // farmerID stays empty.
                List<Farmer_FarmerRecords> list = GsonUtil.GsonToList(message, Farmer_FarmerRecords.class);
                if (list != null && list.size() > 0) {
                    et_name.setText(list.get(0).RealName);
                    et_cz.setText(list.get(0).Village);
                    et_ms.setText(String.valueOf(list.get(0).Mu));
                    farmerID = list.get(0).FarmerID;
                }
            }

            @Override
            protected void onError() {

            }
        }.execute(mq);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation stops at the first failure, in this order: empty phone, phone format,
            // name, village, acreage. The purchase amount is not required and becomes 0 when left
            // blank.
            if (v == tv_gmltype) {
                initGmTypeK(v);
            }
            if (v == btn_sure) {
                String phone = CommonClass.getEditText(et_phone);
                if (TextUtils.isEmpty(phone)) {
                    ShowDialog.showToast(AddNewChryActivity.this, "请输入手机号！");
                } else if (!CommonClass.isMobileNO(phone)) {
                    ShowDialog.showToast(AddNewChryActivity.this, "请输入正确格式的手机号！");
                } else if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
                    ShowDialog.showToast(AddNewChryActivity.this, "请输入姓名！");
                } else if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
                    ShowDialog.showToast(AddNewChryActivity.this, "请输入村庄！");
                } else if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
                    ShowDialog.showToast(AddNewChryActivity.this, "请输入亩数！");
                } else if (TextUtils.isEmpty(type)) {
                    // Meeting mode compares the phone against those already attending. Referral
                    // mode rejects the current referrer's own phone and any phone already on the
                    // card.
                    if (ytjPhoneList.contains(phone)) {
                        ShowDialog.showToast(AddNewChryActivity.this, "该农户已是参会人员！");
                    } else {
                        initSave();
                    }
                } else {
                    if (phone.equals(tel)) {
                        ShowDialog.showToast(AddNewChryActivity.this, "该农户已是转介绍人！");
                    } else if (isInZjsList(phone)) {
                        ShowDialog.showToast(AddNewChryActivity.this, "该农户已在转介绍农户中！");
                    } else {
                        initZjsResult();
                    }
                }
            }
        }
    };

    /**
     * Compares phone with each card entry's Mobile in turn; an entry with a null Mobile never
     * matches.
     */
    private boolean isInZjsList(String phone) {
        for (T_FarmerIntroducCardSub sub : zjsList) {
            if (phone.equals(sub.Mobile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 转介绍：返回农户列表
     */
    private void initZjsResult() {
        T_FarmerIntroducCardSub sub = new T_FarmerIntroducCardSub();
        sub.FarmerID = farmerID;
        sub.RealName = CommonClass.getEditText(et_name);
        sub.Mobile = CommonClass.getEditText(et_phone);
        sub.Village = CommonClass.getEditText(et_cz);
        // A non-numeric or blank acreage or amount is stored as 0 through toInt.
        sub.Mu = toInt(CommonClass.getEditText(et_ms));
        sub.BuyCountAll = toInt(CommonClass.getEditText(et_gml));
        sub.ProductUnit = ProductUnit;

        List<T_FarmerIntroducCardSub> list = new ArrayList<T_FarmerIntroducCardSub>();
        // With type "8" the result is the existing card plus the new entry; with any other type it
        // holds only the new entry. For example, two existing entries give a list of three or a
        // list of one.
        if ("8".equals(type)) {
            list.addAll(zjsList);
        }
        list.add(sub);
        Intent intent = new Intent();
        intent.putExtra("item", GsonUtil.GsonString(list));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 会议：保存参会人员
     */
    private void initSave() {
        T_FarmerBuyRecords_Meeting record = new T_FarmerBuyRecords_Meeting();
        // ID 0 marks a new record. In edit mode RecordID is parsed, so a missing or non-numeric
        // RecordID also becomes 0.
        record.ID = "修改".equals(addType) ? toLong(recordID) : 0;
        record.MeetingMainID = toLong(meetingID);
        record.MeetingType = toInt(meetingType);
        record.AccountID = toInt(CommonMethod_Share.getAccountId(this));
        record.WangDianID = toInt(CommonMethod_Share.getWangDianId(this));
        record.RetailerID = toInt(lssID);
        record.FarmerID = farmerID;
        record.Mobile = CommonClass.getEditText(et_phone);
        record.RealName = CommonClass.getEditText(et_name);
        record.Village = CommonClass.getEditText(et_cz);
        record.Mu = toInt(CommonClass.getEditText(et_ms));
        record.BuyCount = toInt(CommonClass.getEditText(et_gml));
        record.ProductUnit = ProductUnit;

        // The same values are sent both as separate fields and serialized together in jsonInfo.
        MessageRequest mq = new MessageRequest("FarmerRecords/Farmer.asmx/AddFarmerBuyRecords");
        mq.add("AppType", "WD");
        mq.add("AccountID", CommonMethod_Share.getAccountId(this));
        mq.add("UserID", CommonMethod_Share.getUserId(this));
        mq.add("RetailerID", lssID);
        mq.add("FarmerMobile", record.Mobile);
        mq.add("FarmerRealName", record.RealName);
        mq.add("FarmerVillage", record.Village);
        mq.add("FarmerMu", String.valueOf(record.Mu));
        mq.add("FarmerBuyCount", String.valueOf(record.BuyCount));
        mq.add("ProductUnit", ProductUnit);
        mq.add("jsonInfo", GsonUtil.GsonString(record));
        new MyAsyncTask(this, true, "正在保存参会人员...") {
            @Override
            protected void onSuccess(String message) {
                // The server's reply text becomes the toast, and the caller learns of success only
                // through RESULT_OK, which carries no data.
                ShowDialog.showToast(AddNewChryActivity.this, message);
                setResult(RESULT_OK);
                finish();
            }

            // On error nothing happens here, so the activity stays open with the entered values
            // for another attempt.
            @Override
            protected void onError() {

            }
        }.execute(mq);
    }

    /**
     * 购买量单位选择
     */
    protected void initGmTypeK(View v) {
        View layout = getLayoutInflater().inflate(R.layout.popwindow_gmtype_item, null);
        // The popup is as wide as the tapped unit label and takes focus. Each of the four options
        // writes its own text as the new ProductUnit.
        final PopupWindow pw = new PopupWindow(layout, v.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener tvOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (v instanceof TextView) {
                    ProductUnit = ((TextView) v).getText().toString();
                    tv_gmltype.setText(ProductUnit);
                }
            }
        };
        layout.findViewById(R.id.tv_pop_he).setOnClickListener(tvOnclick);
        layout.findViewById(R.id.tv_pop_jian).setOnClickListener(tvOnclick);
        layout.findViewById(R.id.tv_pop_bao).setOnClickListener(tvOnclick);
        layout.findViewById(R.id.tv_pop_ping).setOnClickListener(tvOnclick);
        pw.setTouchable(true);
        pw.setAnimationStyle(R.style.dialogWindowAnim);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAsDropDown(v);
    }

    /**
     * Any parse failure, including null, empty or out-of-range input, yields 0; for example, "3.5"
     * becomes 0, not 3.
     */
    private int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same fallback as toInt but for 64-bit IDs, so "abc" or "" gives 0.
     */
    private long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
