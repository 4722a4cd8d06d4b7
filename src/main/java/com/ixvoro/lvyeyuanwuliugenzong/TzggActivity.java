/*
 * Shows the notice list, fetched ten items per page from a web service, and opens a notice's
 * detail screen on tap. initTzgg builds a request from the current page number and the stored
 * account and user ids, then runs a Tzgg task. The task shows a loading dialog and calls the
 * service off the main thread. Back on the main thread it parses the reply and either replaces the
 * adapter's rows (page 1) or appends them. The page field is shared by the refresh, load-more and
 * retry paths and by the task callbacks, which step it back when a later page fails or comes back
 * empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.TzggBean;
import com.ixvoro.lvyeyuanwuliugenzong.bean.WLGZ_Notice;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告页面
 *
 */
public class TzggActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title, title_right;
	private RelativeLayout maintitle;
	private RefreshSwipeMenuListView rslv_tzgg;
	/**
	 * Page index starting at 1, sent as the "page" parameter; refresh and retry reset it to 1, and
	 * load-more raises it.
	 */
	private int page = 1;
	private List<WLGZ_Notice> tzggList = new ArrayList<>();
	/**
	 * tzggList holds only the most recent page and is used for the emptiness checks; tzggList1
	 * gives the adapter its first rows, which the adapter copies.
	 */
	private List<WLGZ_Notice> tzggList1 = new ArrayList<>();
	private View emptyView;
	private AAComAdapter<WLGZ_Notice> tzggAdapter;
	MessageRequest msgRequest;
	/**
	 * Holds the latest task; the loading dialog's cancel listener cancels whatever this refers to,
	 * and each initTzgg call replaces it.
	 */
	Tzgg tzgg;
	Gson gson;
	private LoadingDialog progressDialog;

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the empty view retries from the first page with both lists cleared.
			if (v == emptyView) {
				page = 1;
				tzggList.clear();
				tzggList1.clear();
				initTzgg();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tzgg);
		title = getTe(R.id.title_text);
		title_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText("通知公告");
		title_right.setText("");
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		initVariable();
		initView();

	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}


	private void initView() {
		rslv_tzgg = (RefreshSwipeMenuListView) findViewById(R.id.rslv_tzgg);
		rslv_tzgg.setOnRefreshListener(this);
		rslv_tzgg.setListViewMode(3);
		emptyView = getVi(R.id.view_wtzgg);
		emptyView.setOnClickListener(onClick);
		tzggAdapter = new AAComAdapter<WLGZ_Notice>(TzggActivity.this, R.layout.tzgg_listview_item, tzggList1,
				false) {

			@Override
			public void convert(AAViewHolder helper, WLGZ_Notice item) {
				helper.setText(R.id.tv_tzgg_item_title, item.Title);
				helper.setText(R.id.tv_tzgg_item_time, item.AddTime);
			}
		};
		rslv_tzgg.setAdapter(tzggAdapter);
		rslv_tzgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position includes the list header, hence the offset
				String title = tzggAdapter.getItem(position - 1).Title;
				String content = tzggAdapter.getItem(position - 1).Content;
				String time = tzggAdapter.getItem(position - 1).AddTime;
				Intent intent = new Intent(TzggActivity.this, TzggXqActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("time", time);
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		tzggList.clear();
		tzggList1.clear();
		page = 1;
		initTzgg();
	}

	private void initTzgg() {
		msgRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetNoticeList");
		msgRequest.add("limit", "10");
		msgRequest.add("page", String.valueOf(page));
		msgRequest.add("accountid", CommonMethod_Share.getAccountId(TzggActivity.this));// 账套id
		msgRequest.add("userid", CommonMethod_Share.getUserId(TzggActivity.this));// 用户id
		msgRequest.add("apptype", "WD");
		tzgg = new Tzgg();
		tzgg.execute(msgRequest);
	}

	@Override
	public void onRefresh() {
		// Refresh does not clear the lists, because the page-1 reply replaces the adapter's rows.
		page = 1;
		initTzgg();
	}

	@Override
	public void onLoadMore() {
		// The page number moves before the request. It is stepped back if that page comes back
		// empty or the request fails or is cancelled.
		page++;
		initTzgg();
	}

	class Tzgg extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msg;
			try {
				msg = MyHttpReq.GetReturnMsg(params[0], TzggActivity.this);
			} catch (Exception e) {
				msg = null;
			}

			return msg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			rslv_tzgg.complete();
			if (page > 1) {
				page--;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			// An exception anywhere in this block, such as from parsing message, is caught and
			// only printed, and no alert or toast is shown for it.
			try {
				progressDialog.dismiss();
				if (result == null) {
					rslv_tzgg.complete();
					if (page > 1) {
						page--;
					}
					ShowDialog.showAlert(TzggActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						rslv_tzgg.complete();
						TzggBean tzggBean = gson.fromJson(result.message, TzggBean.class);
						// tzggList is reloaded with just this reply's rows, so the size checks
						// below test this page alone.
						tzggList.clear();
						tzggList.addAll(tzggBean.getResult());
						rslv_tzgg.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						// A first page replaces the rows, and the screen falls back to the empty
						// view when that page has none.
						if (page == 1) {
							tzggAdapter.resetData(tzggBean.getResult());
							if (tzggList.size() == 0) {
								rslv_tzgg.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						} else {
							tzggAdapter.addData(tzggBean.getResult());
							// An empty later page means the end was reached. For example, a
							// load-more from page 3 asks for page 4, gets nothing, and page
							// returns to 3, so the next load-more asks for 4 again.
							if (tzggList.size() == 0) {
								if (page > 1) {
									page--;
								}
								rslv_tzgg.setVisibility(View.VISIBLE);
								ShowDialog.showToast(TzggActivity.this, "没有更多内容了！");
							}
						}
					} else {
						// The server's failure text is shown as a toast, and the page step is
						// undone as it is on a timeout.
						rslv_tzgg.complete();
						if (page > 1) {
							page--;
						}
						ShowDialog.showToast(TzggActivity.this, result.message);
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
				// Cancelling the loading dialog cancels the task, which then runs onCancelled
				// instead of onPostExecute.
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

}
