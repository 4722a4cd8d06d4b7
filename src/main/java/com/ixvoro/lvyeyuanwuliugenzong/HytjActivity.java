/*
 * Shows meeting statistics for the current outlet in one list that switches between two tabs, 势能大会
 * (the default) and 农民会, each with its own adapter, request and AsyncTask. Taps on the date
 * fields, the search button and the tab buttons all go through one shared click listener. That
 * listener rebuilds the list adapter for the chosen tab and sends a request built from the two
 * date fields and the stored account, outlet and user ids. The tab flag btnFlag decides which
 * adapter the tap, refresh and response handlers use, so it must be set before any of them run.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerMeetingStat;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBigMeeting;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerMeeting;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HytjActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
    /**
     * Defaults for the date range, filled once in initView from CommonClass helpers (the start
     * value is built with an offset of -30) and then only changed through the pickers.
     */
    private String lastMouthTime = "",nowTime = "";
    private EditText et_startTime,et_endTime;
    private RefreshSwipeMenuListView rslv;
    /**
     * Hold the task that was last started for each tab, so the progress dialog's cancel listener
     * can cancel that instance.
     */
    GetNmh getNmh;
    GetSndh getSndh;
    private Button btn_nmh,btn_sndh,btn_search;
    private TextView tv_nmh_cc,tv_nmh_chrs,tv_nmh_ljms,tv_nmh_xl;
    Gson gson;
    private LinearLayout ll_nmh;
    private List<T_FarmerMeeting> nmhList1 = new ArrayList<>();
    private AAComAdapter<T_FarmerMeeting> nmhInfoAdapter;
    /**
     * Selects the active tab; every branch compares it with one of the two literal labels, so any
     * other value makes taps, refreshes and responses do nothing.
     */
    private String btnFlag = "势能大会";
    /**
     * One dialog is shared by both tasks; each task's onPreExecute replaces its cancel listener,
     * so cancelling it stops whichever task showed it last.
     */
    private LoadingDialog progressDialog;
    /**
     * Placeholder view shown instead of the list when a response has no rows.
     */
    private View wnr;
    /**
     * Backing lists handed to the adapters; resetData replaces their contents on each successful
     * response.
     */
    private List<T_FarmerBigMeeting> sndhList = new ArrayList<>();
    private AAComAdapter<T_FarmerBigMeeting> sndhAdapter;
    private TextView title,tv_right;
    private RelativeLayout maintitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hytj);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("势能大会");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // Order matters: the dialog must exist and the views must be bound before initSndhView
        // sets the adapter and initGetSndhList reads the date fields and shows the dialog.
        initVariable();
        initView();
        initSndhView();
        initClick();
        initGetSndhList();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
        wnr = findViewById(R.id.view_hytj);
        btn_nmh = (Button) findViewById(R.id.btn_hytj_nmh);
        btn_sndh = (Button) findViewById(R.id.btn_hytj_sndh);
        btn_search = (Button) findViewById(R.id.btn_hytj_cx);
        et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
        et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);


        tv_nmh_cc = (TextView) findViewById(R.id.tv_hytj_cc);
        tv_nmh_chrs = (TextView) findViewById(R.id.tv_hytj_chrs);
        tv_nmh_xl = (TextView) findViewById(R.id.tv_hytj_xl);
        tv_nmh_ljms = (TextView) findViewById(R.id.tv_hytj_ljms);
        ll_nmh = (LinearLayout) findViewById(R.id.ll_hytj_nmh);

        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);

        lastMouthTime = CommonClass.getDateTime4(-30);
        nowTime = CommonClass.getDateTime3();
        et_startTime.setText(lastMouthTime);
        et_endTime.setText(nowTime);
        // TYPE_NULL keeps the soft keyboard from opening, so the dates can only be changed through
        // the click listener's date pickers.
        et_startTime.setInputType(InputType.TYPE_NULL);
        et_endTime.setInputType(InputType.TYPE_NULL);
        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);

        btn_search.setOnClickListener(onClick);
        btn_nmh.setOnClickListener(onClick);
        btn_sndh.setOnClickListener(onClick);
    }

    /**
     * Builds the 农民会 adapter and swaps it onto the list; it is called only from the 农民会 button, so
     * nmhInfoAdapter stays null until that tab has been opened once.
     */
    private void initAdapter() {
        nmhInfoAdapter = new AAComAdapter<T_FarmerMeeting>(this,R.layout.lookdj_nmh_list_item,nmhList1,false) {
            @Override
            public void convert(AAViewHolder helper, T_FarmerMeeting item) {
                // The converted bag count is passed to CommonClass.div with 200.0 and 2 before
                // being shown with the 件 unit; the same conversion is used for the 势能大会 rows and
                // the 农民会 summary.
                double buyCount = item.AllConvertBagCount;
                // The attendee count is the size of lstFarmer, so a row whose list is null would
                // throw here.
                helper.setText(R.id.tv_nmh_chcount, item.lstFarmer.size() + "人");
                helper.setText(R.id.tv_nmh_ljms, item.AllMu + "亩");
                helper.setText(R.id.tv_nmh_xlcount, CommonClass.div(buyCount,200.0,2) + "件");
                helper.setText(R.id.tv_nmh_cc, item.MeetingName);
            }
        };
        rslv.setAdapter(nmhInfoAdapter);
    }

    /**
     * Creates a fresh 势能大会 adapter on every call, the first time in onCreate and again each time
     * that tab is chosen, and makes it the list's adapter.
     */
    private void initSndhView(){
            sndhAdapter = new AAComAdapter<T_FarmerBigMeeting>(this,R.layout.lookdj_sndh_list_item,sndhList,false) {
                @Override
                public void convert(AAViewHolder helper, T_FarmerBigMeeting item) {
                    double buyCount = item.AllConvertBagCount;
                    helper.setText(R.id.tv_wdmc, item.WangDianName);
                    helper.setText(R.id.tv_lookdjjl_sndh_list_item_chrs, item.RetailerCount + "个");
                    helper.setText(R.id.tv_lookdjjl_sndh_list_item_gml, CommonClass.div(buyCount,200.0,2) + "件");
                    helper.setText(R.id.tv_lookdjjl_sndh_list_item_ljms, item.AllFarmerCount  + "人");
                    helper.setText(R.id.tv_sndh_title_hymc, item.MeetingName);
                    helper.setText(R.id.tv_sndh_title_hylocation, item.MeetingAddr);
                    helper.setText(R.id.tv_sndh_title_hytime, item.MeetingTime);
                    Button btn = helper.getBtn(R.id.btn_sndh_list_item_hystate);
                    // State "1" shows the green 进行中 badge and "0" the red 已结束 badge; any other
                    // value leaves the button as the inflated or recycled view last had it.
                    if("1".equals(item.State)){
                        btn.setBackground(getResources().getDrawable(R.drawable.button_all_green));
                        btn.setText("进行中");
                    }else if("0".equals(item.State)){
                        btn.setBackground(getResources().getDrawable(R.drawable.button_bg_red));
                        btn.setText("已结束");
                    }
                }
            };
            rslv.setAdapter(sndhAdapter);
    }

    private void initClick() {
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are read at position minus one, so tapping list position 1 opens
                // adapter item 0.
                if("农民会".equals(btnFlag) ){
                    Intent intent = new Intent(HytjActivity.this, LookDjNmhActivity.class);
                    intent.putExtra("nmhItem",GsonUtil.GsonString(nmhInfoAdapter.getItem(position-1)));
                    intent.putExtra("lssName",nmhInfoAdapter.getItem(position-1).RetailerName);
                    startActivity(intent);
                }else if("势能大会".equals(btnFlag) ){
                    // The 势能大会 detail screen is started for a result with request code 1001, which
                    // onActivityResult uses to reload the list.
                    Intent intent = new Intent(HytjActivity.this, LookDjjlSndhLssActivity.class);
                    intent.putExtra("wdID",CommonMethod_Share.getWangDianId(HytjActivity.this));
                    intent.putExtra("MeetingID",sndhAdapter.getItem(position-1).ID+"");
                    intent.putExtra("state",sndhAdapter.getItem(position-1).State);
                    intent.putExtra("tjUserId",sndhAdapter.getItem(position-1).AddUserId+"");
                    startActivityForResult(intent,1001);
                }
            }
        });
    }

    /**
     * Requests the 农民会 statistics for the dates currently shown in the two fields; the fields are
     * sent as displayed, so their format is whatever the pickers or the defaults wrote.
     */
    private void initData(){
        MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetMeetingList_WD");
        req.add("StartDate",CommonClass.getEditText(et_startTime));
        req.add("EndDate",CommonClass.getEditText(et_endTime));
        req.add("AccountID", CommonMethod_Share.getAccountId(this));
        req.add("WangDianID",CommonMethod_Share.getWangDianId(this));
        req.add("AppType","WD");
        req.add("UserId",CommonMethod_Share.getUserId(this));
        getNmh = new GetNmh();
        getNmh.execute(req);
    }

    /**
     * Same parameters as initData, sent to the big-meeting endpoint; each call starts a new
     * GetSndh and replaces the stored reference.
     */
    private void initGetSndhList(){
        MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingList_WD");
        req.add("StartDate",CommonClass.getEditText(et_startTime));
        req.add("EndDate",CommonClass.getEditText(et_endTime));
        req.add("AccountID", CommonMethod_Share.getAccountId(this));
        req.add("WangDianID",CommonMethod_Share.getWangDianId(this));
        req.add("AppType","WD");
        req.add("UserId",CommonMethod_Share.getUserId(this));
        getSndh = new GetSndh();
        getSndh.execute(req);
    }

    class GetSndh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... request) {
            try {
                // Any exception from the request becomes a null result, which onPostExecute
                // reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(request[0], HytjActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Ends the pull-to-refresh or load-more animation when the dialog's cancel stops the
            // task, because onPostExecute does not run after a cancel.
            rslv.complete();
        }

        @Override
        protected void onPostExecute(final MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog and refresh state are cleared first so they end even when the result
                // is null, an error or fails to parse.
                progressDialog.dismiss();
                rslv.complete();
                if (result == null) {
                    ShowDialog.showAlert(HytjActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    // If the user switched to 农民会 while this request ran, the response is dropped
                    // so it does not overwrite the other tab.
                    if("势能大会".equals(btnFlag)) {
                        // The server's literal string {totalCounts:0} marks an empty result;
                        // anything else is parsed as a JSON list of meetings.
                        if ("{totalCounts:0}".equals(result.message)) {
                            rslv.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        } else {
                            sndhAdapter.resetData(GsonUtil.GsonToList(result.message,T_FarmerBigMeeting.class));
                            rslv.setVisibility(View.VISIBLE);
                            wnr.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // A response whose success field is not "true" has its message shown as a
                    // toast and leaves the current list unchanged.
                    ShowDialog.showToast(HytjActivity.this,result.message);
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
                    public void onCancel(DialogInterface dialog) {
                        // Cancels through the stored field rather than this instance; both point
                        // to the same task because getSndh is assigned before execute.
                        getSndh.cancel(true);
                    }
                });
                progressDialog.setMsg("获取势能大会列表中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        if("农民会".equals(btnFlag)) {
            initData();
        }else if("势能大会".equals(btnFlag)) {
            initGetSndhList();
        }
    }

    @Override
    public void onLoadMore() {
        if("农民会".equals(btnFlag)) {
            initData();
        }else if("势能大会".equals(btnFlag)) {
            initGetSndhList();
        }
    }

    class GetNmh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... request) {
            try {
                return MyHttpReq.GetReturnMsg(request[0], HytjActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            rslv.complete();
        }

        @Override
        protected void onPostExecute(final MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                rslv.complete();
                if (result == null) {
                    ShowDialog.showAlert(HytjActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    // The 农民会 response is one statistics object that holds both the summary totals
                    // and the meeting list.
                    FarmerMeetingStat fs = GsonUtil.GsonToBean(result.message, FarmerMeetingStat.class);
                    // If the user has switched to 势能大会 while this request ran, the response is
                    // dropped so it does not overwrite the other tab.
                    if("农民会".equals(btnFlag)) {
                        double buyCount = fs.BuyCount;
                        // The summary block is shown only on this tab; the 势能大会 button hides it
                        // again.
                        ll_nmh.setVisibility(View.VISIBLE);
                        tv_nmh_cc.setText(fs.MeetingCount + "场");
                        tv_nmh_chrs.setText(fs.FarmerCount + "人");
                        tv_nmh_xl.setText(CommonClass.div(buyCount,200.0,2) + "件");
                        tv_nmh_ljms.setText(fs.MuCount + "亩");
                        nmhInfoAdapter.resetData(fs.lstMeeting);
                        // The list is reset before the empty check, so an empty response clears
                        // the old rows and shows the placeholder.
                        if (fs.lstMeeting.size() == 0) {
                            rslv.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        } else {
                            rslv.setVisibility(View.VISIBLE);
                            wnr.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ShowDialog.showToast(HytjActivity.this,result.message);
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
                    public void onCancel(DialogInterface dialog) {
                        getNmh.cancel(true);
                    }
                });
                progressDialog.setMsg("获取农民会列表中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One Calendar shared by both date pickers, so each picker opens at the date last chosen in
     * either field, not at the text in its own field.
     */
    Calendar c = Calendar.getInstance();
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == et_startTime) {
                new DatePickerDialog(HytjActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months start at 0, so 1 is added for display; a picked month
                        // index of 2 is written as 3, and the day and month are not zero-padded.
                        c.set(year, month, day);
                        int m = c.get(Calendar.MONTH) + 1;
                        et_startTime.setText((c.get(Calendar.YEAR))
                                + "-" + m + "-" + (c.get(Calendar.DATE)));
                    }

                }, c.get(Calendar.YEAR),// 年份
                        c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
            }
            if (v == et_endTime) {
                new DatePickerDialog(HytjActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        c.set(year, month, day);
                        int m = c.get(Calendar.MONTH) + 1;
                        et_endTime.setText((c.get(Calendar.YEAR))
                                + "-" + m + "-" + (c.get(Calendar.DATE)));
                    }

                }, c.get(Calendar.YEAR),// 年份
                        c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
            }
            // Search only reloads the active tab with the current dates; it does not rebuild the
            // adapter.
            if(v == btn_search){
                if("农民会".equals(btnFlag)) {
                    initData();
                }else if("势能大会".equals(btnFlag)) {
                    initGetSndhList();
                }
            }

            // Switching to 农民会 sets the flag before building the adapter and sending the request,
            // so the response and later taps use this tab.
            if(v == btn_nmh){
                btnFlag = "农民会";
                btn_nmh.setBackground(getResources().getDrawable(R.drawable.button_all_green));
                btn_nmh.setTextColor(getResources().getColor(R.color.white));
                btn_sndh.setBackground(getResources().getDrawable(R.drawable.button_yj_bg));
                btn_sndh.setTextColor(getResources().getColor(R.color.green));
                initAdapter();
                initData();
            }
            if(v == btn_sndh){
                // Hides the 农民会 summary block because it belongs only to that tab.
                ll_nmh.setVisibility(View.GONE);
                btnFlag = "势能大会";
                btn_nmh.setBackground(getResources().getDrawable(R.drawable.button_yj_bg));
                btn_nmh.setTextColor(getResources().getColor(R.color.green));
                btn_sndh.setBackground(getResources().getDrawable(R.drawable.button_all_green));
                btn_sndh.setTextColor(getResources().getColor(R.color.white));
                initSndhView();
                initGetSndhList();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the 势能大会 list only when the detail screen started from an item tap (code 1001)
        // finishes with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            initGetSndhList();
        }
    }
}
