/*
 * Drives a screen that shows a page of notices fetched from the server, today's and cumulative
 * scan counts, and the locally cached records still waiting to be uploaded, and sends taps on its
 * tiles to other activities. onCreateView binds the views and starts AAAService. It then creates
 * the Gson and loading dialog, builds the adapters and requests the first notice page, loads
 * pending records from the wtjwlmtable table and requests the scan counts, in that order. Each of
 * the three AsyncTask subclasses posts one MessageRequest through MyHttpReq on a background thread
 * and updates views in onPostExecute on the main thread. dbInfoMainList is the shared queue of
 * pending records: tjCacheInfo uploads its head, and SaveCacheLxInfo deletes that row on success
 * and reloads the queue before the next one is sent.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.adapter.Tzgg_Adapter;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.ShouYeScanBean;
import com.ixvoro.lvyeyuanwuliugenzong.bean.TzggBean;
import com.ixvoro.lvyeyuanwuliugenzong.bean.WLGZ_Notice;
import com.ixvoro.lvyeyuanwuliugenzong.db.TestDBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tasks read and write fields only in onPreExecute and onPostExecute, which run on the main
 * thread; doInBackground touches only its request and getActivity().
 */
public class ShouYeFrag extends Fragment {
    private ListView lv_tzgg;
    private View sy_wtzgg, sy_wwtj;
    private LinearLayout ll_lxjl, ll_qs, ll_qfmsg, ll_lxcx, lin_ycmcl, lin_fcthh;
    private TextView tv_gd, tv_username, tv_scanwlm;
    private ZdyListView lv_wlm;
    private boolean flag = true;
    private Tzgg_Adapter tzgg_Adapter;
    /**
     * Notices gathered from the replies; every fresh load clears it and sets page to 1 first, so
     * the reply replaces the shown notices instead of adding to them.
     */
    private List<WLGZ_Notice> tzggList = new ArrayList<WLGZ_Notice>();
    /**
     * Page index sent with GetNoticeList; Tzgg.onPostExecute resets the adapter when it is 1 and
     * appends otherwise.
     */
    private int page = 1;

    //离线码table
    private TestDBHelper testDBHelper;
    /**
     * Created in initVariable and used by Tzgg to parse the notice page, so it must exist before
     * any Tzgg finishes.
     */
    Gson gson;
    /**
     * One dialog shared by all three tasks. Each onPreExecute replaces its cancel listener with
     * one that cancels that task, so cancelling stops whichever task started last. Any task's
     * onPostExecute dismisses it.
     */
    private LoadingDialog progressDialog;
    private List<LX_Info_Main> lxInfoMainList = new ArrayList();
    /**
     * Outer adapter for pending records; each of its rows hosts its own nested list of logistics
     * codes.
     */
    private AAComAdapter<LX_Info_Main> lxInfoMainAdapter;//未同步离线码
    private AAComAdapter<LX_Info_Sub> lxInfoSubAdapter;//未同步物流码
    /**
     * Initial backing list handed to the outer adapter; initGetWtj later resets the adapter with
     * dbInfoMainList.
     */
    private List<LX_Info_Main> lxInfoMainList1 = new ArrayList();
    private List<LX_Info_Sub> lxInfoSubList = new ArrayList();
    private List<LX_Info_Sub> lxInfoSubList1 = new ArrayList();


    /**
     * Pending records read from wtjwlmtable in _id order; tjCacheInfo always uploads index 0.
     */
    private ArrayList<LX_Info_Main> dbInfoMainList = new ArrayList<LX_Info_Main>();

    /**
     * Scan count rows from GetLXScanCount; Scan.onPostExecute shows element 1 as today's count and
     * element 0 as the cumulative count.
     */
    private List<ShouYeScanBean> scanList = new ArrayList<>();


    /**
     * Latest instance of each task, kept so the dialog's cancel listener can cancel it; a new
     * instance is made per request because an AsyncTask can be executed only once.
     */
    Tzgg tzgg;
    Scan scan;
    SaveCacheLxInfo saveCacheLxInfo;


