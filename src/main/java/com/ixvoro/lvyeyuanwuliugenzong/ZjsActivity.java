/*
 * Shows referral cards ("转介绍表") for one outlet, with a retailer and date-range filter and totals
 * above the list. Startup runs in a fixed order: onCreate builds the views and adapters, then
 * initGetLssList loads the retailer list. Lss's success handler adds an "all retailers" entry,
 * selects it and only then makes the first initGetZjs call. initGetZjs posts the current filter,
 * held in et_xzlss's tag and the two date fields. GetZjsList then refills zjsAdapter and works out
 * the summary counts. Pull-to-refresh, load-more, a retailer pick and a RESULT_OK return from a
 * child activity started with request code 1001 all rerun initGetZjs.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerIntroducCard;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZjsActivity extends BaseActivity implements
		RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title, tv_right;
	private RelativeLayout maintitle;

	private View emptyView;// 自定义ListView中没有数据时的显示

	private TextView tv_jsr;// 介绍人
	private TextView tv_jsk;// 介绍卡
	/**
	 * The visible text is the retailer name; the view's tag holds the retailer ID sent as the
	 * RetailerID filter ("" for all retailers).
	 */
	private EditText et_xzlss;// 零售商
	private TextView tv_nhs;// 农户数
	private TextView tv_tds;// 土地数
	private TextView tv_new;// 填写表格
	/**
	 * Dates are shown as year-month-day text; initGetZjs sends these strings unchanged as
	 * StartDate and EndDate.
	 */
	private EditText et_startTime;// 开始时间
	private EditText et_endTime;// 结束时间
	private Button btn_search;// 查询
	private RefreshSwipeMenuListView rslv;

	Gson gson;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjs);

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("转介绍表");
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
		et_xzlss = (EditText) findViewById(R.id.et_xzlss);
		tv_jsr = (TextView) findViewById(R.id.tv_jsr);
		tv_jsk = (TextView) findViewById(R.id.tv_jsk);
		tv_nhs = (TextView) findViewById(R.id.tv_nhs);
		tv_tds = (TextView) findViewById(R.id.tv_tds);
		tv_new = (TextView) findViewById(R.id.tv_new);
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
		emptyView = findViewById(R.id.view_hytj);
		rslv.setEmptyView(emptyView);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(1);
		btn_search = (Button) findViewById(R.id.btn_hytj_cx);
		et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
		et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);
		// The range starts as seven days before today and ends today, using CommonClass's date
		// helpers.
		et_startTime.setText(CommonClass.getDateTime4(-7));
		et_endTime.setText(CommonClass.getDateTime3());
		et_startTime.setOnClickListener(onClick);
		et_endTime.setOnClickListener(onClick);
		btn_search.setOnClickListener(onClick);
		tv_new.setOnClickListener(onClick);
		et_xzlss.setOnClickListener(onClick);

		// lssAdapter feeds the retailer popup and shows only each entry's Name; it stays empty
		// until Lss succeeds.
		lssAdapter = new AAComAdapter<RetailerInfo>(myActivity,
				R.layout.pop_lv_wd_item) {

			@Override
			public void convert(AAViewHolder holder, RetailerInfo info) {
				holder.setText(R.id.tv_pop_item_wd, info.Name);
			}
		};

		// Each row shows the introducer name with the card's AddTime, the meeting name, the farmer
		// count, the land area in mu and the retailer.
		zjsAdapter = new AAComAdapter<T_FarmerIntroducCard>(myActivity,
				R.layout.activity_zjs_list_item) {

			@Override
			public void convert(AAViewHolder holder, T_FarmerIntroducCard info) {
				holder.setText(R.id.tv_zjsr, info.RealName + "(" + info.AddTime
						+ ")");
				holder.setText(R.id.tv_hymc, info.MeetingName);
				holder.setText(R.id.tv_nhs, info.AllFarmerCount + "人");
				holder.setText(R.id.tv_tds, info.AllMu + "亩");
				holder.setText(R.id.tv_lss, info.RetailerName);
			}
		};
		rslv.setAdapter(zjsAdapter);
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter's getItem takes the list view along with the position, and the card
				// ID and retailer ID are passed on as strings. The edit screen then opens with
				// request code 1001, so a RESULT_OK return reloads the list.
				T_FarmerIntroducCard info = zjsAdapter.getItem(rslv, arg2);
				Intent intent = new Intent(myActivity, Zjs_addActivity.class);
				intent.putExtra("id", info.ID + "");
				intent.putExtra("lssID", info.RetailerID);
				startActivityForResult(intent, 1001);
			}
		});

	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == et_startTime) {// 开始时间
				// The picker opens on the date already in the field. DatePicker months are
				// zero-based, so the listener adds one and pads to two digits; for example m=0,
				// d=5 gives "-01-05".
				Calendar cal = CommonClass.getCalendar(CommonClass
						.getEditText(et_startTime));
				DatePickerDialog dp = new DatePickerDialog(myActivity,
						new DatePickerDialog.OnDateSetListener() {
							DecimalFormat df = new DecimalFormat("00");

							@Override
							public void onDateSet(DatePicker dp, int y, int m,
									int d) {
								// 选择结束后的操作
								et_startTime
										.setText(y + "-" + df.format(m + 1)
												+ "-" + df.format(d));
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				dp.show();
			}
			if (v == et_endTime) {// 结束时间
				Calendar cal = CommonClass.getCalendar(CommonClass
						.getEditText(et_endTime));
				DatePickerDialog dp = new DatePickerDialog(myActivity,
						new DatePickerDialog.OnDateSetListener() {
							DecimalFormat df = new DecimalFormat("00");

							@Override
							public void onDateSet(DatePicker dp, int y, int m,
									int d) {
								// 选择结束后的操作
								et_endTime.setText(y + "-" + df.format(m + 1)
										+ "-" + df.format(d));
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				dp.show();
			}
			if (v == btn_search) {// 查询
				initGetZjs();
			}
			if (v == tv_new) {// 新建
				// A new card starts by choosing a retailer in SearchLssActivity, and the "转介绍表"
				// tag is passed along. It shares request code 1001, so a successful return also
				// reloads the list.
				Intent intent = new Intent(myActivity, SearchLssActivity.class);
				intent.putExtra("tag", "转介绍表");
				startActivityForResult(intent, 1001);
			}
			if (v == et_xzlss) {// 选择零售商
				initSelectLSS(v);
			}
		}
	};
	GetZjsList getZjsList;

	private void initGetZjs() {
		// The request sends no paging fields, so every call fetches the whole filtered list. A
		// null tag is sent as "", the same as "all retailers".
		MessageRequest msg = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetIntroducList");
		msg.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		msg.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
		msg.add("RetailerID",
				et_xzlss.getTag() == null ? "" : (String) et_xzlss.getTag());
		msg.add("AppType", "WD");
		msg.add("UserId", CommonMethod_Share.getUserId(myActivity));
		msg.add("StartDate", CommonClass.getEditText(et_startTime));
		msg.add("EndDate", CommonClass.getEditText(et_endTime));
		getZjsList = new GetZjsList();
		getZjsList.execute(msg);
	}

	@Override
	public void onRefresh() {
		initGetZjs();
	}

	@Override
	public void onLoadMore() {
		initGetZjs();
	}

	// 重写启动Activity回调方法
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				initGetZjs();
				break;
			}
		}
	}

	// =========================分割=========================

	private AAComAdapter<RetailerInfo> lssAdapter;

	protected void initGetLssList() {
		// This asks for up to 500 retailers from the first page with no keyword, so the popup can
		// list at most 500 server entries plus the added "all" entry.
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

	private void initSelectLSS(View v) {
		View view3 = getLayoutInflater()
				.inflate(R.layout.shouye_popwin_view, null);
		// The popup is as wide as the retailer field it drops down from and is focusable, so a
		// touch outside closes it.
		final PopupWindow pop = new PopupWindow(view3, v.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		ListView lv_sx = (ListView) view3.findViewById(R.id.lv_popwin_view);
		lv_sx.setAdapter(lssAdapter);

		lv_sx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long arg3) {
				try {
					pop.dismiss();
					String id = lssAdapter.getItem(pos).ID;
					String name = lssAdapter.getItem(pos).Name;
					// Picking the added "all" entry (ID "0") stores "" as the tag, which drops the
					// retailer filter. An entry with an empty name clears both text and tag.
					// Either way the list is queried again at once.
					if (!TextUtils.isEmpty(name)) {
						et_xzlss.setText(name);
						et_xzlss.setTag("0".equals(id) ? "" : id);
					} else {
						et_xzlss.setText("");
						et_xzlss.setTag(null);
					}
					initGetZjs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 设置popwindow触摸失去焦点取消的方法
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		pop.showAsDropDown(v);
	}

	/**
	 * Lss loads the retailer choices once at startup, and its success path is what triggers the
	 * first referral query.
	 */
	class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], myActivity);
			} catch (Exception e) {
				// Returning null makes onPostExecute show the timeout alert instead of crashing on
				// the response.
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else if (response.success.equals("true")) {
					// The "all retailers" entry goes in at index 0 so it is always the first
					// choice in the popup. Selecting it here also sets the tag to "" before the
					// first initGetZjs, so that query runs unfiltered by retailer.
					List<RetailerInfo> lss = GsonUtil.GsonToList(
							response.message, RetailerInfo.class);
					RetailerInfo all = new RetailerInfo();
					all.Name = "全部零售商";
					all.ID = "0";
					lss.add(0, all);
					lssAdapter.resetData(lss);
					et_xzlss.setText("全部零售商");
					et_xzlss.setTag("");
					initGetZjs();
				} else {
					// On a server-side failure the message field carries the error text, which is
					// shown as-is.
					ShowDialog.showToast(myActivity, response.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog is shared by Lss and GetZjsList, and each onPreExecute replaces its
				// cancel listener. A dialog cancel therefore reaches whichever task set the
				// listener last.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								lss.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GetZjsList extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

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
			super.onCancelled();
			// AsyncTask skips onPostExecute for a cancelled task, so the list's refresh/load state
			// must also be completed here.
			rslv.complete();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				rslv.complete();
				if (response == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else if (response.success.equals("true")) {
					List<T_FarmerIntroducCard> list = GsonUtil.GsonToList(
							response.message, T_FarmerIntroducCard.class);
					// The adapter is refilled before the totals are computed, and the totals are
					// then taken from the same list.
					zjsAdapter.resetData(list);

					// The introducer count keeps only entries that contains() does not already
					// find, so it relies on T_FarmerIntroducCard's equals. The card count is the
					// raw list size.
					List<T_FarmerIntroducCard> list_jsr = new ArrayList<T_FarmerIntroducCard>();
					for (T_FarmerIntroducCard zjsInfo : list) {
						if (!list_jsr.contains(zjsInfo)) {
							list_jsr.add(zjsInfo);
						}
					}
					tv_jsr.setText(list_jsr.size() + "人");
					tv_jsk.setText(list.size() + "张");
					int nhs = 0;
					int tds = 0;
					// Farmer and land totals add up every card. For example, cards with 2, 5 and 1
					// farmers and 10, 0 and 4 mu show "8人" and "14亩".
					for (T_FarmerIntroducCard zjsInfo : list) {
						nhs += zjsInfo.AllFarmerCount;
						tds += zjsInfo.AllMu;
					}
					tv_nhs.setText(nhs + "人");
					tv_tds.setText(tds + "亩");
				} else {
					ShowDialog.showToast(myActivity, response.message);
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
							public void onCancel(DialogInterface arg0) {
								// getZjsList always holds the latest task, so cancelling the
								// dialog stops the most recent query.
								getZjsList.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取转介绍表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private AAComAdapter<T_FarmerIntroducCard> zjsAdapter;
}
