/*
 * Builds a new referral card, or shows a saved one read-only. With no "id" extra, the user picks a
 * meeting, a referrer and a list of referred farmers through child screens. Their results come
 * back in onActivityResult, keyed by request codes 309, 109 and 209. After a confirmation, SaveZjs
 * posts the card as JSON. With an "id", the editing controls are hidden and GetDataList fetches
 * the card into the same views. The chosen meeting and referrer live as tags on et_xzhy and
 * lin_zjsr, and the farmers live in the adapter list; save, validation and the exit prompt all
 * read that shared state.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.IntroducMeetingInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerIntroducCard;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerIntroducCardSub;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转介绍添加
 */
public class Zjs_addActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView title, tv_right;
    /**
     * Card id from the launching intent; a non-empty value switches the screen into read-only view
     * mode. A missing extra gives null, which TextUtils.isEmpty treats as empty, so it means
     * create mode.
     */
    private String id = "";
    private LinearLayout lin_cjsj;
    private TextView tv_cjsj;
    private LinearLayout lin_btn;
    private Button btn_add;
    private EditText et_xzhy;
    private Button btn_add_zjsr;
    private LinearLayout lin_zjsr;
    private TextView tv_xm;
    private TextView tv_sjh;
    private TextView tv_cz;
    private TextView tv_ms;
    private TextView tv_gml;
    private RefreshSwipeMenuListView mlistview;
    /**
     * Holds the referred farmers; its list is serialized into the save request and into the calls
     * that open the add screens.
     */
    private AAComAdapter<T_FarmerIntroducCardSub> adapter;
    private View view_hytj;
    private Button btn_esc;
    /**
     * Retailer id from the intent, sent as RetailerID on both requests and passed to every child
     * screen.
     */
    private String lssID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zjs_add);

        iv_back = getImgview(R.id.iv_back);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        title.setText("转介绍表");
        tv_right.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);

        // Both extras are read before initView, because initView uses id to choose the mode and
        // may start loading at once.
        id = getIntent().getStringExtra("id");
        lssID = getIntent().getStringExtra("lssID");

        initView();
    }

    private void initView() {
        lin_cjsj = findViewById(R.id.lin_cjsj);
        lin_btn = findViewById(R.id.lin_btn);
        btn_add = findViewById(R.id.btn_add);
        btn_esc = findViewById(R.id.btn_esc);
        et_xzhy = findViewById(R.id.et_xzhy);
        btn_add_zjsr = findViewById(R.id.btn_add_zjsr);
        lin_zjsr = findViewById(R.id.lin_zjsr);
        tv_cjsj = findViewById(R.id.tv_cjsj);

        tv_xm = findViewById(R.id.tv_xm);
        tv_sjh = findViewById(R.id.tv_sjh);
        tv_cz = findViewById(R.id.tv_cz);
        tv_ms = findViewById(R.id.tv_ms);
        tv_gml = findViewById(R.id.tv_gml);
        mlistview = findViewById(R.id.mlistview);
        view_hytj = findViewById(R.id.view_hytj);
        // The empty view stands in for the list whenever the adapter holds no farmers.
        mlistview.setEmptyView(view_hytj);
        mlistview.setListViewMode(2);
        btn_add.setOnClickListener(this);
        btn_esc.setOnClickListener(this);
        btn_add_zjsr.setOnClickListener(this);
        tv_sjh.setOnClickListener(this);
        et_xzhy.setOnClickListener(this);
        // Each row shows one referred farmer; the acreage is shown with the "亩" suffix, so Mu 15
        // reads "15亩".
        adapter = new AAComAdapter<T_FarmerIntroducCardSub>(myActivity, R.layout.activity_zjs_add_list_item) {
            @Override
            public void convert(AAViewHolder holder, final T_FarmerIntroducCardSub t) {
                holder.setText(R.id.tv_xm, t.RealName);
                holder.setText(R.id.tv_sjh, t.Mobile);
                holder.setText(R.id.tv_cz, t.Village);
                holder.setText(R.id.tv_ms, t.Mu + "亩");

                holder.getTV(R.id.tv_sjh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row's phone number hands that row's Mobile to
                        // CommonClass.setTelephone.
                        CommonClass.setTelephone(myActivity, t.Mobile);
                    }
                });

                // The delete icon only appears in create mode, so a saved card's farmers cannot be
                // removed here.
                if (!TextUtils.isEmpty(id)) {
                    holder.getImage(R.id.img_del).setVisibility(View.GONE);
                } else {
                    holder.getImage(R.id.img_del).setVisibility(View.VISIBLE);
                }
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The removal runs in Clickneg, the callback paired with the "确定" label;
                        // Clickpos, paired with "取消", does nothing.
                        ShowDialog.showTwoBtn(myActivity, "删除提示", "确定删除该农户吗？", "取消", "确定", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickneg() {
                                // Looks up the row's own item in the adapter list and removes it,
                                // then redraws the list.
                                adapter.getList().remove(adapter.getList().indexOf(t));
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void Clickpos() {

                            }
                        });
                    }
                });
            }
        };
        mlistview.setAdapter(adapter);

        // View mode shows the creation-time row, hides the save/cancel bar and the add-referrer
        // button, and locks the meeting field before loading the card.
        if (!TextUtils.isEmpty(id)) {
            lin_cjsj.setVisibility(View.VISIBLE);
            lin_btn.setVisibility(View.GONE);
            et_xzhy.setEnabled(false);
            btn_add_zjsr.setVisibility(View.GONE);

            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // Adds referred farmers by opening AddNewChryActivity with type "8" and request 209. The
        // current list goes along as JSON, plus the referrer's mobile under "tel" when a referrer
        // is set. The returned list replaces the whole adapter list.
        if (btn_add == v) {
            Map<String, String> map = new HashMap<>();
            map.put("title", btn_add.getText().toString());
            map.put("type", "8");
            map.put("lssID", lssID);
            map.put("list", GsonUtil.GsonString(adapter.getList()));
            T_FarmerIntroducCardSub t = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
            if (t != null) {
                map.put("tel", t.Mobile);
            }
            setIntPutfou(AddNewChryActivity.class, map, 209);
        }

        // Despite its name, btn_esc saves: it assembles a card from the stored ids, the meeting
        // tag, the referrer tag and the farmer list.
        if (btn_esc == v) {
            final T_FarmerIntroducCard t = new T_FarmerIntroducCard();
            t.AccountID = CommonMethod_Share.getAccountId(myActivity);
            t.WangDianID = CommonMethod_Share.getWangDianId(myActivity);
            t.RetailerID = lssID;
            t.AddUserType = "1";
            t.AddUserID = CommonMethod_Share.getUserId(myActivity);
            // Checks the meeting first, then the referrer; each missing piece shows a toast and
            // returns before any request is built.
            IntroducMeetingInfo introducMeetingInfo = (IntroducMeetingInfo) et_xzhy.getTag();
            if (introducMeetingInfo == null) {
                ShowDialog.showToast(myActivity, "请选择会议");
                return;
            }
            t.MeetingType = introducMeetingInfo.MeetingType;
            // The meeting ID is turned into a string by concatenating it with an empty string.
            t.MeetingId = introducMeetingInfo.ID + "";
            t.MeetingName = introducMeetingInfo.MeetingName;
            T_FarmerIntroducCardSub tt = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
            if (tt == null) {
                ShowDialog.showToast(myActivity, "请添加转介绍人");
                return;
            }
            t.RealName = tt.RealName;
            t.Mobile = tt.Mobile;
            t.Village = tt.Village;
            t.Mu = tt.Mu;
            // The referrer's BuyCountAll is stored as the card's BuyCount.
            t.BuyCount = tt.BuyCountAll;
            t.ProductUnit = tt.ProductUnit;

            t.lstFarmer.addAll(adapter.getList());

            // Nothing is sent until the user confirms; initSave runs from Clickneg, the callback
            // paired with "确定".
            ShowDialog.showTwoBtn(myActivity, "保存提示", "确定保存转介绍表吗？", "取消", "确定", new ShowDialog.showTwoBtnfaec() {
                @Override
                public void Clickpos() {

                }

                @Override
                public void Clickneg() {
                    initSave(t);
                }
            });
        }

        // Picks or replaces the referrer through the same add screen, with type "0" and request
        // 109; only the first returned item is kept.
        if (btn_add_zjsr == v) {
            Map<String, String> map = new HashMap<>();
            map.put("title", btn_add_zjsr.getText().toString());
            map.put("type", "0");
            map.put("lssID", lssID);
            map.put("list", GsonUtil.GsonString(adapter.getList()));
            T_FarmerIntroducCardSub t = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
            if (t != null) {
                map.put("tel", t.Mobile);
            }
            setIntPutfou(AddNewChryActivity.class, map, 109);
        }

        if (tv_sjh == v) {
            CommonClass.setTelephone(myActivity, tv_sjh.getText().toString());
        }

        // Opens the meeting picker under request 309; the chosen meeting comes back as the tag on
        // this field.
        if (et_xzhy == v) {
            Map<String, String> map = new HashMap<>();
            map.put("lssID", lssID);
            setIntPutfou(Zjs_add_xzhyActivity.class, map, 309);
        }

        if (iv_back == v) {
            setDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the system never closes the screen itself;
        // setDialog decides whether to leave.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, so earlier selections stay as
        // they were.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            // Request 309 returns one meeting as JSON under "item". Setting it as the tag is what
            // lets save and setDialog see it. If parsing fails, the field keeps its old value and
            // a toast asks the user to choose again.
            if (requestCode == 309) {
                IntroducMeetingInfo t = GsonUtil.GsonToBean
                        (data.getStringExtra("item"), IntroducMeetingInfo.class);
                if (t != null) {
                    et_xzhy.setText(t.MeetingName);
                    et_xzhy.setTag(t);
                } else {
                    ShowDialog.showToast(myActivity, "会议选择失败，请重新选择！");
                }
                return;
            }

            // Requests 109 and 209 both return a JSON list of farmers under "item".
            List<T_FarmerIntroducCardSub> list = GsonUtil.GsonToList
                    (data.getStringExtra("item"), T_FarmerIntroducCardSub.class);

            // Only the first element is null-checked. For 109 that element becomes the referrer;
            // for 209 the whole list is used.
            T_FarmerIntroducCardSub t = list.get(0);
            if (t == null) {
                ShowDialog.showToast(myActivity, "信息添加失败，请重新添加！");
                return;
            }
            if (requestCode == 109) {
                // Relabels the button to "修改转介绍人", so later taps edit the referrer. The tag
                // becomes the referrer that btn_esc copies into the card.
                btn_add_zjsr.setText("修改转介绍人");
                lin_zjsr.setVisibility(View.VISIBLE);
                lin_zjsr.setTag(t);
                tv_xm.setText(t.RealName);
                tv_sjh.setText(t.Mobile);
                tv_cz.setText(t.Village);
                tv_ms.setText(t.Mu + "亩");
                // The purchase total and its unit are concatenated, so a total of 20 with unit "袋"
                // reads "20袋".
                tv_gml.setText(t.BuyCountAll + t.ProductUnit);
            }
            if (requestCode == 209) {
                adapter.resetData(list);
            }
        }
    }

    /**
     * Sends the account, outlet, retailer and user ids with AppType "WD", plus the whole card as
     * JSON under jsonInfo, to the AddIntroduc endpoint.
     */
    private void initSave(T_FarmerIntroducCard t) {
        MessageRequest msg = new MessageRequest("FarmerRecords/Farmer.asmx/AddIntroduc");
        msg.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        msg.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
        msg.add("RetailerID", lssID);
        msg.add("AppType", "WD");
        msg.add("UserId", CommonMethod_Share.getUserId(myActivity));
        msg.add("jsonInfo", GsonUtil.GsonString(t));

        // The task is kept in a field so the loading dialog's cancel listener can cancel this
        // exact instance.
        saveZjs = new SaveZjs();
        saveZjs.execute(msg);
    }

    SaveZjs saveZjs;

    class SaveZjs extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // Any exception becomes a null result, which onPostExecute reports as a timeout.
            try {
                return MyHttpReq.GetReturnMsg(params[0], myActivity);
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
            // The loading dialog is dismissed first, whatever the outcome; exceptions while
            // handling the reply are only printed.
            try {
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    // Success is the string "true". The caller then receives RESULT_OK and the
                    // screen closes; on failure the server's message is shown and the user can
                    // retry.
                    if (result.success.equals("true")) {
                        ShowDialog.showToast(myActivity, "新建转介绍表成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ShowDialog.showAlert(myActivity, result.message);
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
                progressDialog = new LoadingDialog(myActivity);
                // Cancelling the loading dialog cancels the task with interruption. AsyncTask then
                // calls onCancelled instead of onPostExecute, so no reply is shown.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        saveZjs.cancel(true);
                    }
                });
                progressDialog.setMsg("正在上传数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        // Loads the saved card whose MainID is id, using the same identity fields as the save
        // request.
        MessageRequest msg = new MessageRequest("FarmerRecords/Farmer.asmx/GetIntroducInfo");
        msg.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        msg.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
        msg.add("RetailerID", lssID);
        msg.add("AppType", "WD");
        msg.add("UserId", CommonMethod_Share.getUserId(myActivity));
        msg.add("MainID", id);

        getDataList = new GetDataList();
        getDataList.execute(msg);
    }

    GetDataList getDataList;

    class GetDataList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], myActivity);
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
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // On success the message field carries the card as JSON; if it does not
                        // parse, the views are left empty.
                        T_FarmerIntroducCard t = GsonUtil.GsonToBean(result.message, T_FarmerIntroducCard.class);
                        if (t != null) {
                            et_xzhy.setBackgroundColor(Color.WHITE);
                            tv_cjsj.setText(t.AddTime);

                            et_xzhy.setText(t.MeetingName);

                            lin_zjsr.setVisibility(View.VISIBLE);
                            // In view mode this tag holds the whole card rather than a single
                            // farmer; setDialog returns before reading it in this mode.
                            lin_zjsr.setTag(t);

                            tv_xm.setText(t.RealName);
                            tv_sjh.setText(t.Mobile);
                            tv_cz.setText(t.Village);
                            tv_ms.setText(t.Mu + "亩");
                            // Unlike the create path, this shows the card's BuyCount rather than a
                            // BuyCountAll.
                            tv_gml.setText(t.BuyCount + t.ProductUnit);

                            // The card's farmer list replaces the adapter contents.
                            adapter.resetData(t.lstFarmer);
                        }
                    } else {
                        ShowDialog.showAlert(myActivity, result.message);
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
                progressDialog = new LoadingDialog(myActivity);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getDataList.cancel(true);
                    }
                });
                progressDialog.setMsg("正在上传数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides how leaving the screen is handled. View mode has nothing to lose, so it closes at
     * once.
     */
    private void setDialog() {
        if (!TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        IntroducMeetingInfo introducMeetingInfo = (IntroducMeetingInfo) et_xzhy.getTag();
        T_FarmerIntroducCardSub pro = (T_FarmerIntroducCardSub) lin_zjsr.getTag();

        // With no meeting, no referrer and no farmers, there is nothing unsaved, so the screen
        // closes without asking.
        if (introducMeetingInfo == null
                && pro == null
                && adapter.getList().size() == 0) {
            finish();
            return;
        }

        // Here Clickpos, paired with "确定退出", discards the input and closes; Clickneg, paired with
        // "继续编辑", keeps the user on the screen.
        ShowDialog.showTwoBtn(myActivity, "退出提示", "有未保存的数据，确定退出吗？", "确定退出", "继续编辑", new ShowDialog.showTwoBtnfaec() {
            @Override
            public void Clickpos() {
                finish();
            }

            @Override
            public void Clickneg() {

            }
        });
    }

}
