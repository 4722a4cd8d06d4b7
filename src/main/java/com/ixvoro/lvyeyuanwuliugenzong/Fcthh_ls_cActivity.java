/*
 * Shows a read-only list of retailer entries that the caller passes in as a JSON string under the
 * "list" intent extra. The string is decoded with GsonUtil and handed to an adapter that renders
 * each entry as one multi-line text. The empty view is shown whenever the list has no rows.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Search_C_Retailer;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;

import java.util.List;

public class Fcthh_ls_cActivity extends BaseActivity {

	private View view_wnr;
	private ListView listview;
	private AAComAdapter<FC_Search_C_Retailer> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fcthh_ls_c);

		TextView tv_title = getTe(R.id.title_text);
		TextView tv_you = getTe(R.id.title_you);
		tv_you.setVisibility(View.GONE);
		tv_title.setText("C类明细");

		initView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		view_wnr = findViewById(R.id.view_wnr);
		// Registering view_wnr as the empty view lets the ListView swap to it by itself when the
		// adapter holds no rows.
		listview.setEmptyView(view_wnr);
		adapter = new AAComAdapter<FC_Search_C_Retailer>(myActivity, R.layout.activity_fcthh_ls_c_item) {
			@Override
			public void convert(AAViewHolder holder, FC_Search_C_Retailer item) {
				// Each row is three lines: shop name, retailer name, then the count with its unit.
				// For example, a WLM_C_Count of 3 gives the last line "件数:3件".
				holder.setText(R.id.tv_name, item.RetailerShopName + "\n" + item.RetailerName + "\n件数:" + item.WLM_C_Count + "件");
			}
		};
		listview.setAdapter(adapter);

		// No network call is made here; every row comes from the starting intent.
		String list_js = getIntent().getStringExtra("list");

		List<FC_Search_C_Retailer> list = GsonUtil.GsonToList(list_js, FC_Search_C_Retailer.class);

		adapter.resetData(list);

	}
}