    private Button btn_tj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shouyefrag, container, false);
        sy_wwtj = view.findViewById(R.id.view_sy_wwtj);
        lv_tzgg = (ListView) view.findViewById(R.id.lv_sy_tzgg);
        lv_wlm = (ZdyListView) view.findViewById(R.id.lv_sy_wtjwlm);
        sy_wtzgg = view.findViewById(R.id.view_sy_wtzgg);
        tv_gd = (TextView) view.findViewById(R.id.tv_sy_gd);
        ll_lxcx = (LinearLayout) view.findViewById(R.id.ll_lxcx);
        ll_lxjl = (LinearLayout) view.findViewById(R.id.ll_lxjl);
        ll_qs = (LinearLayout) view.findViewById(R.id.ll_qs);
        ll_qfmsg = (LinearLayout) view.findViewById(R.id.ll_qfmsg);
        lin_ycmcl = (LinearLayout) view.findViewById(R.id.lin_ycmcl);
        lin_fcthh = (LinearLayout) view.findViewById(R.id.lin_fcthh);
        btn_tj = (Button) view.findViewById(R.id.btn_sy_tj);
        tv_username = (TextView) view.findViewById(R.id.tv_sy_username);
        tv_scanwlm = (TextView) view.findViewById(R.id.tv_sy_scanwlm);
        // Starts with the empty placeholder shown and the pending list hidden; initGetWtj swaps
        // them once it knows whether any records exist.
        sy_wwtj.setVisibility(View.VISIBLE);
        lv_wlm.setVisibility(View.GONE);
        testDBHelper = new TestDBHelper(getActivity());


        tv_gd.setOnClickListener(onclick);
        sy_wtzgg.setOnClickListener(onclick);
        ll_lxcx.setOnClickListener(onclick);
        ll_lxjl.setOnClickListener(onclick);
        ll_qs.setOnClickListener(onclick);
        ll_qfmsg.setOnClickListener(onclick);
        lin_ycmcl.setOnClickListener(onclick);
        lin_fcthh.setOnClickListener(onclick);
        sy_wwtj.setOnClickListener(onclick);
        btn_tj.setOnClickListener(onclick);
        tzgg_Adapter = new Tzgg_Adapter(getActivity());
        lv_tzgg.setAdapter(tzgg_Adapter);
        dbInfoMainList.clear();
        tv_username.setText("[欢迎您，" + CommonMethod_Share.getWangDianOperatorName(getActivity()) + "]");
        //开启服务
        Intent intent_service = new Intent(getActivity(), AAAService.class);
        // From Android 8.0 (API 26) a service started while the app may be in the background has
        // to go through startForegroundService, and the platform then expects the service to call
        // startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent_service);
        } else {
            getActivity().startService(intent_service);
        }
        // Order matters: initVariable creates progressDialog and gson, which Tzgg, started from
        // initView, uses; initView builds lxInfoMainAdapter, which initGetWtj resets.
        initVariable();
        initView();
        initGetWtj();
        initGetScan();

        return view;
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(getActivity());
    }

    /**
     * Builds the two-level adapter for pending records, then clears the notices and requests page
     * 1.
     */
    private void initView() {
        lxInfoMainAdapter = new AAComAdapter<LX_Info_Main>(getActivity(), R.layout.sy_wtj_listview_item, lxInfoMainList1, false) {

            @Override
            public void convert(AAViewHolder vh, final LX_Info_Main t) {
                vh.setText(R.id.tv_sy_wtj_item_lss, t.LX_ScanUser);
                vh.setText(R.id.tv_sy_wtj_item_time, t.LX_ScanTime);
                vh.getTV(R.id.tv_sy_wtj_item_js).setText(Html.fromHtml("共计 ( " + CommonClass.getColorHtmlText(ShouYeFrag.this.getActivity(), R.color.red_color, t.LX_Number) + " ) 件"));
                // This local lv_wlm is the row's nested list and hides the fragment field of the
                // same name inside convert.
                final ZdyListView lv_wlm = vh.getzdyLV(R.id.lv_wtj_wlm);
                // Each bind builds a fresh sub-adapter for this row's lstSubInfo, so the fields
                // lxInfoSubList and lxInfoSubAdapter end up holding the row bound last.
                lxInfoSubList = t.lstSubInfo;
                lxInfoSubAdapter = new AAComAdapter<LX_Info_Sub>(ShouYeFrag.this.getActivity(), R.layout.lxjl_list_wlm_item, lxInfoSubList1, false) {

                    @Override
                    public void convert(AAViewHolder vh, LX_Info_Sub t) {
                        vh.setText(R.id.tv_lxjl_list_item_wlm, t.WLM);
                        vh.getImage(R.id.iv_lxjl_list_item_delete).setVisibility(View.GONE);
                    }
                };
                lxInfoSubAdapter.resetData(lxInfoSubList);
                lv_wlm.setAdapter(lxInfoSubAdapter);
            }
        };
        lv_wlm.setAdapter(lxInfoMainAdapter);
        sy_wwtj.setOnClickListener(onclick);
        tzggList.clear();
        page = 1;
        initTzgg();
    }

    /**
     * Reloads the current user's pending records from wtjwlmtable into dbInfoMainList and shows
     * either the list or the empty placeholder. It runs on create, on resume and after each
     * successful upload.
     */
    private void initGetWtj() {
        dbInfoMainList.clear();
        // Filters by Userid and orders by _id, so the row with the lowest _id sits at index 0 and
        // is uploaded first.
        testDBHelper.query("wtjwlmtable", new String[]{"Userid", "Uuid", "Wlm"},
                "Userid=?", new String[]{CommonMethod_Share.getUserId(getActivity())}, "_id", null, new TestDBHelper.queryResult() {
                    @Override
                    public void onSuccess(Cursor cursor) {
                        while (cursor.moveToNext()) {
                            // The Wlm column holds a whole LX_Info_Main as JSON, including its
                            // lstSubInfo. Uuid is stored apart and copied onto the object because
                            // SaveCacheLxInfo deletes the uploaded row by it.
                            LX_Info_Main lxInfo = GsonUtil.GsonToBean(cursor.getString(cursor.getColumnIndex("Wlm")), LX_Info_Main.class);
                            lxInfo.uuid = cursor.getString(cursor.getColumnIndex("Uuid"));
                            dbInfoMainList.add(lxInfo);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
        // Adapter and visibility follow dbInfoMainList as it stands once query returns; an empty
        // result shows the placeholder instead of the list.
        lxInfoMainAdapter.resetData(dbInfoMainList);
        if (dbInfoMainList.size() == 0) {
            sy_wwtj.setVisibility(View.VISIBLE);
            lv_wlm.setVisibility(View.GONE);
        } else {
            sy_wwtj.setVisibility(View.GONE);
            lv_wlm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests today's and cumulative scan counts for this account and user; Scan writes them into
     * tv_scanwlm.
     */
    private void initGetScan() {
        MessageRequest req = new MessageRequest("WLGZ/WLGZ.asmx/GetLXScanCount");
        req.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));
        req.add("UserID", CommonMethod_Share.getUserId(getActivity()));
        scan = new Scan();
        scan.execute(req);

    }

    /**
     * Requests one page of notices, three per page, for app type WD; Tzgg fills lv_tzgg from the
     * reply.
     */
    private void initTzgg() {
        MessageRequest req = new MessageRequest("WLGZ/WLGZ.asmx/GetNoticeList");
        req.add("limit", "3");
        req.add("page", String.valueOf(page));
        req.add("accountid", CommonMethod_Share.getAccountId(getActivity()));
        req.add("userid", CommonMethod_Share.getUserId(getActivity()));
        req.add("apptype", "WD");
        tzgg = new Tzgg();
        tzgg.execute(req);
    }

    /**
     * One listener for every tile, matching the clicked view by identity in separate if checks.
     * Request codes 1111 to 5111 go to BaseActivity.setIntFos, and onActivityResult reacts only to
     * 1111.
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == sy_wwtj) {

            }
            // Tapping the empty-notices placeholder reloads the notices from page 1.
            if (v == sy_wtzgg) {
                tzggList.clear();
                page = 1;
                initTzgg();
            }
            if (v == ll_lxjl) {
                BaseActivity.setIntFos(LxjlActivity.class, 1111);
            }
            if (v == ll_lxcx) {
                BaseActivity.setIntFos(LxcxActivity.class, 2111);
            }
            if (v == ll_qs) {
                BaseActivity.setInt(NmhActivity.class);
            }
            if (v == ll_qfmsg) {
                BaseActivity.setIntFos(MsgListActivity.class, 4111);
            }
            if (v == lin_ycmcl) {
                BaseActivity.setIntFos(YcmclActivity.class, 5111);
            }
            if (v == lin_fcthh) {
                BaseActivity.setIntFos(FcthhActivity.class, 5111);
            }
            if (v == tv_gd) {
                BaseActivity.setIntFos(TzggActivity.class, 4111);
            }
            if (v == btn_tj) {
                // Upload starts only when something is cached; otherwise a toast says nothing is
                // pending.
                if (dbInfoMainList == null || dbInfoMainList.size() == 0) {
                    ShowDialog.showToast(getActivity(), "暂无未提交的物流码！");
                } else {
                    tjCacheInfo();
                }
            }
        }
    };

    // 数据提交
    private String LX_ScanTime, LX_No, LX_ScanUser, LX_Target, LX_TargetID, LX_Number, Remark;

    /**
     * Uploads only the head of dbInfoMainList, and SaveCacheLxInfo.onPostExecute calls back here
     * after deleting it, so records go one request at a time. With three cached records it sends
     * record 0, then on success deletes and reloads it, so the old record 1 becomes index 0 and is
     * sent next. This repeats until the size check below returns on an empty list.
     */
    protected void tjCacheInfo() {
        // Ends the upload chain once the reload after the last success leaves the list empty.
        if (dbInfoMainList.size() == 0) return;
        JSONArray lstSubInfo = new JSONArray();
        try {
            // Copies only ID, LX_No, WLM and ProductName of each sub-record into the JSON sent to
            // the server.
            for (int j = 0; j < dbInfoMainList.get(0).lstSubInfo.size(); j++) {
                JSONObject subObject = new JSONObject();
                subObject.put("ID", dbInfoMainList.get(0).lstSubInfo.get(j).ID);
                subObject.put("LX_No", dbInfoMainList.get(0).lstSubInfo.get(j).LX_No);
                subObject.put("WLM", dbInfoMainList.get(0).lstSubInfo.get(j).WLM);
                subObject.put("ProductName", dbInfoMainList.get(0).lstSubInfo.get(j).ProductName);
                lstSubInfo.put(subObject);
            }
            LX_ScanTime = dbInfoMainList.get(0).LX_ScanTime;
            LX_No = dbInfoMainList.get(0).LX_No;
            LX_ScanUser = dbInfoMainList.get(0).LX_ScanUser;
            LX_Target = dbInfoMainList.get(0).LX_Target;
            LX_TargetID = dbInfoMainList.get(0).LX_TargetID;
            LX_Number = dbInfoMainList.get(0).LX_Number;
            Remark = dbInfoMainList.get(0).Remark;
            JSONObject object = new JSONObject();
            object.put("LX_No", LX_No);
            object.put("Remark", Remark);
            object.put("LX_ScanTime", LX_ScanTime);
            object.put("lstSubInfo", lstSubInfo);
            object.put("LX_TargetID", LX_TargetID);
            object.put("LX_Target", LX_Target);
            object.put("LX_ScanUser", LX_ScanUser);
            object.put("LX_Number", LX_Number);
            // Sends AccountID, UserID and the record serialized into jsonInfo; if building the
            // JSON throws, the exception is printed, no request goes out and the chain ends.
            MessageRequest req = new MessageRequest("WLGZ/WLGZ.asmx/SaveLXInfo_ByWangDian");
            req.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));
            req.add("UserID", CommonMethod_Share.getUserId(getActivity()));
            req.add("jsonInfo", object.toString());
            saveCacheLxInfo = new SaveCacheLxInfo();
            saveCacheLxInfo.execute(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rereads the cache on every resume, so the pending list matches the table after returning
     * from another screen; on first display it runs right after the call in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        initGetWtj();
    }

    /**
     * Only request code 1111 with RESULT_OK reloads the notices from page 1 and toasts success;
     * other results are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK && requestCode == 1111) {
            tzggList.clear();
            page = 1;
            initTzgg();
            ShowDialog.showToast(getActivity(), "刷新成功！");
        }
    }

    /**
     * Stores chk under the key CheckCode through CommonMethod_Share.setToShare.
     */
    protected void saveCheckCode(String chk) {
        CommonMethod_Share.setToShare(getActivity(), "CheckCode", chk);
    }

    /**
     * Loads one page of notices. Any exception thrown by the request becomes a null result, which
     * onPostExecute reports as a timeout alert.
     */
    class Tzgg extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... req) {
            try {
                return MyHttpReq.GetReturnMsg(req[0], getActivity());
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
                // Dismissed first, so the dialog closes on every path, including a null result or
                // a reply whose success is not true.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
                    return;
                }
                // Only the exact string true counts as success; any other value leaves the notice
                // list as it was and shows no message.
                if (result.success.equals("true")) {
                    TzggBean bean = gson.fromJson(result.message, TzggBean.class);
                    tzggList.addAll(bean.getResult());

                    lv_tzgg.setVisibility(View.VISIBLE);
                    sy_wtzgg.setVisibility(View.GONE);
                    // Page 1 replaces the adapter data and falls back to the placeholder when the
                    // reply holds no notices; other pages append tzggList.
                    if (page == 1) {
                        tzgg_Adapter.resetData(tzggList);
                        if (tzggList.size() == 0) {
                            lv_tzgg.setVisibility(View.GONE);
                            sy_wtzgg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tzgg_Adapter.addAllItem(tzggList);
                    }

                    // Reads the tapped notice from the adapter's own list, so the position matches
                    // what is on screen, and passes its title, time and content to TzggXqActivity.
                    lv_tzgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String title = tzgg_Adapter.tzggList.get(position).Title;
                            String content = tzgg_Adapter.tzggList.get(position).Content;
                            String addtime = tzgg_Adapter.tzggList.get(position).AddTime;
                            Intent intt = new Intent(getActivity(), TzggXqActivity.class);
                            intt.putExtra("title", title);
                            intt.putExtra("time", addtime);
                            intt.putExtra("content", content);
                            startActivity(intt);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Points the shared dialog's cancel listener at this task, so cancelling the
                // dialog stops the notice request.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tzgg.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads scan counts, with the same shared dialog and null-means-timeout handling as Tzgg.
     */
    class Scan extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... req) {
            try {
                return MyHttpReq.GetReturnMsg(req[0], getActivity());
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
                    ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
                    return;
                }
                if (result.success.equals("true")) {
                    String text = null;
                    scanList.clear();
                    // Replaces scanList with the reply's JSON list on each success, so counts from
                    // an earlier reply never remain.
                    scanList.addAll(GsonUtil.GsonToList(result.message, ShouYeScanBean.class));
                    // An empty list shows zero for both counts.
                    if (!(scanList.size() > 0)) {
                        text = "今日扫描（" + CommonClass.getColorHtmlText(getActivity(), R.color.red_color, "0") + "）件，累计扫描（" + CommonClass.getColorHtmlText(getActivity(), R.color.red_color, "0") + "）件";
                        tv_scanwlm.setText(Html.fromHtml(text));
                    } else {
                        // Each count is wrapped in red markup by getColorHtmlText before
                        // Html.fromHtml renders the whole sentence.
                        text = "今日扫描（" + CommonClass.getColorHtmlText(getActivity(), R.color.red_color, scanList.get(1).SacnCount + "") + "）件，累计扫描（" + CommonClass.getColorHtmlText(getActivity(), R.color.red_color, scanList.get(0).SacnCount + "") + "）件";
                        tv_scanwlm.setText(Html.fromHtml(text));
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
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        scan.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the record built by tjCacheInfo and, on success, starts the next upload.
     */
    class SaveCacheLxInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... req) {
            try {
                return MyHttpReq.GetReturnMsg(req[0], getActivity());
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
                    ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
                    return;
                }
                // Deletes the uploaded row by uuid before initGetWtj reloads, so the next
                // tjCacheInfo call sends the following record instead of this one again.
                if (result.success.equals("true")) {
                    ShowDialog.showToast(getActivity(), "保存成功");
                    // 删除已提交的一条，再提交下一条
                    testDBHelper.delete("wtjwlmtable", "uuid=?", new String[]{dbInfoMainList.get(0).uuid});
                    initGetWtj();
                    tjCacheInfo();

                } else {
                    // On a reply whose success is not true, its message is toasted, the chain
                    // stops, and the pending list stays visible so the records can be sent again
                    // with the button.
                    ShowDialog.showToast(getActivity(), result.message);
                    lv_wlm.setVisibility(View.VISIBLE);
                    sy_wwtj.setVisibility(View.GONE);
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
                        saveCacheLxInfo.cancel(true);
                    }
                });
                // Shows the saving message, and the listener set just above makes cancel stop only
                // this upload.
                progressDialog.setMsg("保存中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
