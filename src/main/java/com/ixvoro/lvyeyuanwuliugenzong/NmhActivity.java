/*
 * Shows a list of farmer meetings filtered by a date range and a retailer, loaded from a server.
 * On create, the date fields are filled from CommonClass helpers and the Lss task fetches the
 * retailer list. When that list arrives, an "all retailers" entry is put first and the first
 * meeting query (GetNmhList) starts. The meeting query reads the two date fields and the retailer
 * field's tag, then replaces every row of nmhInfoAdapter. The search button, a retailer pick,
 * pull-to-refresh, load-more and a RESULT_OK return for request code 1001 all run that same query
 * again. Both tasks share one progressDialog, and each points the dialog's cancel listener at
 * itself before it runs.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerMeetingStat;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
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

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class NmhActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
    private TextView title, tv_right;
    private RelativeLayout maintitle;  //头布局
    /**
     * The visible text of et_xzlss is only the retailer name. Its tag holds the retailer ID that
     * is sent as RetailerID, and both a null tag and "" send an empty value.
     */
    private EditText et_startTime, et_endTime, et_xzlss; //开始时间 , 结束时间 ,选择零售商
    private TextView tv_new;
    private Button btn_search;
    private RefreshSwipeMenuListView rslv;
    private View wnr;   //列表为空时显示

    /**
     * Feeds the retailer popup. It is filled only by Lss, with the synthetic "全部零售商" entry at
     * index 0.
     */
    private AAComAdapter<RetailerInfo> lssAdapter;

    /**
     * Shared by both tasks. Cancelling it cancels whichever task last set the cancel listener.
     */
    private LoadingDialog progressDialog;
    Gson gson;

    //会议信息
    private AAComAdapter<T_FarmerMeeting> nmhInfoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmh);

        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        title.setText("农民会");
        tv_right.setVisibility(View.GONE);

        maintitle = getRela(R.id.main_title);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initVariable();
        initView();

        initGetLssList();
    }


    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }


    private void initView() {

        //选择零售商
        et_xzlss = (EditText) findViewById(R.id.et_xzlss);
        //新建
        tv_new = (TextView) findViewById(R.id.tv_new);
        //列表
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
        wnr = findViewById(R.id.view_hytj);
        // The empty view is shown while the adapter has no rows, including before the first query
        // returns.
        rslv.setEmptyView(wnr);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);

        //查询信息
        btn_search = (Button) findViewById(R.id.btn_hytj_cx);
        //开始日期
        et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
        //结束日期
        et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);


        // These strings are sent as StartDate and EndDate, and the date picker parses them again
        // to get its starting date. Any format change must keep both uses in step.
        et_startTime.setText(CommonClass.getDateTime4(-7));
        et_endTime.setText(CommonClass.getDateTime3());

        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);
        btn_search.setOnClickListener(onClick);
        tv_new.setOnClickListener(onClick);
        et_xzlss.setOnClickListener(onClick);

        //零售商
        lssAdapter = new AAComAdapter<RetailerInfo>(myActivity, R.layout.pop_lv_wd_item) {
            @Override
            public void convert(AAViewHolder helper, RetailerInfo item) {
                helper.setText(R.id.tv_pop_item_wd, item.Name);
            }
        };


        //农民会列表
        nmhInfoAdapter = new AAComAdapter<T_FarmerMeeting>(myActivity, R.layout.lookdj_nmh_list_item2) {
            @Override
            public void convert(AAViewHolder helper, T_FarmerMeeting item) {
                double allConvertBagCount = item.AllConvertBagCount; //总量
                helper.setText(R.id.tv_lssmc, item.RetailerName);   //零售商
                // The attendee count is the number of entries in lstFarmer, with "人" appended.
                helper.setText(R.id.tv_lookdjjl_sndh_list_item_chrs, item.lstFarmer.size() + "人");   //参会人数
                helper.setText(R.id.tv_lookdjjl_sndh_list_item_ljms, String.valueOf(item.AllMu) + "亩");    //累计面积（亩）
                helper.setText(R.id.tv_lookdjjl_sndh_list_item_gml, CommonClass.div(allConvertBagCount, 200, 2) + "件");
                helper.setText(R.id.tv_sndh_title_hymc, item.MeetingName);  //名称
                helper.setText(R.id.tv_sndh_title_hytime, item.AddTime);    //时间
                Button btn_state = helper.getBtn(R.id.btn_sndh_list_item_hystate);             //行动状态
                //1进行中
                if ("1".equals(item.State)) {
                    btn_state.setBackgroundResource(R.drawable.button_all_green);
                    btn_state.setText("进行中");
                    //0已结束
                } else if ("0".equals(item.State)) {
                    btn_state.setBackgroundResource(R.drawable.button_bg_red);
                    btn_state.setText("已结束");
                }

            }
        };
        rslv.setAdapter(nmhInfoAdapter);

        //列表点击事件,查看详情
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T_FarmerMeeting item = nmhInfoAdapter.getItem(rslv, position);
                Intent intent = new Intent(myActivity, Nmh_gmxqActivity.class);
                // The whole meeting is passed as JSON, plus its ID, retailer ID and retailer name
                // as separate strings. Request code 1001 makes a RESULT_OK return reload the list
                // in onActivityResult.
                intent.putExtra("nmhItem", GsonUtil.GsonString(item));
                intent.putExtra("id",item.ID+"");
                intent.putExtra("lssID",item.RetailerID+"");
                intent.putExtra("lssName",item.RetailerName);

                startActivityForResult(intent, 1001);

            }
        });


    }


    //获取农民会列表
    private void initGetNmh() {
        // The dates are sent exactly as typed in the fields. There is no check here that the start
        // date is before the end date.
        MessageRequest msg = new MessageRequest("FarmerRecords/Farmer.asmx/GetMeetingList_WD");

        msg.add("StartDate", CommonClass.getEditText(et_startTime));
        msg.add("EndDate", CommonClass.getEditText(et_endTime));
        msg.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        msg.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
        // A null tag, from clearing the selection, and the "" tag of the all-retailers entry both
        // send an empty RetailerID.
        msg.add("RetailerID", et_xzlss.getTag() == null ? "" : (String) et_xzlss.getTag());
        msg.add("AppType", "WD");
        msg.add("UserId", CommonMethod_Share.getUserId(myActivity));

        // A new task is created on every call because an AsyncTask instance can execute only once.
        // The field keeps the newest one so the dialog's cancel listener can reach it.
        getNmhList = new GetNmhList();
        getNmhList.execute(msg);

    }

    /**
     * Always refers to the most recently started meeting query.
     */
    GetNmhList getNmhList;

    //请求农民会列表
    class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], myActivity);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stops the refresh or load-more indicator when the user cancels the dialog, because
            // onPostExecute does not run after a cancel.
            rslv.complete();
        }

        @Override
        protected void onPostExecute(MessageResponse msg) {
            super.onPostExecute(msg);
            try {
                progressDialog.dismiss();

                // The indicator is stopped before the result is checked, so it also ends on a null
                // response or a server error.
                rslv.complete();

                //无法访问服务器
                if (msg == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                    return;
                }

                // The server reports success as the string "true". On success, message carries the
                // JSON of a FarmerMeetingStat, and its lstMeeting replaces the list contents.
                if (msg.success.equals("true")) {
                    FarmerMeetingStat farmerMeetingStat = GsonUtil.GsonToBean(msg.message, FarmerMeetingStat.class);
                    nmhInfoAdapter.resetData(farmerMeetingStat.lstMeeting);
                } else {
                    ShowDialog.showToast(myActivity, msg.message);
                }
            } catch (Exception ex) {
                // A parse failure is only logged, so the list keeps its previous rows.
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The listener is set again on every run so that cancelling the dialog stops this
                // task and not an older one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getNmhList.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取农民会列表...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh runs the full query again using the current fields.
        initGetNmh();
    }


    @Override
    public void onLoadMore() {
        // No page parameter is sent, so load-more fetches the same full result again and replaces
        // the rows rather than appending.
        initGetNmh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. Code 1001 is used both for the detail screen and for
        // the new-meeting flow.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    initGetNmh();
                    break;
            }
        }
    }

    //选择零售商
    protected void initGetLssList() {

        // Fetches one page of up to 500 retailers with an empty keyword. Retailers beyond that
        // page never reach the popup.
        MessageRequest msg = new MessageRequest("WLGZ/WLGZ.asmx/GetRetailerList");
        msg.add("limit", "500");
        msg.add("page", "1");
        msg.add("Keyword", "");
        msg.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        msg.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
        msg.add("AppType", "WD");
        msg.add("UserId", CommonMethod_Share.getUserId(myActivity));

        lss = new Lss();
        lss.execute(msg);

    }


    Lss lss;

    class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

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
            // Nothing on the list needs resetting here, because this task never starts the refresh
            // indicator.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse msg) {
            super.onPostExecute(msg);
            try {
                // onPreExecute here sets the message but does not call show(). The initGetNmh call
                // below shows the dialog again for the meeting query.
                progressDialog.dismiss();

                //无法访问服务器
                if (msg == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                    return;
                }

                if (msg.success.equals("true")) {
                    List<RetailerInfo> workmen = GsonUtil.GsonToList(msg.message, RetailerInfo.class);
                    // The synthetic entry uses ID "0". When it is picked from the popup, "0" is
                    // turned into an empty tag so no retailer filter is sent.
                    RetailerInfo data = new RetailerInfo();
                    data.Name = "全部零售商";
                    data.ID = "0";
                    workmen.add(0, data);
                    lssAdapter.resetData(workmen);

                    // 首次访问，选择全部零售商
                    et_xzlss.setText("全部零售商");
                    et_xzlss.setTag("");
                    initGetNmh();

                } else {
                    ShowDialog.showToast(myActivity, msg.message);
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
                        lss.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    private void initSelectLSS(View v) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.shouye_popwin_view, null);
        // The popup is as wide as the anchor field and is focusable, so it takes touches until it
        // is dismissed. It is shown just below the field.
        final PopupWindow popupWindow = new PopupWindow(view,
                v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);


        ListView lv = (ListView) view.findViewById(R.id.lv_popwin_view);
        lv.setAdapter(lssAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    popupWindow.dismiss();
                    // Both values come from the same position in lssAdapter, the list set by the
                    // last successful Lss run.
                    String strId = lssAdapter.getItem(position).ID;
                    String strName = lssAdapter.getItem(position).Name;
                    // An entry with an empty name clears the selection. Its null tag is later sent
                    // as an empty RetailerID.
                    if (TextUtils.isEmpty(strName)) {
                        et_xzlss.setText("");
                        et_xzlss.setTag(null);
                    } else {
                        et_xzlss.setText(strName);
                        et_xzlss.setTag("0".equals(strId) ? "" : strId); // ID为0表示全部零售商
                    }

                    // Picking a retailer queries immediately; the search button is not needed.
                    initGetNmh();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAsDropDown(v);
    }


    /**
     * One listener serves all five clickable views and dispatches by identity comparison. Picking
     * a date only updates the field and does not run a query.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //开始日期
            if (v == et_startTime) {
                // The picker opens on the date currently in the field, as parsed by
                // CommonClass.getCalendar.
                Calendar calendar = CommonClass.getCalendar(CommonClass.getEditText(et_startTime));

                DatePickerDialog dialog = new DatePickerDialog(myActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        DecimalFormat df = new DecimalFormat("00");
                        // DatePicker months are zero-based, hence m + 1, and the "00" pattern pads
                        // to two digits. For example, m = 2 and d = 5 give y + "-03-05".
                        et_startTime.setText(y + "-" + df.format(m + 1) + "-" + df.format(d));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }

            //结束日期
            if (v == et_endTime) {

                Calendar calendar = CommonClass.getCalendar(CommonClass.getEditText(et_endTime));
                DatePickerDialog dialog = new DatePickerDialog(myActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        DecimalFormat df = new DecimalFormat("00");
                        et_endTime.setText(y + "-" + df.format(m + 1) + "-" + df.format(d));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }

            //查询农民会列表
            if (v == btn_search) {
                // Uses whatever dates and retailer tag are currently set.
                initGetNmh();
            }
            //新建
            if (v == tv_new) {
                // Opens the retailer search with tag "农民会" under request code 1001, so a RESULT_OK
                // return from that flow reloads the meeting list.
                Intent intent = new Intent(myActivity, SearchLssActivity.class);
                intent.putExtra("tag", "农民会");
                startActivityForResult(intent, 1001);
            }
            //选择零售商
            if (v == et_xzlss) {
                initSelectLSS(v);
            }

        }
    };

}
