/*
 * Lets the user pick a staff member from the list returned by the GetStaffListByWangDian service
 * for the stored user, account and WangDian ids. onCreate builds the list and adapter in initView
 * before initData starts the request, so onSuccess always has an adapter to fill. A tapped row is
 * serialized back to JSON and returned to the caller as the "item" extra with RESULT_OK.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FuZeUser;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;

import java.util.List;

/**
 * 选择业务员
 */
public class FzywyActivity extends BaseActivity {
	
	private ListView mListview;
	private LinearLayout mLinTs;
	private AAComAdapter<FuZeUser> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fzywy);

		TextView tv_title = getTe(R.id.title_text);
		tv_title.setText("选择业务员");

		initView();

		initData();
	}

	private void initView() {
		mListview = (ListView) findViewById(R.id.rslv_tzgg);
		mLinTs = (LinearLayout) findViewById(R.id.lin_ts);
		// Until the request succeeds, and whenever it returns no staff, the lin_ts layout is shown
		// instead of the list.
		mListview.setEmptyView(mLinTs);

		adapter = new AAComAdapter<FuZeUser>(FzywyActivity.this, R.layout.activity_fzywy_list_item) {

			@Override
			public void convert(AAViewHolder holder, FuZeUser item) {
				// Each row shows FName on its name line and FullName as the supporting info.
				holder.setText(R.id.tv_name, item.FName);
				holder.setText(R.id.tv_info, item.FullName);
			}
		};

		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// The chosen FuZeUser goes back as a JSON string, so the caller has to decode it
				// with the same class.
				data.putExtra("item", GsonUtil.GsonString(adapter.getItem(position)));
				setResult(RESULT_OK,data);
				finish();
				
			}

		});

	}

	private void initData() {
		MessageRequest request = new MessageRequest(
				"WLGZ/WLGZ.asmx/GetStaffListByWangDian");
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("WangDianID",
				CommonMethod_Share.getWangDianId(myActivity));

		new MyAsyncTask(FzywyActivity.this, true) {

			@Override
			protected void onSuccess(String result) {
				// The response body is parsed as a JSON array of FuZeUser and replaces whatever
				// the adapter held.
				List<FuZeUser> list = GsonUtil.GsonToList(result,
						FuZeUser.class);
				adapter.resetData(list);
			}

			@Override
			protected void onError() {

			}
		}.execute(request);

	}
}
