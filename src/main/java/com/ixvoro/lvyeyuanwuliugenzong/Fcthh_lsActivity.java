/*
 * Shows submitted return and exchange records for a date range, ten per page, from GetFCHistory.
 * getDataInfo sends the current page and the two date fields. Page 1 replaces the list and clears
 * the detail list; later pages append to both. Pull-to-refresh and the query button reset the page
 * to 1, load-more increments it, and a failed load-more rolls it back. The totals line comes from
 * the server's per-class counts. The detail button appears only when the C count is above zero,
 * and it passes the accumulated lstSub_B to Fcthh_ls_cActivity as JSON.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Search_C_Retailer;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Search_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyGridView;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 返厂退换货历史
 */
public class Fcthh_lsActivity extends BaseActivity implements View.OnClickListener {

    private EditText                    edi_ks;
    private EditText                    edi_js;
    private TextView                    tv_hj;
    private Button                      btn_cx;
    private RefreshSwipeMenuListView         listview;
    private AAComAdapter<FC_Info_Main> adapter;
    private Button                      btn_mx;
    private View                        view_wnr;
    /**
     * The same pattern parses a date field before the picker opens and formats the picked date
     * back, so the fields must hold yyyy-MM-dd text. The calendar is shared by both date fields.
     */
    private SimpleDateFormat            sdf        = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar                    calendar   = Calendar.getInstance();
    /** 明细页面展示的列表 */
    private List<FC_Search_C_Retailer> lstSub_B = new ArrayList<>();
    /**
     * 1-based page number; getDataInfo sends it as is.
     */
    private int                        page     = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcthh_ls);

        TextView tv_title = getTe(R.id.title_text);
        TextView tv_you   = getTe(R.id.title_you);
        tv_you.setVisibility(View.GONE);
        tv_title.setText("返厂退换货记录");
        initView();
        page = 1;
        // initView has already filled the default dates, so the first query is sent with that
        // range.
        getDataInfo(true);
    }

    private void initView() {
        edi_ks = (EditText) findViewById(R.id.edi_ks);
        edi_js = (EditText) findViewById(R.id.edi_js);
        tv_hj = (TextView) findViewById(R.id.tv_hj);
        btn_cx = (Button) findViewById(R.id.btn_cx);
        btn_mx = (Button) findViewById(R.id.btn_mx);
        listview = (RefreshSwipeMenuListView) findViewById(R.id.listview);
        view_wnr = findViewById(R.id.view_wnr);
        listview.setEmptyView(view_wnr);
        listview.setListViewMode(3);
        edi_ks.setOnClickListener(this);
        edi_js.setOnClickListener(this);
        btn_cx.setOnClickListener(this);
        btn_mx.setOnClickListener(this);

        adapter = new AAComAdapter<FC_Info_Main>(myActivity, R.layout.activity_fcthh_ls_item) {
            @Override
            public void convert(AAViewHolder holder, FC_Info_Main module) {
                holder.setText(R.id.tv_item_wlm, module.FC_No);
                holder.setText(R.id.tv_item_lss, module.LX_ScanUserName);
                // The first number is the count of sub-items actually returned for the record; the
                // A, B and C numbers are the record's own fields and need not add up to it.
                String countAC = module.lstSubInfo.size() + "件　" + " A类:" + module.LX_NumberA + "件　" + " B类:" + module.LX_NumberB + "件　" + " C类:" + module.LX_NumberC + "件";
                holder.setText(R.id.tv_item_count, countAC);
                holder.setText(R.id.tv_item_time, module.LX_ScanTime);
                LinearLayout ll_remark = holder.getLine(R.id.ll_remark);
                if (TextUtils.isEmpty(module.Remark)) {
                    ll_remark.setVisibility(View.GONE);
                } else {
                    ll_remark.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_remark, module.Remark);
                }

                ZdyGridView zdyGridView = holder.getzdyGV(R.id.zdygv_wlmsearch_item);
                // Each record row builds a fresh adapter for its grid of codes, and C-class codes
                // are drawn red.
                AAComAdapter<FC_Info_Sub> adapter1 = new AAComAdapter<FC_Info_Sub>(myActivity, R.layout.activity_fcthh_ls_item_sub) {
                    @Override
                    public void convert(AAViewHolder holder1, FC_Info_Sub item) {
                        TextView tv_wuliuma = holder1.getTV(R.id.tv_wlmsearch_item_sub_info);
                        String content = String.format("%1$s(%2$s类)", item.WLM, item.WLMType);
                        tv_wuliuma.setText(content);
                        if ("C".equals(item.WLMType)) {
                            tv_wuliuma.setTextColor(Color.RED);
                        } else {
                            tv_wuliuma.setTextColor(getResources().getColor(R.color.qian_color));
                        }
                    }
                };
                adapter1.resetData(module.lstSubInfo);
                zdyGridView.setAdapter(adapter1);
            }
        };
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1, so the answer replaces the list instead of
                // appending to it.
                page = 1;
                getDataInfo(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                getDataInfo(false);
            }
        });
        // The initial range comes from CommonClass helpers and is later read back by getViewText
        // in each request.
        edi_ks.setText(CommonClass.getDateTime6(-1));
        edi_js.setText(CommonClass.getDateTime3());
    }

    @Override
    public void onClick(final View v) {
        if (v == edi_ks || v == edi_js) {
            try {
                String timeStr = getViewText(v);
                // If the text fails to parse, the calendar keeps its previous value and the picker
                // opens on that date.
                calendar.setTime(sdf.parse(timeStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            new DatePickerDialog(myActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months are 0-based like Calendar's, so they pass straight
                    // through.
                    calendar.set(year, month, day);
                    ((EditText) v).setText(sdf.format(calendar.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
        }
        if (v == btn_mx) {
            Intent intent = new Intent(myActivity, Fcthh_ls_cActivity.class);
            // lstSub_B holds the entries from every page loaded so far, not just the visible one.
            String json = GsonUtil.GsonString(lstSub_B);
            intent.putExtra("list", json);
            startActivity(intent);
        }
        if (v == btn_cx) {
            // A new query always starts from the first page and shows the progress dialog.
            page = 1;
            getDataInfo(true);
        }
    }

    private void getDataInfo(boolean isShowDialog) {
        MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetFCHistory");
        // Ten records per page; together with page, this sets which slice the server returns.
        messageRequest.add("limit", "10");
        messageRequest.add("page", String.valueOf(page));
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        messageRequest.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
        messageRequest.add("AppType", "WD");
        messageRequest.add("StartDate", getViewText(edi_ks));
        messageRequest.add("EndDate", getViewText(edi_js));
        messageRequest.add("UserID", CommonMethod_Share.getUserId(myActivity));
        new MyAsyncTask(myActivity, isShowDialog) {
            @Override
            protected void onSuccess(String result) {
                // complete() runs in both callbacks, so the refresh or load-more indicator stops
                // whether the request succeeds or fails.
                listview.complete();
                FC_Search_Main fcSearchMain = GsonUtil.GsonToBean(result, FC_Search_Main.class);
                // An empty count counts as 0. Example: A "3", B "" and C "2" give a total of 5,
                // and the detail button is shown because C is 2.
                int a = TextUtils.isEmpty(fcSearchMain.WLM_A_Count) ? 0 : Integer.valueOf(fcSearchMain.WLM_A_Count);
                int b = TextUtils.isEmpty(fcSearchMain.WLM_B_Count) ? 0 : Integer.valueOf(fcSearchMain.WLM_B_Count);
                int c = TextUtils.isEmpty(fcSearchMain.WLM_C_Count) ? 0 : Integer.valueOf(fcSearchMain.WLM_C_Count);
                int total = a + b + c;
                tv_hj.setText(String.format("合计:%1$d件　A类:%2$d件　B类:%3$d件　C类:%4$d件", total, a, b, c));
                if (c > 0) {
                    btn_mx.setVisibility(View.VISIBLE);
                } else {
                    btn_mx.setVisibility(View.GONE);
                }
                // Page 1 clears the detail list and replaces the records, so a new query or
                // refresh does not mix with earlier results.
                if (page == 1) {
                    lstSub_B.clear();
                    adapter.resetData(fcSearchMain.lstSub_A);
                } else {
                    adapter.addData(fcSearchMain.lstSub_A);
                }
                // Detail entries are appended for every page, matching how records are appended.
                lstSub_B.addAll(fcSearchMain.lstSub_B);
            }

            @Override
            protected void onError() {
                listview.complete();
                // A failed load-more gives its page back, so the next one asks for it again.
                if (page > 1) {
                    page--;
                }
            }
        }.execute(messageRequest);
    }

}
