/*
 * Shows the history of saved records between a start and an end date, each with a nested grid of
 * its codes. Opening the screen and the query button load page 1 with a dialog. Pull-to-refresh
 * reloads page 1 and load-more asks for the next page, both without a dialog. getDataInfo replaces
 * the list for page 1 and appends for later pages. The page field is shared by all these paths and
 * is read again inside the response callback when it arrives.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Search_Main;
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
import java.util.Calendar;

public class Ycmcl_lsActivity extends BaseActivity implements View.OnClickListener{
	private EditText edi_ks, edi_js;
	private TextView tv_hj;
	private Button btn_cx, btn_mx;
	/**
	 * Used both to parse the date fields and to write picked dates back, so the field text and the
	 * picker agree on the yyyy-MM-dd form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by both date fields; each click reseeds it from the field that was clicked.
	 */
	private Calendar calendar = Calendar.getInstance();
	private AAComAdapter<YC_Info_Main> adapter;
	private View view_wnr;
	private RefreshSwipeMenuListView listview;
	/**
	 * 1-based; only the refresh and load-more callbacks, the query button and onCreate change it,
	 * and onError steps it back.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ycmcl_ls);
		TextView tv_title = getTe(R.id.title_text);
		TextView tv_you = getTe(R.id.title_you);
		tv_you.setVisibility(View.GONE);
		tv_title.setText("异常码处理");
		initView();
		page = 1;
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
		
		adapter = new AAComAdapter<YC_Info_Main>(myActivity, R.layout.activity_ycmcl_ls_item) {
			@Override
			public void convert(AAViewHolder holder, YC_Info_Main item) {
				holder.setText(R.id.tv_item_wlm, item.YC_No);
				holder.setText(R.id.tv_item_lss, item.LX_ScanUserName);
				holder.setText(R.id.tv_item_count, item.LX_Number);
				holder.setText(R.id.tv_item_time, item.LX_ScanTime);
				LinearLayout ll_remark = holder.getLine(R.id.ll_remark);
				// Hides the remark row when there is no remark, rather than showing an empty
				// label.
				if (TextUtils.isEmpty(item.Remark)) {
					ll_remark.setVisibility(View.GONE);
				} else {
					ll_remark.setVisibility(View.VISIBLE);
					holder.setText(R.id.tv_item_remark, item.Remark);
				}
				ZdyGridView zdyGridView = holder.getzdyGV(R.id.zdygv_wlmsearch_item);
				// Each bound row gets a fresh inner adapter filled from its own lstSubInfo; as in
				// the scan screen, type "C" is red and every other type uses qian_color.
				AAComAdapter<YC_Info_Sub> adapter_item = new AAComAdapter<YC_Info_Sub>
				(myActivity, R.layout.activity_ycmcl_ls_item_sub) {
					@Override
					public void convert(AAViewHolder holder, YC_Info_Sub item) {
						TextView tv = holder.getTV(R.id.tv_wlmsearch_item_sub_info);
						tv.setText(String.format("%1$s(%2$s类)", item.WLM, item.WLMType));
						if ("C".equals(item.WLMType)) {
							tv.setTextColor(getResources().getColor(R.color.red_color));
						} else {
							tv.setTextColor(getResources().getColor(R.color.qian_color));
						}
					}
				};
				adapter_item.resetData(item.lstSubInfo);
				zdyGridView.setAdapter(adapter_item);
			}
		};
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
			@Override
			public void onRefresh() {		//刷新
			    page = 1;
			    getDataInfo(false);
			}
			@Override
			public void onLoadMore() {		//加载更多
				page ++;
				getDataInfo(false);
			}
		});
		
		edi_ks.setText(CommonClass.getDateTime6(-1));
		edi_js.setText(CommonClass.getDateTime3());
	}

	@Override
	public void onClick(final View v) {
		if (v == edi_ks || v == edi_js) {
			// If the field text does not parse, the stack trace is printed and the calendar keeps
			// its previous date, so the picker opens on that date instead.
			try {
				calendar.setTime(sdf.parse(getViewText(v)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DatePickerDialog pi = new DatePickerDialog(myActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker picker, int year, int month, int day) {
							// The picker's month is zero-based, as Calendar.set expects, so it
							// passes straight through before being formatted back into the clicked
							// field.
							calendar.set(year, month, day);
							((EditText) v).setText(sdf.format(calendar.getTime()));
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			pi.show();
		}
		// A new query always starts from page 1 and replaces the list.
		if (v == btn_cx) {
			page = 1;
			getDataInfo(true);
		}
	}
	
	/**
	 * Every request sends the same limit of 10000 and the current page and date range. show_dialog
	 * is passed straight to MyAsyncTask.
	 */
	private void getDataInfo(boolean show_dialog) {
		MessageRequest mr = new MessageRequest("WLGZ/WLGZ.asmx/GetYCHistory");
		mr.add("limit", "10000");
		mr.add("page", String.valueOf(page));
		mr.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		mr.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
		mr.add("AppType", "WD");
		mr.add("StartDate", getViewText(edi_ks));
		mr.add("EndDate", getViewText(edi_js));
		mr.add("UserID", CommonMethod_Share.getUserId(myActivity));
		new MyAsyncTask(myActivity, show_dialog) {
			@Override
			protected void onSuccess(String result) {
				// complete() is called on both success and error, so the list's refresh and
				// load-more state is closed either way.
				listview.complete();
				YC_Search_Main obj = GsonUtil.GsonToBean(result, YC_Search_Main.class);
				// The total counts all the rows in the list: this response's, plus those loaded
				// before when it is appended.
				tv_hj.setText(String.format("合计件数:%1$d件", (page == 1 ? 0 : adapter.getCount()) + obj.lstSub_A.size()));
				// The total is worked out before addData, so the adapter still holds only the
				// earlier rows. With 10000 rows loaded and 3 new ones, the label shows 10003, not
				// 10006.
				if (page == 1) {
					adapter.resetData(obj.lstSub_A);
				} else {
					adapter.addData(obj.lstSub_A);
				}
			}
			@Override
			protected void onError() {
				listview.complete();
				// A failed load-more gives its page back, so the next one asks for it again.
				if (page > 1) {
					page--;
				}
			}
		}.execute(mr);
	}
}
