/*
 * Lets the user pick one meeting from a server-supplied list and returns it to the calling screen
 * as a JSON string in the result intent. onCreate reads the "lssID" extra, builds the list view
 * and its adapter, then starts a GetHyList task; pull-to-refresh and load-more both rerun that
 * same request. The task shows the loading dialog first, runs the HTTP call off the UI thread, and
 * on completion either replaces all adapter rows or shows an alert or toast. Cancelling the dialog
 * cancels whichever task the getHyList field holds at that moment.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.IntroducMeetingInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.List;

public class Zjs_add_xzhyActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {

    //ToolBar
    private TextView tv_right, title;

    Gson gson;
    /**
     * Set by initGetHy before execute, so when the dialog's cancel listener runs it cancels the
     * task just started.
     */
    GetHyList getHyList;

    private RefreshSwipeMenuListView refreshListView;
    private AAComAdapter<IntroducMeetingInfo> hyAdapter;
    private View emptyView;

    private LoadingDialog progressDialog;

    /**
     * Sent to the server as RetailerID; getStringExtra overwrites the "" default, so this is null
     * when the caller passes no "lssID" extra.
     */
    private String lssID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zjs_add_xzhy);

        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);

        title.setText("选择会议");
        tv_right.setVisibility(View.GONE);

        lssID = getIntent().getStringExtra("lssID");

        // Order matters: initVariable creates the dialog that onPreExecute shows, and initView
        // creates the list and adapter that onPostExecute fills, so both must run before
        // initGetHy.
        initVariable();
        initView();
        initGetHy();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        refreshListView = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
        emptyView = findViewById(R.id.view_hytj);
        // The list shows this view whenever the adapter has no rows, e.g. before the first
        // response or after the server returns an empty array.
        refreshListView.setEmptyView(emptyView);

        refreshListView.setOnRefreshListener(this);
        refreshListView.setListViewMode(1);

        hyAdapter = new AAComAdapter<IntroducMeetingInfo>(myActivity, R.layout.activity_zjs_add_xzhy_list_item) {
            @Override
            public void convert(AAViewHolder holder, IntroducMeetingInfo hyInfo) {
                // An exception while binding one row is printed and swallowed, so a bad record
                // leaves that row partly filled rather than crashing the list.
                try {
                    holder.setText(R.id.tv_hymc, hyInfo.MeetingName);


                    LinearLayout line = holder.getLine(R.id.lin_hydd);
                    // TextUtils.isEmpty treats null and "" alike, so the whole address line is
                    // hidden in both cases.
                    if (!TextUtils.isEmpty(hyInfo.MeetingAddr)) {
                        holder.setText(R.id.tv_hydd, hyInfo.MeetingAddr);
                        line.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                    }

                    holder.setText(R.id.tv_hysj, hyInfo.MeetingTime);
                    // Codes "1", "2" and "3" map to fixed labels; any other value, null included,
                    // is shown as-is.
                    if ("1".equals(hyInfo.MeetingType)) {
                        holder.setText(R.id.tv_hylx, "势能大会");
                    } else if ("2".equals(hyInfo.MeetingType)) {
                        holder.setText(R.id.tv_hylx, "农民会");
                    } else if ("3".equals(hyInfo.MeetingType)) {
                        holder.setText(R.id.tv_hylx, "日常录入");
                    } else {
                        holder.setText(R.id.tv_hylx, hyInfo.MeetingType);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        refreshListView.setAdapter(hyAdapter);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntroducMeetingInfo hyInfo = hyAdapter.getItem(refreshListView, position);
                Intent intent = new Intent();
                // The chosen meeting is serialized with GsonUtil under "item", so the caller has
                // to parse it back into an IntroducMeetingInfo.
                intent.putExtra("item", GsonUtil.GsonString(hyInfo));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void initGetHy() {
        // Parameters are added by name to this service path; AppType is always "WD", and the
        // account, site and user ids come from CommonMethod_Share.
        MessageRequest m = new MessageRequest("FarmerRecords/Farmer.asmx/GetIntroducMeetingList");
        m.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        m.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
        m.add("RetailerID", lssID);
        m.add("AppType", "WD");

        m.add("UserId", CommonMethod_Share.getUserId(myActivity));

        getHyList = new GetHyList();
        getHyList.execute(m);
    }

    @Override
    public void onRefresh() {
        // No page number is sent, so refresh and load-more both fetch the full list again, and
        // onPostExecute replaces the rows rather than appending.
        initGetHy();
    }

    @Override
    public void onLoadMore() {
        initGetHy();
    }

    class GetHyList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        protected void onCancelled() {
            super.onCancelled();
            // Stops the list's refresh indicator, which onPostExecute would otherwise do, so a
            // cancelled load does not leave the list stuck refreshing.
            refreshListView.complete();
        }

        /**
         * Any failure of the HTTP call is swallowed and null returned, which onPostExecute reports
         * as a timeout alert.
         */
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(params[0], myActivity);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog and the refresh indicator are closed first so they close for every
                // outcome below.
                progressDialog.dismiss();
                refreshListView.complete();
                if (result == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    // success is compared with the string "true"; a null success throws and is
                    // caught below, and any other value shows the server's message as a toast.
                    if (result.success.equals("true")) {
                        // On success message carries a JSON array of meetings, and resetData swaps
                        // it in for the old rows.
                        List<IntroducMeetingInfo> hyList = GsonUtil.GsonToList(result.message, IntroducMeetingInfo.class);
                        hyAdapter.resetData(hyList);
                    } else {
                        ShowDialog.showToast(myActivity, result.message);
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
                // The listener is set again for every run; it reads getHyList, not this instance.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getHyList.cancel(true);
                    }
                });

                progressDialog.setMsg("正在获取会议列表...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
