/*
 * Lets the user pick a text-message template from one of two tabs, system templates or the user's
 * own, and hands the chosen text back to the calling activity as a result. onCreate shrinks the
 * window to a centered box, shows the system tab and starts fetching system templates. Each tab
 * tap switches which panel is visible and refetches through an AsyncTask. The task posts a
 * MessageRequest, parses the JSON message into a list and pushes it into that tab's adapter, or
 * shows a placeholder view when the list is empty. All three tasks share one loading dialog, and
 * deleting one of the user's own templates reloads that list.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerSmsTpl;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ZdyDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class XzmbActivity extends BaseActivity {

    private TextView tv_back;
    private Button btn_back;
    private TextView tv_mymb;
    private TextView tv_xtmb;

    private View view_my;
    private View view_xt;

    private LinearLayout ll_mymb;
    private LinearLayout ll_xtmb;

    private ListView lv_mymb;
    private ListView lv_xtmb;

    /**
     * One loading dialog serves every request. Each task's onPreExecute replaces its cancel
     * listener, so cancelling the dialog stops whichever task started last.
     */
    private LoadingDialog progressDialog;
    Gson gson;
    /**
     * Each task field holds the most recent instance so the dialog's cancel listener can reach it.
     * A new instance is made per request because an AsyncTask can be executed only once.
     */
    GetMyMb getMyMb;
    DeleteMyMb deleteMyMb;
    GetXtMb getXtMb;

    /**
     * Set from the tapped own template's ID before the delete dialog opens; initDeleteMsg sends it
     * as TplID.
     */
    private String msgID = "";
    /**
     * Text of the last chosen template, copied into the result Intent under "msgContentMb".
     */
    private String msgContent = "";

    /**
     * Placeholder views shown in place of the lists when a fetch returns no items.
     */
    private View my_wnr;
    private View xt_wnr;

    /**
     * myMbAdapter is created only in initMyMbView, on each tap of the own-template tab, and stays
     * null until the first such tap.
     */
    private AAComAdapter<T_FarmerSmsTpl_Retailer> myMbAdapter;
    private AAComAdapter<T_FarmerSmsTpl> xtMbAdapter;

    /**
     * myMbList collects parsed own templates and is cleared by initData before each fetch. MbList
     * plays the same role for system templates. The lists ending in 1 are only handed to the
     * adapters at construction.
     */
    private List<T_FarmerSmsTpl_Retailer> myMbList = new ArrayList<>();
    private List<T_FarmerSmsTpl_Retailer> myMbList1 = new ArrayList<>();
    private List<T_FarmerSmsTpl> MbList = new ArrayList<>();

    private List<T_FarmerSmsTpl> msgMbXmList1 = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbYmList1 = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbXmList = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbYmList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xzmb);

        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The cast truncates toward zero, so a 1920 by 1080 screen gives a height of 1344 and a
        // width of 972.
        layoutParams.height = (int) (display.getHeight() * 0.7); // 高度设置为屏幕的0.7
        layoutParams.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setGravity(Gravity.CENTER);
        // initVariable must run before initGetXtMb because the task's onPreExecute uses
        // progressDialog. initView must also come first because onPostExecute uses xtMbAdapter and
        // the list views.
        initVariable();
        initView();
        initGetXtMb();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(XzmbActivity.this);
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_xzmb_back);
        btn_back = (Button) findViewById(R.id.btn_xzmb_back);
        tv_mymb = (TextView) findViewById(R.id.tv_xzmb_mymb);
        tv_xtmb = (TextView) findViewById(R.id.tv_xzmb_xtmb);

        view_my = findViewById(R.id.view_xzmb_my);
        view_xt = findViewById(R.id.view_xzmb_xt);

        ll_mymb = (LinearLayout) findViewById(R.id.ll_xzmb_mymb);
        ll_xtmb = (LinearLayout) findViewById(R.id.ll_xtmb_xm);

        lv_mymb = (ListView) findViewById(R.id.mymbfrag_list);
        lv_xtmb = (ListView) findViewById(R.id.xtmbfrag_xt_list);

        my_wnr = findViewById(R.id.view);
        xt_wnr = findViewById(R.id.view_xt);

        // The initial state matches the system tab: the own-template panel is hidden, the system
        // tab is highlighted green and the own tab is greyed.
        ll_mymb.setVisibility(View.GONE);
        ll_xtmb.setVisibility(View.VISIBLE);
        tv_mymb.setTextColor(getResources().getColor(R.color.qian_color));
        view_my.setBackgroundColor(getResources().getColor(R.color.gray));
        tv_xtmb.setTextColor(getResources().getColor(R.color.green));
        view_xt.setBackgroundColor(getResources().getColor(R.color.green));

        tv_mymb.setOnClickListener(onClick);
        tv_xtmb.setOnClickListener(onClick);
        tv_back.setOnClickListener(onClick);
        btn_back.setOnClickListener(onClick);

        xtMbAdapter = new AAComAdapter<T_FarmerSmsTpl>(XzmbActivity.this, R.layout.msgmb_item, msgMbXmList1, false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerSmsTpl model) {
                holder.setText(R.id.tv_msgmb_item_content, model.TplContent);
            }
        };
        lv_xtmb.setAdapter(xtMbAdapter);
        lv_xtmb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads from the adapter's current data, that is, whatever the last
                // resetData loaded.
                msgContent = xtMbAdapter.getItem(position).TplContent;
                Intent intent = new Intent();
                intent.putExtra("msgContentMb", msgContent);
                // The text travels in the "msgContentMb" extra, the same key the own-template
                // branch uses.
                setResult(RESULT_OK, intent);
                goback(null);
            }
        });
    }

    /**
     * Reloads own templates. It must follow initMyMbView because GetMyMb.onPostExecute calls
     * myMbAdapter.resetData. With a null adapter that call throws inside the catch, and neither
     * the list nor the placeholder visibility is updated.
     */
    private void initData() {
        // Cleared before the request, so appending the response in onPostExecute replaces the old
        // entries instead of extending them.
        myMbList.clear();
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
        request.add("AccountID", CommonMethod_Share.getAccountId(XzmbActivity.this));
        request.add("AppType", "WD");
        request.add("UserID", CommonMethod_Share.getUserId(XzmbActivity.this));
        getMyMb = new GetMyMb();
        getMyMb.execute(request);
    }

    // 获取“我的模板”
    class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                // Any exception is swallowed and leaves response null, which onPostExecute reports
                // with the same timeout alert as a missing response.
                response = MyHttpReq.GetReturnMsg(params[0], XzmbActivity.this);
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // Dismissed first so the dialog closes on every outcome, including the failure
                // paths.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared with the string "true". Any other value counts as a
                    // server-side failure, and its message is shown as a toast.
                    if (result.success.equals("true")) {
                        // When success is "true", message carries the JSON array of templates.
                        myMbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTpl_Retailer.class));
                        myMbAdapter.resetData(myMbList);
                        // For example, an empty array gives size 0, so the list is hidden and
                        // my_wnr is shown.
                        if (myMbList.size() == 0) {
                            lv_mymb.setVisibility(View.GONE);
                            my_wnr.setVisibility(View.VISIBLE);
                        } else {
                            lv_mymb.setVisibility(View.VISIBLE);
                            my_wnr.setVisibility(View.GONE);
                        }
                    } else {
                        ShowDialog.showToast(XzmbActivity.this, result.message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels this task, so onCancelled runs in place of
                        // onPostExecute and the list is left as it was.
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

    /**
     * Deletes the template whose ID the last tap in the own list stored in msgID.
     */
    private void initDeleteMsg() {
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/DeleteSmsRetailerTpl");
        request.add("AccountID", CommonMethod_Share.getAccountId(XzmbActivity.this));
        request.add("AppType", "WD");
        request.add("TplID", msgID);
        request.add("UserID", CommonMethod_Share.getUserId(XzmbActivity.this));
        deleteMyMb = new DeleteMyMb();
        deleteMyMb.execute(request);
    }

    // 删除“我的模板”
    class DeleteMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                // Same request path as GetMyMb: a failure becomes a null response and a timeout
                // alert.
                response = MyHttpReq.GetReturnMsg(params[0], XzmbActivity.this);
            } catch (Exception e) {

            }
            return response;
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
                    ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // On success the own list is fetched again, so the deleted item disappears
                        // only after the server confirms the deletion.
                        initData();
                    } else {
                        ShowDialog.showToast(XzmbActivity.this, result.message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // As with the fetch tasks, cancelling stops this delete task from reaching
                        // onPostExecute, so no reload follows.
                        deleteMyMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在删除我的模板...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initMyMbView() {
        // A fresh adapter and click listener are installed on each tab tap, replacing the previous
        // ones on lv_mymb.
        myMbAdapter = new AAComAdapter<T_FarmerSmsTpl_Retailer>(XzmbActivity.this, R.layout.msgmb_item, myMbList1, false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerSmsTpl_Retailer model) {
                holder.setText(R.id.tv_msgmb_item_content, model.TplContent);
            }
        };

        lv_mymb.setAdapter(myMbAdapter);
        lv_mymb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The ID is stored before the dialog opens because the delete button's handler
                // reads msgID rather than the position.
                msgID = String.valueOf(myMbAdapter.getItem(position).ID);
                final ZdyDialog md = new ZdyDialog(XzmbActivity.this);
                md.setTitle("我的模板");
                md.setMessage(myMbAdapter.getItem(position).TplContent);
                // The positive button deletes and the negative button selects; both then dismiss
                // the dialog.
                md.setPositiveButton("删除该模板", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initDeleteMsg();
                        md.dismiss();
                    }
                });
                md.setNegativeButton("选择该模板", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read again by position when the button is pressed, from the adapter's
                        // data at that moment.
                        msgContent = myMbAdapter.getItem(position).TplContent;
                        Intent intent = new Intent();
                        intent.putExtra("msgContentMb", msgContent);
                        setResult(RESULT_OK, intent);
                        goback(null);
                        md.dismiss();
                    }
                });
                md.show();
            }
        });
    }

    private void initGetXtMb() {
        msgMbXmList.clear();
        msgMbYmList.clear();
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsSystemTplList");
        request.add("AccountID", CommonMethod_Share.getAccountId(XzmbActivity.this));
        // Unlike the own-template requests, this one also sends the WangDianID read through
        // CommonMethod_Share.
        request.add("WangDianID", CommonMethod_Share.getWangDianId(XzmbActivity.this));
        request.add("AppType", "WD");
        request.add("UserID", CommonMethod_Share.getUserId(XzmbActivity.this));
        getXtMb = new GetXtMb();
        getXtMb.execute(request);
    }

    // 获取系统模板
    class GetXtMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(params[0], XzmbActivity.this);
            } catch (Exception e) {

            }
            return response;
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
                    ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // MbList is cleared here, when the response arrives, whereas myMbList is
                        // cleared before its request is sent.
                        MbList.clear();
                        MbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTpl.class));
                        // Only a successful response changes the system list; on failure or
                        // cancellation the previously shown items stay.
                        xtMbAdapter.resetData(MbList);
                        if (MbList.size() == 0) {
                            xt_wnr.setVisibility(View.VISIBLE);
                            lv_xtmb.setVisibility(View.GONE);
                        } else {
                            xt_wnr.setVisibility(View.GONE);
                            lv_xtmb.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ShowDialog.showToast(XzmbActivity.this, result.message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getXtMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取系统模板...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener serves all four views and compares the clicked view by reference. Each branch
     * is checked independently, and at most one matches a given view.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_mymb) {
                tv_mymb.setTextColor(getResources().getColor(R.color.green));
                view_my.setBackgroundColor(getResources().getColor(R.color.green));
                tv_xtmb.setTextColor(getResources().getColor(R.color.qian_color));
                view_xt.setBackgroundColor(getResources().getColor(R.color.gray));

                ll_mymb.setVisibility(View.VISIBLE);
                ll_xtmb.setVisibility(View.GONE);
                // The adapter is built before initData so that GetMyMb's onPostExecute finds a
                // non-null myMbAdapter.
                initMyMbView();
                initData();
            }
            if (v == tv_xtmb) {
                tv_mymb.setTextColor(getResources().getColor(R.color.qian_color));
                view_my.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_xtmb.setTextColor(getResources().getColor(R.color.green));
                view_xt.setBackgroundColor(getResources().getColor(R.color.green));

                ll_mymb.setVisibility(View.GONE);
                ll_xtmb.setVisibility(View.VISIBLE);
                // Tapping the system tab refetches every time, even when its list is already
                // showing.
                initGetXtMb();
            }

            if (v == tv_back) {
                goback(tv_back);
            }
            if (v == btn_back) {
                goback(btn_back);
            }
        }
    };

    /**
     * Only delegates to the superclass; no results from launched activities are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
