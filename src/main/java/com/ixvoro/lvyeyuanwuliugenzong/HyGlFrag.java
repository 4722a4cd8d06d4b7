/*
 * Shows summary counts for the stored WangDianID and a sortable list of retailers, and lets the
 * user search farmers by keyword. onCreateView binds the views, builds the sort labels, then
 * starts WdInfo for the counts, sets up the spinner and list adapter, and starts GetLss for the
 * retailer list. Each of the three AsyncTask inner classes sends a MessageRequest through
 * MyHttpReq in the background and updates the UI in onPostExecute. All three share one
 * LoadingDialog. The spinner's order code is sent with every retailer-list request, and a
 * successful search hands its raw result to DnhDaActivity.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerRetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerWangDianInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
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

import java.util.ArrayList;
import java.util.List;

public class HyGlFrag extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {

	/**
	 * Shared by all three tasks; each task's onPreExecute replaces the cancel listener, so
	 * cancelling the dialog cancels whichever task started last.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Empty-state view, shown in place of rslv when the retailer list comes back empty.
	 */
	private View wnr;
	private RefreshSwipeMenuListView rslv;
	private AAComAdapter<FarmerRetailerInfo> lssInfoAdapter;
	Gson gson;
	/**
	 * Backing list handed to the adapter; resetData replaces its contents on each successful load.
	 */
	private List<FarmerRetailerInfo> lssList = new ArrayList<FarmerRetailerInfo>();
	private EditText et_content;
	private Button btn_search;
	private TextView tv_lss, tv_hy, tv_ms;
	/**
	 * Spinner labels; onItemSelected maps them to order codes by exact text, so a label changed
	 * here must also change there.
	 */
	private List<String> orderList = new ArrayList<String>();
	private Spinner sp_order;
	/**
	 * Sort code sent as "Order" by initData: "0" to "3", matching the four spinner labels in
	 * order.
	 */
	private String order = "0";
	/**
	 * Kept in fields so the dialog's cancel listener can reach the running task.
	 */
	WdInfo wdInfo;
	GetLss getLss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hyglfrag, container, false);
		rslv = (RefreshSwipeMenuListView) view.findViewById(R.id.lv_dnhda);
		wnr = view.findViewById(R.id.view_dnhda);
		et_content = (EditText) view.findViewById(R.id.et_dnhda);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		tv_lss = (TextView) view.findViewById(R.id.tv_lss_item_lss);
		tv_hy = (TextView) view.findViewById(R.id.tv_wdinfo_list_item_hy);
		tv_ms = (TextView) view.findViewById(R.id.tv_wdinfo_list_item_mu);
		sp_order = (Spinner) view.findViewById(R.id.sp_hygl_order);
		btn_search.setOnClickListener(onClick);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		// The list is a field that outlives the view, so it is cleared first; without this, a
		// recreated view would show each label twice.
		orderList.clear();
		orderList.add("默认排序");
		orderList.add("农户排序");
		orderList.add("亩数排序");
		orderList.add("购买量排序");
		// initVariable must come first, because execute runs onPreExecute at once on this thread
		// and both tasks use progressDialog there.
		initVariable();
		initGetWdList();
		initView();
		initData();
		return view;
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	private void initGetWdList() {
		// Fetches the header counts, keyed by account, user and WangDianID from shared storage.
		MessageRequest msgreq = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetWangDianManageCus");
		msgreq.add("AccountID",
				CommonMethod_Share.getAccountId(this.getActivity()));
		msgreq.add("UserId", CommonMethod_Share.getUserId(this.getActivity()));
		msgreq.add("WangDianID",
				CommonMethod_Share.getWangDianId(this.getActivity()));
		wdInfo = new WdInfo();
		wdInfo.execute(msgreq);
	}

	private void initView() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.custom_spiner_text_item, orderList);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		sp_order.setAdapter(adapter);
		sp_order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A label matching none of the four strings leaves order unchanged. For example,
				// position 2, "亩数排序", sets order to "2" before the list is reloaded.
				if ("默认排序".equals(orderList.get(position))) {
					order = "0";
				}
				if ("农户排序".equals(orderList.get(position))) {
					order = "1";
				}
				if ("亩数排序".equals(orderList.get(position))) {
					order = "2";
				}
				if ("购买量排序".equals(orderList.get(position))) {
					order = "3";
				}
				// Every selection reloads the whole list with the new order.
				initData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		/**
		** 零售商列表
		**/
		lssInfoAdapter = new AAComAdapter<FarmerRetailerInfo>(getActivity(),
				R.layout.farmer_lss_list_item, lssList, false) {
			@Override
			public void convert(AAViewHolder holder, FarmerRetailerInfo data) {
				holder.setText(R.id.tv_name, data.Name);
				holder.setText(R.id.tv_hyrs, "农户人数：" + data.Farmer_AllCount);
				holder.setText(R.id.tv_fgmj, "累计亩数：" + data.Farmer_AllMu);
				holder.setText(R.id.tv_ljgm, "累计购买：" + data.Farmer_AllBuyCount);
			}
		};
		rslv.setAdapter(lssInfoAdapter);
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DnhDaActivity.class);
				// position is offset by one for the list header
				intent.putExtra("lssID", lssInfoAdapter.getItem(position - 1).ID);
				// The tag "新增" marks a launch from a retailer row; a successful search launches
				// the same activity with "搜索" and a "dnhlist" extra instead.
				intent.putExtra("tag","新增");
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		MessageRequest msgreq = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetRetailerList");
		// Keyword is always empty for this list; keyword search goes through initGetDnhList
		// instead.
		msgreq.add("Keyword", "");
		msgreq.add("AccountID",
				CommonMethod_Share.getAccountId(getActivity()));
		msgreq.add("WangDianID",
				CommonMethod_Share.getWangDianId(getActivity()));
		msgreq.add("AppType", "WD");
		msgreq.add("UserId", CommonMethod_Share.getUserId(getActivity()));
		msgreq.add("Order", order);
		// A new task is made on each call because an AsyncTask instance can execute only once;
		// overwriting getLss keeps the cancel listener aimed at the latest task.
		getLss = new GetLss();
		getLss.execute(msgreq);
	}
	
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_search) {
				// Blank input only shows a toast, and no request is sent.
				if (TextUtils.isEmpty(CommonClass.getEditText(et_content))) {
					ShowDialog.showToast(getActivity(), "请输入查询内容！");
				} else {
					initGetDnhList();
				}
			}

		}
	};

	class GetLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout alert.
				return MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the list's
			// refresh state must be ended here too.
			rslv.complete();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// Ends the list's pull-to-refresh or load-more state whatever the outcome.
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					List<FarmerRetailerInfo> lssInfoList = GsonUtil
							.GsonToList(result.message,
									FarmerRetailerInfo.class);
					// An empty result hides the list but leaves the adapter's old rows in place
					// behind the empty-state view.
					if (lssInfoList.size() == 0) {
						wnr.setVisibility(View.VISIBLE);
						rslv.setVisibility(View.GONE);
					} else {
						wnr.setVisibility(View.GONE);
						rslv.setVisibility(View.VISIBLE);
						lssInfoAdapter.resetData(GsonUtil.GsonToList(result.message,FarmerRetailerInfo.class));
					}
				} else {
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								getLss.cancel(true);
							}
						});
				progressDialog.setMsg("获取零售商列表中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both re-request the full list. No page parameter is sent, so
		// load-more fetches the same list in the current order.
		initData();
	}

	@Override
	public void onLoadMore() {
		initData();
	}

	class WdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], getActivity());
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
				} else if (result.success.equals("true")) {
					// Exact text match only; an empty array with whitespace inside would be
					// parsed, and the get(0) below would throw into the catch.
					if ("[]".equals(result.message)) {
						tv_lss.setText("0个");
						tv_hy.setText("0人");
						tv_ms.setText("0亩");
					} else {
						List<FarmerWangDianInfo> wdList = GsonUtil.GsonToList(
								result.message, FarmerWangDianInfo.class);
						// Each count falls back to zero when null or empty. For example,
						// RetailerCount "12" shows "12个", while "" shows "0个"; the other two
						// counts work the same way.
						if (!TextUtils.isEmpty(wdList.get(0).RetailerCount)) {
							tv_lss.setText(wdList.get(0).RetailerCount + "个");
						} else {
							tv_lss.setText("0个");
						}
						if (!TextUtils.isEmpty(wdList.get(0).FarmerCount)) {
							tv_hy.setText(wdList.get(0).FarmerCount + "人");
						} else {
							tv_hy.setText("0人");
						}
						if (!TextUtils.isEmpty(wdList.get(0).MuCount)) {
							tv_ms.setText(wdList.get(0).MuCount + "亩");
						} else {
							tv_ms.setText("0亩");
						}
					}
				} else {
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								wdInfo.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private void initGetDnhList() {
		// Searches farmers by the text in et_content, scoped like the other requests by account,
		// WangDianID and user.
		MessageRequest msgreq = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerList_WangDian");
		msgreq.add("Keyword", CommonClass.getEditText(et_content));
		msgreq.add("AccountID",CommonMethod_Share.getAccountId(getActivity()));
		msgreq.add("WangDianID",CommonMethod_Share.getWangDianId(getActivity()));
		msgreq.add("AppType", "WD");
		msgreq.add("UserId", CommonMethod_Share.getUserId(getActivity()));
		// getDnhList is declared below; in Java, field order does not affect use within methods.
		getDnhList = new GetDnhList();
		getDnhList.execute(msgreq);
	}

	GetDnhList getDnhList;

	class GetDnhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], getActivity());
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
				} else if (result.success.equals("true")) {
					Intent intent = new Intent(getActivity(), DnhDaActivity.class);
					// The raw JSON message is passed on unparsed; this fragment does not display
					// the search result itself.
					intent.putExtra("dnhlist", result.message);
					intent.putExtra("tag","搜索");
					startActivity(intent);
				} else {
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancels the search task, since this listener replaces the one
								// set by any earlier task.
								getDnhList.cancel(true);
							}
						});
				progressDialog.setMsg("获取大农户列表中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
