/*
 * Android screen that queries product flow history for a date range, optionally narrowed to a
 * retailer picked on a separate search screen. Each query takes one of two paths. SearchLs fetches
 * pages of 10 history rows into mainInfoAdapter. GetWlmData fetches the full code list for the
 * chosen retailer into wlmSearchAdapter and sums its quantities. The button handler,
 * pull-to-refresh and the retailer-pick result decide which path runs, using the radio group and
 * the retailer field. Both tasks share one progress dialog, the page counter and lssId. onCreate
 * must build views before initData, because initData's radio listener clicks btn_cx.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.Store_LX_HistoryInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.Store_LX_HistorySub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YX_LXSearch_Info;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyGridView;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the list's refresh callbacks: onRefresh re-runs the current query from the start, and
 * onLoadMore asks the server for the next history page.
 */
public class LxcxLsCxActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {

    private TextView title, tv_right,tv_codeName;
    private RelativeLayout maintitle;
    private EditText et_startTime, et_endTime, et_lss;
    private Button btn_cx;
    private RefreshSwipeMenuListView rslv_cxjg;
    private AAComAdapter<Store_LX_HistoryInfo> mainInfoAdapter;
    private AAComAdapter<Store_LX_HistorySub> subInfoAdapter;
    private AAComAdapter<YX_LXSearch_Info> wlmSearchAdapter;
    private LoadingDialog progressDialog;
    /**
     * Retailer selection filled in by onActivityResult; lssId is what goes to the server as
     * RetailerID, and it stays empty until a retailer is picked.
     */
    private String lssDpName = "", lssWdID = "", lssId = "";
    /**
     * Backing list handed to mainInfoAdapter; the adapter's resetData and addData calls replace or
     * extend what it shows.
     */
    private List<Store_LX_HistoryInfo> lx_info_main_list1 = new ArrayList<>();
    private List<Store_LX_HistorySub> lx_info_sub_list = new ArrayList<>();
    private List<Store_LX_HistorySub> lx_info_sub_list1 = new ArrayList<>();
    /**
     * One-based page number sent with each history request. onLoadMore raises it, and any failed,
     * cancelled or empty load lowers it again so the same page is asked for next time.
     */
    private int page = 1;
    private LinearLayout ll_remark;
    /**
     * Overwritten on every row bind, so these hold only the views of the most recently bound row.
     */
    private ZdyGridView zgv_wlm;
    private RadioGroup rad_group;
    private RadioButton rad_fh, rad_th;
    Gson gson;
    private TextView tv_wlmcount;
    private LinearLayout lin_jshj;
    private View wnr;
    private TextView mTvHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lxcx_ls_cx);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("流向历史查询");
        tv_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // Runs first so the dialog and Gson exist before any view callback or task can use them.
        initVariable();
        initView();
        initData();
        initHint();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        tv_codeName = (TextView) findViewById(R.id.tv_codeName);
        rad_group = (RadioGroup) findViewById(R.id.rad_group);
        rad_fh = (RadioButton) findViewById(R.id.rad_fh);
        rad_th = (RadioButton) findViewById(R.id.rad_th);
        tv_wlmcount = (TextView) findViewById(R.id.tv_wlmsea_count);
        lin_jshj = (LinearLayout) findViewById(R.id.lin_jshj);

        et_startTime = getEt(R.id.et_lscx_awdsj_kssj);
        et_endTime = getEt(R.id.et_lscx_awdsj_jssj);
        et_lss = getEt(R.id.et_lscx_lss_cx);
        btn_cx = getBtn(R.id.btn_lscx_lss_cx);
        rslv_cxjg = (RefreshSwipeMenuListView) findViewById(R.id.lv_lscx_jg);
        wnr = getVi(R.id.view_slcx_wnr);

        // TYPE_NULL keeps the soft keyboard away, so these fields change only through the date
        // pickers and the retailer search screen.
        et_startTime.setInputType(InputType.TYPE_NULL);
        et_endTime.setInputType(InputType.TYPE_NULL);
        et_lss.setInputType(InputType.TYPE_NULL);

        rslv_cxjg.setOnRefreshListener(this);
        // Mode 3 is used for paged history and mode 1 for the unpaged code list; onClick switches
        // between them.
        rslv_cxjg.setListViewMode(3);

        // Start and end begin with the same string, so the first query covers a single-value range
        // until the user picks dates.
        dqTime = CommonClass.getDateTime3();
        et_startTime.setText(dqTime);
        et_endTime.setText(dqTime);
        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);
        et_lss.setOnClickListener(onClick);
        btn_cx.setOnClickListener(onClick);
    }

    private void initData() {
        // Each history row shows its flow number, target, quantity, scan time and optional remark,
        // plus a nested grid of its sub codes.
        mainInfoAdapter = new AAComAdapter<Store_LX_HistoryInfo>(this, R.layout.lxcxls_list_item, lx_info_main_list1, false) {
            @Override
            public void convert(AAViewHolder holder, Store_LX_HistoryInfo model) {
                holder.setText(R.id.tv_item_wlm, model.LX_No);
                holder.setText(R.id.tv_item_lss, model.LX_Target);
                holder.getTV(R.id.tv_item_count).setText(model.LX_Number);
                holder.setText(R.id.tv_item_time, model.LX_ScanTime);
                ll_remark = holder.getLine(R.id.ll_remark);
                if (!TextUtils.isEmpty(model.Remark)) {
                    ll_remark.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_remark, model.Remark);
                } else {
                    ll_remark.setVisibility(View.GONE);
                }
                zgv_wlm = holder.getzdyGV(R.id.zgv_wlm);
                // A fresh sub-adapter is built on every bind and pointed at the row's own lstSub,
                // so grids never share data between rows. Codes containing 淡储 are coloured red.
                subInfoAdapter = new AAComAdapter<Store_LX_HistorySub>(LxcxLsCxActivity.this, R.layout.lxlscx_sub_wlm_item, lx_info_sub_list1, false) {
                    @Override
                    public void convert(AAViewHolder holder, Store_LX_HistorySub model) {
                        TextView tv_wlm = holder.getTV(R.id.tv_wlm);
                        tv_wlm.setText(model.WLM);
                        if (model.WLM.contains("淡储")) {
                            tv_wlm.setTextColor(getResources().getColor(R.color.red_color));
                        } else {
                            tv_wlm.setTextColor(getResources().getColor(R.color.shen_color));
                        }
                    }
                };
                subInfoAdapter.resetData(model.lstSub);
                zgv_wlm.setAdapter(subInfoAdapter);
            }
        };
        // Rows from the retailer code query reuse the history row layout, but put the scan user
        // where the history rows show the target.
        wlmSearchAdapter = new AAComAdapter<YX_LXSearch_Info>(this, R.layout.lxcxls_list_item, new ArrayList<YX_LXSearch_Info>(), false) {
            @Override
            public void convert(AAViewHolder holder, YX_LXSearch_Info model) {
                holder.setText(R.id.tv_item_wlm, model.LX_No);
                holder.setText(R.id.tv_item_lss, model.LX_ScanUser);
                holder.setText(R.id.tv_item_count, model.LX_Number);
                holder.setText(R.id.tv_item_time, model.LX_ScanTime);
                LinearLayout ll_remark = holder.getLine(R.id.ll_remark);
                if (TextUtils.isEmpty(model.Remark)) {
                    ll_remark.setVisibility(View.GONE);
                } else {
                    ll_remark.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_remark, model.Remark);
                }
                ZdyGridView zgv_wlm = holder.getzdyGV(R.id.zgv_wlm);
                AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub> subComAdapter = new AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub>(BaseActivity.myActivity, R.layout.wlmsearch_list_item_sub) {
                    @Override
                    public void convert(AAViewHolder holder, YX_LXSearch_Info.YX_LXSearch_Sub wlmModel) {
                        TextView tv_wlm = holder.getTV(R.id.tv_wlmsearch_item_sub_info);
                        // IsDelete "1" and "2" each append their own suffix in red. Any other
                        // value shows the plain code, and it is red only when it contains 淡储.
                        if ("1".equals(wlmModel.IsDelete)) {
                            tv_wlm.setText(wlmModel.WLM + "(已调出)");
                            tv_wlm.setTextColor(getResources().getColor(R.color.red_color));
                        } else if ("2".equals(wlmModel.IsDelete)) {
                            tv_wlm.setText(wlmModel.WLM + "(异常码)");
                            tv_wlm.setTextColor(getResources().getColor(R.color.red_color));
                        } else {
                            tv_wlm.setText(wlmModel.WLM);
                            if (wlmModel.WLM.contains("淡储")) {
                                tv_wlm.setTextColor(getResources().getColor(R.color.red_color));
                            } else {
                                tv_wlm.setTextColor(getResources().getColor(R.color.shen_color));
                            }
                        }
                    }
                };
                subComAdapter.resetData(model.lstSubInfo);
                zgv_wlm.setAdapter(subComAdapter);
            }
        };

        // Changing the selection relabels the quantity caption with the chosen button's text and
        // fires btn_cx. The query then always matches the selected mode.
        rad_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                tv_codeName.setText(rb.getText().toString() + "件数:");
                btn_cx.performClick();
            }
        });
        // If this changes the group's selection, the listener above fires and runs the first query
        // without any user action.
        rad_fh.setChecked(true);
    }

    private void initHint() {
        // Fetches a tip text. The hint view is made visible only when the JSON reply has an Info
        // key; parse errors and request errors leave it as it was.
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetLXInfo_Tips");
        MyAsyncTask myAsyncTask = new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    if (obj.has("Info")) {
                        mTvHint.setText(obj.getString("Info"));
                        mTvHint.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected void onError() {

            }
        };
        myAsyncTask.execute(request);
    }

    /**
     * 搜索
     */
    protected void initSearch() {
        try {
            // The adapter is attached only for the first page, so later pages append in place. A
            // fresh search also swaps back from wlmSearchAdapter here, because every caller first
            // resets page to 1.
            if (page == 1)
                rslv_cxjg.setAdapter(mainInfoAdapter);
            String kssj = getEtText(et_startTime);
            String jssj = getEtText(et_endTime);
            String url = "";
            // The shipping radio selects the shipping endpoint; otherwise the return endpoint is
            // used.
            if (rad_fh.isChecked()) {
                url = "WLGZ/WLGZ.asmx/GetLXHistoryByDate_WangDian";
            } else {
                url = "WLGZ/WLGZ.asmx/GetLXHistoryByDate_TH_WangDian";
            }
            MessageRequest msg1 = new MessageRequest(url);
            msg1.add("limit", String.valueOf(10));
            msg1.add("page", String.valueOf(page));
            msg1.add("AccountID", CommonMethod_Share.getAccountId(this));
            // In return mode a previously chosen retailer is still sent here. With nothing picked,
            // lssId is the empty string.
            msg1.add("RetailerID", lssId);
            msg1.add("StartDate", kssj);
            msg1.add("EndDate", jssj);
            msg1.add("UserID", CommonMethod_Share.getUserId(this));
            // AsyncTask instances run only once, so each search builds a new one. The field keeps
            // it reachable for the dialog's cancel listener.
            searchLs = new SearchLs();
            searchLs.execute(msg1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取码
     */
    private void initGetWlmData() {
        // The code list is not paged: each call replaces the whole list and recomputes the
        // quantity total.
        rslv_cxjg.setAdapter(wlmSearchAdapter);
        String kstime = CommonClass.getEditText(et_startTime);
        String jstime = CommonClass.getEditText(et_endTime);
        MessageRequest msg = new MessageRequest("FarmerRecords/Farmer.asmx/GetLXToRetailer");
        msg.add("AccountID", CommonMethod_Share.getAccountId(this));
        msg.add("RetailerID", lssId);
        msg.add("StartDate", kstime);
        msg.add("EndDate", jstime);
        msg.add("UserID", CommonMethod_Share.getUserId(this));
        getWlmData = new GetWlmData();
        getWlmData.execute(msg);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == et_startTime) {
                // The start and end pickers share Calendar c. Each dialog opens at whichever date
                // was picked last in either field.
                new DatePickerDialog(LxcxLsCxActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        int month = c.get(Calendar.MONTH);
                        // Calendar months are zero-based, so monthOfYear 2 is written as 3. Month
                        // and day get no zero padding, so single digits stay one character.
                        month++;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int year1 = c.get(Calendar.YEAR);
                        et_startTime.setText(year1 + "-" + month + "-" + day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
            if (v == et_endTime) {
                new DatePickerDialog(LxcxLsCxActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        int month = c.get(Calendar.MONTH);
                        month++;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int year1 = c.get(Calendar.YEAR);
                        et_endTime.setText(year1 + "-" + month + "-" + day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
            if (v == et_lss) {
                Intent intent = new Intent(LxcxLsCxActivity.this, SearchLssActivity.class);
                intent.putExtra("tag", "流向历史查询");
                // Request code 1001 is the one onActivityResult checks before reading the chosen
                // retailer.
                startActivityForResult(intent, 1001);
            }
            if (v == btn_cx) {
                // Shipping mode with a retailer chosen loads that retailer's full code list and
                // shows the total row. Shipping mode without a retailer, and return mode always,
                // run paged history from page 1.
                if (rad_fh.isChecked()) {
                    if (TextUtils.isEmpty(et_lss.getText().toString())) { //未选择零售商
                        rslv_cxjg.setListViewMode(3);
                        lin_jshj.setVisibility(View.GONE);
                        page = 1;
                        initSearch();
                    } else { //已选择零售商
                        rslv_cxjg.setListViewMode(1);
                        lin_jshj.setVisibility(View.VISIBLE);
                        initGetWlmData();
                    }
                } else {
                    rslv_cxjg.setListViewMode(3);
                    lin_jshj.setVisibility(View.GONE);
                    page = 1;
                    initSearch();
                }
            }
        }
    };
    private String dqTime;
    /**
     * Shared by both date pickers and updated on each pick.
     */
    Calendar c = Calendar.getInstance();

    /**
     * 查询
     */
    SearchLs searchLs;

    /**
     * Background fetch of one history page. The result is applied to mainInfoAdapter according to
     * the page number current when it finishes.
     */
    class SearchLs extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... msg) {
            MessageResponse response = null;
            try {
                // Any exception becomes a null response, which onPostExecute reports as a timeout.
                response = MyHttpReq.GetReturnMsg(msg[0], LxcxLsCxActivity.this);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            rslv_cxjg.complete();
            if (page > 1) {
                page--;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse response) {
            // Does not run once the task is cancelled from the dialog; onCancelled then ends the
            // indicators.
            super.onPostExecute(response);
            try {
                progressDialog.dismiss();
                rslv_cxjg.complete();
                if (response == null) {
                    if (page > 1) {
                        page--;
                    }
                    ShowDialog.showAlert(LxcxLsCxActivity.this, "访问超时，请重试！");
                } else if (response.success.equals("true")) {
                    List<Store_LX_HistoryInfo> info = GsonUtil.GsonToList(response.message, Store_LX_HistoryInfo.class);
                    // Page 1 replaces the list and later pages append. An empty later page lowers
                    // the counter: if page 3 comes back empty, page drops to 2, and the next
                    // load-more asks for 3 again.
                    if (page == 1) {
                        mainInfoAdapter.resetData(info);
                    } else {
                        mainInfoAdapter.addData(info);
                        if (info.size() == 0) {
                            if (page > 1) {
                                page--;
                            }
                            ShowDialog.showToast(LxcxLsCxActivity.this, "没有更多内容了！");
                        }
                    }

                } else {
                    // A server-side failure also undoes the page advance before its message is
                    // shown as a toast.
                    if (page > 1) {
                        page--;
                    }
                    ShowDialog.showToast(LxcxLsCxActivity.this, response.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The listener is re-set on every run because GetWlmData shares this dialog.
                // Whichever task started last is the one cancelled when the dialog is dismissed by
                // the user.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        searchLs.cancel(true);
                    }
                });
                progressDialog.setMsg("正在查询...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (TextUtils.isEmpty(et_lss.getText().toString())) {
            lin_jshj.setVisibility(View.GONE);
            page = 1;
            initSearch();
        } else {
            lin_jshj.setVisibility(View.VISIBLE);
            initGetWlmData();
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        initSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the 1001 request is handled. The picked retailer's shop
        // name fills the field, and its code list loads immediately.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            lssWdID = data.getStringExtra("xzLssId");
            lssDpName = data.getStringExtra("xzlssDp");
            lssId = data.getStringExtra("xzlssId");
            et_lss.setText(lssDpName);
            lin_jshj.setVisibility(View.VISIBLE);
            initGetWlmData();
        }
    }

    /**
     * Latest code-list task, kept so the dialog's cancel listener can reach it.
     */
    GetWlmData getWlmData;

    /**
     * Background fetch of every code record for the chosen retailer and dates. Shows the rows and
     * the summed quantity.
     */
    class GetWlmData extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... msg) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(msg[0], LxcxLsCxActivity.this);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Unlike SearchLs, there is no page to roll back, so only the refresh indicator is
            // stopped.
            rslv_cxjg.complete();
        }

        @Override
        protected void onPostExecute(MessageResponse response) {
            super.onPostExecute(response);
            try {
                progressDialog.dismiss();
                rslv_cxjg.complete();
                if (response == null) {
                    // Null means the request threw or returned nothing. The list keeps its
                    // previous contents.
                    ShowDialog.showAlert(LxcxLsCxActivity.this, "服务器未返回数据");
                } else if (response.success.equals("true")) {
                    List<YX_LXSearch_Info> info = GsonUtil.GsonToList(response.message, YX_LXSearch_Info.class);
                    try {
                        wlmSearchAdapter.resetData(info);
                        // Sums LX_Number across rows, for example quantities "3" and "5" give 8. A
                        // non-numeric value throws into the inner catch, so the list updates but
                        // the total label keeps its old value.
                        if (info.size() > 0) {
                            int count = 0;
                            for (int i = 0; i < info.size(); i++) {
                                count += Integer.parseInt(info.get(i).LX_Number);
                            }
                            tv_wlmcount.setText(count + "");
                        } else {
                            tv_wlmcount.setText("0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Failures here use an alert dialog, while SearchLs shows server failures as a
                    // toast.
                    ShowDialog.showAlert(LxcxLsCxActivity.this, response.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Takes the shared dialog's cancel listener for this task, replacing any listener
                // set by SearchLs.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getWlmData.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
