/*
 * Shows one meeting's summary and a per-retailer breakdown, and can send a request to end the
 * meeting. onCreate reads the intent extras, builds the views and starts GetLss. When GetLss
 * succeeds, it fills the header text views, replaces the adapter rows and stores the meeting
 * record ID in sndhID, which row taps then pass to LookDjjlSndhActivity. Pull-to-refresh and
 * load-more both repeat the same full request. GetLss and EndSndh share one LoadingDialog, and
 * each task installs its own cancel listener on it before showing it.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerBigMeetingRetailerStat;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerBigMeetingStat;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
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
import java.util.List;

public class LookDjjlSndhLssActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
    private TextView tv_right, title;
    private RelativeLayout maintitle;
    private TextView tv_hylocation, tv_hyname, tv_hytime, tv_lss, tv_gm, tv_ms;
    private RefreshSwipeMenuListView lv_chry;
    Gson gson;
    private LoadingDialog progressDialog;
    /**
     * sndhID is set only after a successful list response, and row taps read it from here.
     */
    private String MeetingID = "", sndhID = "",state="";
    GetLss getLss;
    EndSndh endSndh;
    private AAComAdapter<FarmerBigMeetingRetailerStat> lssAdapter;
    private List<FarmerBigMeetingRetailerStat> lssList = new ArrayList<>();
    private  String tjUserId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_djjl_sndh_lss);
        Intent it = getIntent();
        // getStringExtra returns null for an extra the caller did not supply, which replaces the
        // empty default.
        MeetingID = it.getStringExtra("MeetingID");
        state = it.getStringExtra("state");
        tjUserId=it.getStringExtra("tjUserId");
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("势能大会详情");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        lv_chry = (RefreshSwipeMenuListView) findViewById(R.id.lv_sndh_chlist);
        tv_hylocation = (TextView) findViewById(R.id.tv_sndh_title_hylocation);
        tv_hyname = (TextView) findViewById(R.id.tv_sndh_title_hymc);
        tv_hytime = (TextView) findViewById(R.id.tv_sndh_title_hytime);
        tv_lss = (TextView) findViewById(R.id.tv_lookdjjl_sndh_list_item_chrs);
        tv_gm = (TextView) findViewById(R.id.tv_lookdjjl_sndh_list_item_gml);
        tv_ms = (TextView) findViewById(R.id.tv_lookdjjl_sndh_list_item_ljms);
        lv_chry.setOnRefreshListener(this); // 设置刷新监听
        lv_chry.setListViewMode(3);
        // The adapter wraps lssList, and later responses swap its contents through resetData
        // instead of building a new adapter.
        lssAdapter = new AAComAdapter<FarmerBigMeetingRetailerStat>(LookDjjlSndhLssActivity.this, R.layout.color_list_item, lssList, false) {
            @Override
            public void convert(AAViewHolder helper, FarmerBigMeetingRetailerStat item) {
                helper.setText(R.id.tv_nmhfrag_item_name, item.Name);
                helper.setText(R.id.tv_nmhfrag_item_phone, item.FarmerCount + "人");
                helper.setText(R.id.tv_nmhfrag_item_ms, item.MuCount + "亩");
                helper.setText(R.id.tv_nmhfrag_item_gml, item.BuyCount + "包");
                // INVISIBLE hides the edit column but keeps its layout space, so the other columns
                // stay where the row layout puts them.
                helper.getTV(R.id.tv_nmhfrag_item_xg).setVisibility(View.INVISIBLE);
            }
        };
        lv_chry.setAdapter(lssAdapter);
        lv_chry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(LookDjjlSndhLssActivity.this, LookDjjlSndhActivity.class);
                it.putExtra("sndhID", sndhID);
                // The offset assumes the list reports its first data row at position 1, so a tap
                // on the first retailer reads adapter item 0.
                it.putExtra("lssID", String.valueOf(lssAdapter.getItem(position - 1).RetailerID));
                it.putExtra("lssName", lssAdapter.getItem(position - 1).Name);
                it.putExtra("state", state);
                startActivity(it);
            }
        });
    }

    private void initData() {
        // Identity values are read again from CommonMethod_Share on every call, so each refresh
        // sends current account, outlet and user IDs.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingRetailerList_WD");
        request.add("MeetingID", MeetingID);
        request.add("AccountID", CommonMethod_Share.getAccountId(LookDjjlSndhLssActivity.this));
        request.add("WangDianID", CommonMethod_Share.getWangDianId(LookDjjlSndhLssActivity.this));
        request.add("AppType","WD");
        request.add("UserId", CommonMethod_Share.getUserId(LookDjjlSndhLssActivity.this));
        // An AsyncTask instance can run only once, so every load creates a new one and overwrites
        // getLss, which the dialog's cancel listener reads.
        getLss = new GetLss();
        getLss.execute(request);
    }

    private void initJshy() {
        // Unlike the list request, this one sends no AppType field.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/EndFarmerBigMeeting");
        request.add("MeetingID", MeetingID);
        request.add("AccountID", CommonMethod_Share.getAccountId(LookDjjlSndhLssActivity.this));
        request.add("WangDianID", CommonMethod_Share.getWangDianId(LookDjjlSndhLssActivity.this));
        request.add("UserId", CommonMethod_Share.getUserId(LookDjjlSndhLssActivity.this));
        endSndh = new EndSndh();
        endSndh.execute(request);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * There is no paging here: load-more fetches the whole list again, and the rows are replaced
     * rather than appended.
     */
    @Override
    public void onLoadMore() {
        initData();
    }

    class GetLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any failure, network or parsing, becomes null, and onPostExecute reports null as
                // a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], LookDjjlSndhLssActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            lv_chry.complete();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                // The dialog is closed and the list's refresh state is stopped before any branch,
                // so neither stays active when the call fails.
                lv_chry.complete();
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlSndhLssActivity.this, "访问超时，请重试！");
                    return;
                }
                // success arrives as a string. A null value would throw here, and the catch below
                // would swallow it with no message to the user.
                if (result.success.equals("true")) {
                    // On success, message carries a JSON-encoded FarmerBigMeetingStat with the
                    // totals and the retailer list.
                    FarmerBigMeetingStat lstr = GsonUtil.GsonToBean(result.message, FarmerBigMeetingStat.class);
                    double d = lstr.BuyCount;
                    tv_hylocation.setText(lstr.MeetingAddr);
                    tv_hyname.setText(lstr.MeetingName);
                    tv_hytime.setText(lstr.MeetingTime);
                    tv_lss.setText(lstr.RetailerCount + "个");
                    tv_gm.setText(lstr.FarmerCount + "人");
                    // BuyCount is divided by 200 with 2 as the precision argument, so a BuyCount
                    // of 450 displays as 2.25件.
                    tv_ms.setText(CommonClass.div(d, 200.0, 2) + "件");
                    // resetData replaces every row with the response's retailer list.
                    lssAdapter.resetData(lstr.lstRetailerStat);
                    sndhID = String.valueOf(lstr.ID);
                } else {
                    ShowDialog.showToast(LookDjjlSndhLssActivity.this, result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The listener is reset on each run because the dialog is shared, and cancel(true)
                // interrupts the request so that onCancelled runs in place of onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getLss.cancel(true);
                    }
                });
                progressDialog.setMsg("获取零售商列表中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class EndSndh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        /**
         * Uses the same request path as GetLss, so any exception also surfaces as null.
         */
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], LookDjjlSndhLssActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Unlike GetLss, there is no list refresh state to stop here.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The shared dialog is dismissed first so it stays open on no outcome.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlSndhLssActivity.this, "访问超时，请重试！");
                    return;
                }
                if (result.success.equals("true")) {
                    // RESULT_OK tells the starting activity that the meeting ended, and goback
                    // then closes this screen.
                    setResult(RESULT_OK);
                    goback(null);
                } else {
                    // A failed end request keeps the user on this screen and shows the server's
                    // message.
                    ShowDialog.showToast(LookDjjlSndhLssActivity.this, result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // This replaces GetLss's listener, so cancelling the dialog now aborts the end
                // request.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        endSndh.cancel(true);
                    }
                });
                progressDialog.setMsg("正在结束势能大会...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
