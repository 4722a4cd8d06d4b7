/*
 * Shows a list of call log entries passed in as a JSON array string under the intent extra
 * "thjlxq", with no network request. onCreate sets up the title bar, initView binds the adapter to
 * the thjlList field, and initData chooses between the list and the empty view and parses the JSON
 * into rows. Pull-to-refresh and load-more both rerun initData, so they re-parse the same string.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerCallLog;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录详情
 */
public class ThRecordActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
	private RefreshSwipeMenuListView recordList;
	private TextView title, tv_right;
	private RelativeLayout maintitle;
	private String thjl = "";
	private AAComAdapter<Farmer_FarmerCallLog> thjlAdapter;
	private List<Farmer_FarmerCallLog> thjlList = new ArrayList<Farmer_FarmerCallLog>();
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_th_record);
		thjl = getIntent().getStringExtra("thjlxq");
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText("通话记录详情");
		tv_right.setVisibility(View.GONE);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		initView();
		initData();
	}

	private void initView() {
		recordList = (RefreshSwipeMenuListView) findViewById(R.id.threcord_list);
		emptyView = getVi(R.id.view);
		recordList.setOnRefreshListener(this);
		recordList.setListViewMode(3);
		// The list starts hidden behind the empty view, and initData switches them once the extra
		// has been checked.
		recordList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		thjlAdapter = new AAComAdapter<Farmer_FarmerCallLog>(ThRecordActivity.this,
				R.layout.threcord_list_item, thjlList, false) {

			@Override
			public void convert(AAViewHolder helper, Farmer_FarmerCallLog item) {
				helper.setText(R.id.tv_threcord_list_item_time, item.CallTime);
				// FeeTime is shown as a count of minutes, so a value of 3 reads as "通话3分钟".
				helper.setText(R.id.tv_threcord_list_item_thsc, "通话" + item.FeeTime + "分钟");
				helper.setText(R.id.tv_threcord_list_item_phonenumber, item.CallMobile);
			}
		};
		recordList.setAdapter(thjlAdapter);
	}

	private void initData() {
		// Any refresh or load-more animation is ended first, since both listener callbacks land
		// here.
		recordList.complete();
		// Only the exact text "[]" counts as empty; any other value, including an array with
		// spaces inside, goes to the parse branch.
		if ("[]".equals(thjl)) {
			recordList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recordList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			thjlAdapter.resetData(GsonUtil.GsonToList(thjl, Farmer_FarmerCallLog.class));
		}

	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		initData();
	}
}
