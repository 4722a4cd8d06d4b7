/*
 * Shows the bulk text messages sent from the current account and reloads them on pull-to-refresh,
 * on load-more and after a new message is sent. initData clears the list and starts GetMsgList,
 * which posts GetSmsList_WD with the account ID, app type "WD" and user ID. While it runs, a
 * loading dialog is shown, and cancelling that dialog cancels the task. onPostExecute parses the
 * JSON in result.message into items, appends them and resets the adapter, switching between the
 * list and an empty view. initVariable must run before initData because the task uses
 * progressDialog.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerSms_WangDianSend;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信列表
 */
public class MsgListActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {

    private RefreshSwipeMenuListView refreshListView;
    /**
     * Holds the loaded messages and is passed to the adapter through resetData after each load;
     * list1 is only the empty list given to the adapter's constructor.
     */
    private List<T_FarmerSms_WangDianSend> list = new ArrayList<>();//短信列表
    private List<T_FarmerSms_WangDianSend> list1 = new ArrayList<>();//短信列表
    private AAComAdapter<T_FarmerSms_WangDianSend> msgAdapter;
    private TextView tv_send,title,tv_right;//群发
    private String wdID = "";
    private LoadingDialog progressDialog;
    Gson gson;
    /**
     * Holds the task currently running so the loading dialog's cancel listener can cancel it; each
     * initData call replaces it.
     */
    GetMsgList getMsgList;
    private View emptyView;
    private RelativeLayout maintitle;

    class GetMsgList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any failure in the request is turned into null, which onPostExecute reports as a
                // timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], MsgListActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the refresh
            // indicator is stopped here as well.
            refreshListView.complete();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog and refresh indicator are stopped first so they end whatever the
                // result.
                progressDialog.dismiss();
                refreshListView.complete();
                if (result == null) {
                    ShowDialog.showAlert(MsgListActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    List<T_FarmerSms_WangDianSend> msgList = GsonUtil.GsonToList(result.message, T_FarmerSms_WangDianSend.class);
                    // Items are appended, so a reload does not duplicate them only because
                    // initData clears list before each request.
                    list.addAll(msgList);
                    msgAdapter.resetData(list);
                    // An empty result hides the list and shows emptyView; one or more items do the
                    // reverse.
                    if (list.size() == 0) {
                        refreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        refreshListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    //弹窗消息返回的提示
                    ShowDialog.showToast(MsgListActivity.this, result.message);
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
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getMsgList.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取短信列表...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        title=getTe(R.id.title_text);
        tv_right=getTe(R.id.title_you);
        maintitle=getRela(R.id.main_title);
        title.setText("群发短信");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
        initData();
    }

    //初始化变量
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(MsgListActivity.this);
    }

    //初始化控件
    private void initView() {
        refreshListView = (RefreshSwipeMenuListView) findViewById(R.id.frag3_list);
        emptyView=findViewById(R.id.view);
        tv_send = (TextView) findViewById(R.id.tv_frag3_sendall);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setListViewMode(3);
        tv_send.setOnClickListener(onClick);
        msgAdapter = new AAComAdapter<T_FarmerSms_WangDianSend>(MsgListActivity.this, R.layout.qfmsg_list_item, list1, false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerSms_WangDianSend item) {
                // Retailer names come from SendToTop5UserName, and once SendToUserCount exceeds 5
                // an ellipsis follows them. For example, a count of 7 with 3 farmers renders
                // "names...(零售商7个、农户3人)", while a count of 5 has no ellipsis.
                if (item.SendToUserCount <= 5) {
                    holder.setText(R.id.tv_qfmsg_item_name, item.SendToTop5UserName + "(零售商" + item.SendToUserCount + "个、农户" + item.SendToFarmerCount + "人)");
                } else {
                    holder.setText(R.id.tv_qfmsg_item_name, item.SendToTop5UserName + "...(零售商" + item.SendToUserCount + "个、农户" + item.SendToFarmerCount + "人)");
                }
                holder.setText(R.id.tv_qfmsg_item_sendtime, item.AddTime);
                holder.setText(R.id.tv_qfmsg_item_msgcontent, item.MsgContent);
                // The tv_frag3_wdmsg view in each row is always hidden on this screen.
                holder.getTV(R.id.tv_frag3_wdmsg).setVisibility(View.GONE);
                TextView tv = holder.getTV(R.id.tv_qfmsg_item_msgstate);
                // AuditState 0 and 1 both hide the status line; any other value shows "未通过："
                // followed by AuditRemark.
                if (item.AuditState == 0) {
                    tv.setVisibility(View.GONE);
                } else if (item.AuditState == 1) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setText("未通过：" + item.AuditRemark);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        };
        refreshListView.setAdapter(msgAdapter);
    }

    //初始化数据
    private void initData() {
        // Clearing first makes every refresh, load-more or return from the compose screen reload
        // the full list rather than page it.
        list.clear();
        MessageRequest messageRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsList_WD");
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
        messageRequest.add("AppType", "WD");
        messageRequest.add("UserID", CommonMethod_Share.getUserId(this));
        getMsgList = new GetMsgList();
        getMsgList.execute(messageRequest);
    }

    //下拉刷新、上拉加载
    @Override
    public void onRefresh() {
        // Pull-down and load-more both run the same full reload.
        initData();
    }

    @Override
    public void onLoadMore() {
        initData();
    }



    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_send) {
                //群发短信
                Intent intent = new Intent(MsgListActivity.this, QfMsgActivity.class);
                intent.putExtra("tag", "群发短信");
                // The compose screen is started with request code 1001, and only a RESULT_OK
                // return under that code triggers a reload in onActivityResult.
                startActivityForResult(intent, 1001);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                initData();
            }
        }
    }
}
