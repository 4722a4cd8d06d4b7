/*
 * Shows a paged, searchable list of retailers loaded from the WLGZ web service, and lets the user
 * open a retailer for editing, call or text its phone, or send a delete request. onCreateView
 * finds the views and calls initVariable and then initData. initData wires the listeners and
 * starts the first load: from the local lssinfotable when there is no network, otherwise through
 * initLssList. initLssList sends the shared page and cxKeyWord fields to the server through the
 * Lss task, whose onPostExecute either replaces the rows (page 1) or appends them (later pages). A
 * successful DeleteLss, and a RESULT_OK return from the edit screen, both reload page 1.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.db.TestDBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's refresh listener so that pull-down calls onRefresh and reaching the bottom
 * calls onLoadMore.
 */
public class LingShouShangFrag extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {

	private EditText et_cx;
	private Button btn_cx;
	private RefreshSwipeMenuListView rslv_lss;
	private View emptyView;
	private ImageView iv_xiugai, iv_delete;
	private LoadingDialog progressDialog;
	Gson gson;
	private AAComAdapter<RetailerInfo> lssAdapter;
	private TestDBHelper testDBHelper;
	/**
	 * Backing list handed to the adapter when it is built in initData.
	 */
	private List<RetailerInfo> lssList1 = new ArrayList<RetailerInfo>();
	/**
	 * Holds the retailers read from the local database and is cleared and refilled on every
	 * initCacheLssInfo call.
	 */
	private List<RetailerInfo> cacheLssList = new ArrayList<RetailerInfo>();
	/**
	 * One-based page sent with each list request. Fresh loads set it to 1, onLoadMore raises it,
	 * and Lss steps it back when a later page fails or comes back empty.
	 */
	private int page = 1;
	/**
	 * Keyword sent as "Keyword". Only the text watcher and the search button copy it from the box,
	 * so refresh and load-more reuse the last keyword.
	 */
	private String cxKeyWord = "";
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the task that is
	 * currently running.
	 */
	Lss lss;
	DeleteLss deleteLss;
	/**
	 * Set from the tapped row just before the edit screen is launched, and sent to it as "ID".
	 */
	private String lssId;
	/**
	 * Controls whether DeleteLss shows its progress dialog and its success toast. Each confirmed
	 * delete sets it to true.
	 */
	private boolean flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View mView = inflater.inflate(R.layout.lingshoushangfrag, container,
				false);

		et_cx = (EditText) mView.findViewById(R.id.et_lss_cx);
		btn_cx = (Button) mView.findViewById(R.id.btn_lss_cx);
		rslv_lss = (RefreshSwipeMenuListView) mView.findViewById(R.id.lv_lss);
		emptyView = mView.findViewById(R.id.view_lss);

		// Created before initData runs, because the offline path in initData reads the local table
		// at once.
		testDBHelper = new TestDBHelper(getActivity());

		rslv_lss.setOnRefreshListener(this);
		// 3: pull-to-refresh and load-more both enabled
		rslv_lss.setListViewMode(3);

		// Must run before initData, since the Lss task that initData may start dismisses
		// progressDialog in onPostExecute.
		initVariable();
		initData();
		return mView;
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	private void initData() {

		et_cx.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Every edit, including clearing the box, restarts at page 1 with the current
				// text. Each keystroke therefore sends a request, and unlike the search button an
				// empty keyword is not rejected here.
				cxKeyWord = CommonClass.getEditText(et_cx);
				page = 1;
				// Every request in this class asks for 10 rows per page.
				String limit = String.valueOf(10);
				initLssList(limit);
			}

		});

		// Binds each RetailerInfo to lss_list_item. The listeners inside convert capture that
		// row's item, so taps act on the right retailer.
		lssAdapter = new AAComAdapter<RetailerInfo>(getActivity(),
				R.layout.lss_list_item, lssList1, false) {

			@Override
			public void convert(AAViewHolder viewHolder, final RetailerInfo item) {

				// A non-empty YYZZNumber colors the three texts green, otherwise shen_color. Both
				// branches set a color so a reused row view does not keep the previous row's
				// color.
				if (!TextUtils.isEmpty(item.YYZZNumber)) {
					viewHolder.getTV(R.id.tv_lss_item_name).setTextColor(
							getResources().getColor(R.color.green));
					viewHolder.getTV(R.id.tv_lss_item_phone).setTextColor(
							getResources().getColor(R.color.green));
					viewHolder.getTV(R.id.tv_lss_item_dp).setTextColor(
							getResources().getColor(R.color.green));
				}else {
					viewHolder.getTV(R.id.tv_lss_item_name).setTextColor(
							getResources().getColor(R.color.shen_color));
					viewHolder.getTV(R.id.tv_lss_item_phone).setTextColor(
							getResources().getColor(R.color.shen_color));
					viewHolder.getTV(R.id.tv_lss_item_dp).setTextColor(
							getResources().getColor(R.color.shen_color));
				}
				
				viewHolder.setText(R.id.tv_lss_item_name, item.Name);
				viewHolder.setText(R.id.tv_lss_item_phone, item.Tel);
				viewHolder.setText(R.id.tv_lss_item_dp, item.ShopName);
				// These fields are overwritten on every bind, so afterwards they point at the most
				// recently bound row. Each row's own listener is attached right here.
				iv_xiugai = viewHolder.getImage(R.id.iv_lss_list_item_xiugai);
				iv_delete = viewHolder.getImage(R.id.iv_lss_list_item_delete);
				// The delete icon is hidden on every row, and its click listener is still attached
				// below.
				iv_delete.setVisibility(View.GONE);

				iv_xiugai.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Copies every field the edit screen needs into extras. Cached rows lack
						// some of them, such as Tel2 and the photos.
						Intent intent = new Intent(getActivity(),
								XiuGaiLssActivity.class);

						lssId = item.ID;

						intent.putExtra("MyManagerName", item.MyManagerName);
						intent.putExtra("MyManagerID", item.MyManagerID);
						intent.putExtra("name", item.Name);
						intent.putExtra("phone", item.Tel);
						intent.putExtra("byphone", item.Tel2);
						intent.putExtra("dp", item.ShopName);
						intent.putExtra("photo", item.ShopPhoto);
						intent.putExtra("YYZZPhoto", item.YYZZPhoto);
						intent.putExtra("SFZPhoto", item.SFZPhoto);
						intent.putExtra("location", item.LocationInfo);
						intent.putExtra("latAndLonLocation", item.Location);
						intent.putExtra("ID", lssId);
						intent.putExtra("lastUpdateTime", item.LastUpdateTime);

						intent.putExtra("zycp", item.TheMainProduct);
						intent.putExtra("fgmj", item.CoverAreas);
						intent.putExtra("xe", item.AnnualSales);
						intent.putExtra("mainZw", item.TheMainCrop);
						intent.putExtra("birthday", item.Birthday);
						intent.putExtra("saleprice", item.SalePrice);
						intent.putExtra("saletype", item.ProductUnit);

						// Request code 1111 is matched in onActivityResult, where a RESULT_OK
						// reloads page 1 so the edited values show.
						startActivityForResult(intent, 1111);

					}
				});

				iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Only the positive button starts the delete. Both buttons dismiss the
						// dialog first.
						final MyAlertDialog md = new MyAlertDialog(
								getActivity());
						md.setTitle("删除零售商");
						md.setMessage("确定要删除 " + " " + item.Name + "  " + "吗？");
						md.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								md.dismiss();

								// Setting flag before initDelete makes DeleteLss show its progress
								// dialog and success toast.
								flag = true;
								initDelete(item.ID);
							}
						});
						md.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								md.dismiss();
							}
						});
						md.show();
					}
				});

			}
		};

		// 设置listView的适配器
		rslv_lss.setAdapter(lssAdapter);
		rslv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The click position is shifted down by one before indexing the adapter, so arg2 1
				// reads item 0.
				int position = arg2 - 1;
				showPopupWindow(arg1, position, lssAdapter.getItem(position).Tel);
			}
		});

		btn_cx.setOnClickListener(OnClick);
		emptyView.setOnClickListener(OnClick);

		if (CommonClass.NetWorkStatus(getActivity()) == false) {
			initCacheLssInfo();
		} else {
			page = 1;
			String limit = String.valueOf(10);
			initLssList(limit);
		}

	}

	/**
	 * One listener serves both the search button and the empty view, told apart by reference
	 * comparison.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// cxKeyWord and page are reset even when the empty-text check below then blocks the
			// request.
			if (arg0 == btn_cx) {
				cxKeyWord = CommonClass.getEditText(et_cx);
				page = 1;
				String limit = String.valueOf(10);
				if (TextUtils.isEmpty(CommonClass.getEditText(et_cx))) {
					ShowDialog.showToast(getActivity(), "查询内容不能为空！");
				} else {
					initLssList(limit);
				}
			}

			// Tapping the empty placeholder retries page 1 with the current keyword.
			if (arg0 == emptyView) {
				page = 1;
				String limit = String.valueOf(10);
				initLssList(limit);
			}

		}
	};

	// 显示弹出框
	protected void showPopupWindow(View anchorView, final int i, final String phone) {
		// 加载视图
		final View popupWindow_view = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow, null);

		// The last argument makes the popup focusable. Together with the background drawable set
		// below, this lets it take touches and close on an outside tap.
		final PopupWindow mPopupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 找到视图中的控件
		TextView tvPhone = (TextView) popupWindow_view
				.findViewById(R.id.tv_phone);
		TextView tvSms = (TextView) popupWindow_view.findViewById(R.id.tv_sms);
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		// An empty phone shows a toast instead.
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用系统的方法，打开拨号的界面
				if (!TextUtils.isEmpty(phone)) {
					Uri uri = Uri.parse("tel:" + phone);
					// 创建意图（系统自带）
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					// 开启意图，激活意图
					startActivity(intent);
				} else {
					ShowDialog.showToast(getActivity(), "该联系人号码为空！");
				}

				// The popup is dismissed in both branches, so it closes whether or not an intent
				// was started.
				try {
					mPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		tvSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(phone)) {
					// The smsto: URI opens a messaging screen addressed to the number.
					Uri uri = Uri.parse("smsto:" + phone);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					ShowDialog.showToast(getActivity(), "该联系人号码为空！");
				}

				try {
					mPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// 为了实现外部点击取消，需设置几个属性
		mPopupWindow.setTouchable(true);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// 设置动画
		mPopupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		// 设置背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The popup is placed at the anchor row's right edge, level with its top. For a row at (0,
		// 400) that is 720 wide, that gives (720, 400).
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
				location[0] + anchorView.getWidth(), location[1]);
	}

	/**
	 * Reads page and cxKeyWord when it is called, so callers set both first. Account, outlet and
	 * user IDs come from CommonMethod_Share on each call.
	 */
	private void initLssList(String limit) {

		MessageRequest messageRequest = new MessageRequest(
				"WLGZ/WLGZ.asmx/GetRetailerList");
		messageRequest.add("limit", limit);
		messageRequest.add("page", String.valueOf(page));
		messageRequest.add("Keyword", cxKeyWord);
		messageRequest.add("AccountID",
				CommonMethod_Share.getAccountId(getActivity()));
		messageRequest.add("WangDianID",
				CommonMethod_Share.getWangDianId(getActivity()));
		messageRequest.add("AppType", "WD");
		messageRequest.add("UserId",
				CommonMethod_Share.getUserId(getActivity()));

		// A new task is made each time because an AsyncTask instance can execute only once. The
		// field is overwritten so the cancel listener targets the latest task.
		lss = new Lss();
		lss.execute(messageRequest);
	}

	/**
	 * Builds the DeleteRetailer request for one retailer ID and runs it on a new DeleteLss task.
	 */
	private void initDelete(String lssId) {

		MessageRequest messageRequest = new MessageRequest(
				"WLGZ/WLGZ.asmx/DeleteRetailer");
		messageRequest.add("AccountID",
				CommonMethod_Share.getAccountId(getActivity()));
		messageRequest
				.add("UserID", CommonMethod_Share.getUserId(getActivity()));
		messageRequest.add("AppType", "WD");
		messageRequest.add("WangDianID",
				CommonMethod_Share.getWangDianId(getActivity()));
		messageRequest.add("RetailerID", lssId);

		deleteLss = new DeleteLss();
		deleteLss.execute(messageRequest);
	}

	/**
	 * Fetches one page of retailers in the background and, on the UI thread, updates the adapter,
	 * the empty view and the page counter.
	 */
	class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {

			try {
				// Any exception becomes a null result, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// AsyncTask skips onPostExecute after a cancel, so the refresh or load-more indicator
			// is stopped here instead.
			rslv_lss.complete();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);

			try {

				// The dialog is dismissed before any branch, so it closes on success, failure and
				// timeout alike.
				progressDialog.dismiss();
				if (result == null) {
					rslv_lss.complete();
					// A failed load-more steps the page back, so the next load-more asks for it again.
					if (page > 1) {
						page -= 1;
					}
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else if (result.success.equals("true")) {

					rslv_lss.complete();
					rslv_lss.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);

					// Page 1 replaces the adapter's rows, and any later page appends to them.
					if (page == 1) {
						// This exact reply text means no rows, so the empty placeholder is shown
						// without parsing.
						if (result.message.equals("{totalCounts:0}")) {
							rslv_lss.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							lssAdapter.resetData(GsonUtil.GsonToList(
									result.message, RetailerInfo.class));
							if (GsonUtil.GsonToList(result.message,
									RetailerInfo.class).size() == 0) {
								rslv_lss.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// An empty later page steps the counter back and shows a toast. For
						// example, if page 3 is empty, page returns to 2 and the next load-more
						// asks for page 3 again.
						lssAdapter.addData(GsonUtil.GsonToList(result.message,
								RetailerInfo.class));

						if (GsonUtil.GsonToList(result.message,
								RetailerInfo.class).size() == 0) {
							if (page <= 1) {
							} else {
								page -= 1;
							}
							rslv_lss.setVisibility(View.VISIBLE);
							ShowDialog.showToast(getActivity(), "没有更多内容了！");
						}
					}

				} else {
					// On a server-reported failure the page is stepped back, the message is shown,
					// and the rows are replaced with the locally cached retailers.
					rslv_lss.complete();
					if (page > 1) {
						page -= 1;
					}
					ShowDialog.showToast(getActivity(), result.message);

					initCacheLssInfo();
				}

			} catch (Exception ex) {
				// Exceptions while updating the UI are printed and swallowed, so a bad reply
				// leaves the list as it was.
				ex.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {

				// Cancelling the progress dialog cancels whichever list task the lss field holds.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						lss.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Sends a delete request and, on success, reloads page 1 so the removed retailer drops out of
	 * the list.
	 */
	class DeleteLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {

			try {
				// As in Lss, any exception becomes a null result that is reported as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception ex) {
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

				// Dismissed first, before any branch, so the dialog closes whatever the reply.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else if (result.success.equals("true")) {

					if (flag) {
						ShowDialog.showToast(getActivity(), "删除成功！");
					}

					// The reload always starts from page 1, so rows appended by earlier load-mores
					// are replaced.
					page = 1;
					String limit = String.valueOf(10);
					initLssList(limit);

				} else {
					ShowDialog.showToast(getActivity(), result.message);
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
					public void onCancel(DialogInterface arg0) {
						deleteLss.cancel(true);
					}
				});
				// The progress dialog is shown only when flag is set. Its cancel listener is
				// registered either way.
				if (flag) {
					progressDialog.setMsg("正在删除...");
					progressDialog.show();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Fills the list from lssinfotable rows whose Userid matches the current user, for use offline
	 * or after a failed list request.
	 */
	public void initCacheLssInfo() {
		cacheLssList.clear();
		testDBHelper
				.query("lssinfotable", new String[] { "Userid", "Lssname", "Lssid",
						"LssAccountID", "LssTel", "LssShopName",
						"LssShopPhoto", "LssLocation", "LssLocationInfo",
						"LssTheMainProduct", "LssCoverAreas", "LssAnnualSales",
						"LssTheMainCrop", "LssWangDianID", "LssLastUpdateTime",
						"LssLastUpdateUser" }, "Userid=?",
						new String[] { CommonMethod_Share
								.getUserId(getActivity()) }, "_id", null,
						new TestDBHelper.queryResult() {
							@Override
							public void onSuccess(Cursor cursor) {
								// Each cursor row becomes one RetailerInfo. Only the listed
								// columns are copied, and fields such as Tel2 and YYZZNumber are
								// not set here.
								while (cursor.moveToNext()) {
									RetailerInfo lssInfoModel = new RetailerInfo();
									lssInfoModel.ID = cursor.getString(cursor
											.getColumnIndex("Lssid"));
									lssInfoModel.Name = cursor.getString(cursor
											.getColumnIndex("Lssname"));
									lssInfoModel.AccountID = cursor
											.getString(cursor
													.getColumnIndex("LssAccountID"));
									lssInfoModel.Tel = cursor.getString(cursor
											.getColumnIndex("LssTel"));
									lssInfoModel.ShopName = cursor.getString(cursor
											.getColumnIndex("LssShopName"));
									lssInfoModel.ShopPhoto = cursor
											.getString(cursor
													.getColumnIndex("LssShopPhoto"));
									lssInfoModel.Location = cursor
											.getString(cursor
													.getColumnIndex("LssLocation"));
									lssInfoModel.LocationInfo = cursor
											.getString(cursor
													.getColumnIndex("LssLocationInfo"));
									lssInfoModel.TheMainProduct = cursor
											.getString(cursor
													.getColumnIndex("LssTheMainProduct"));
									lssInfoModel.CoverAreas = cursor
											.getString(cursor
													.getColumnIndex("LssCoverAreas"));
									lssInfoModel.AnnualSales = cursor
											.getString(cursor
													.getColumnIndex("LssAnnualSales"));
									lssInfoModel.TheMainCrop = cursor
											.getString(cursor
													.getColumnIndex("LssTheMainCrop"));
									lssInfoModel.WangDianID = cursor
											.getString(cursor
													.getColumnIndex("LssWangDianID"));
									lssInfoModel.LastUpdateTime = cursor
											.getString(cursor
													.getColumnIndex("LssLastUpdateTime"));
									lssInfoModel.LastUpdateUser = cursor
											.getString(cursor
													.getColumnIndex("LssLastUpdateUser"));
									cacheLssList.add(lssInfoModel);
								}
								if (cursor != null) {
									cursor.close();
								}
							}
						});

		// Replaces the adapter's rows with the cached list, even when the call comes from a failed
		// load-more.
		lssAdapter.resetData(cacheLssList);

		// With no cached rows the list is hidden and the tappable empty placeholder is shown.
		if (cacheLssList.size() == 0) {
			rslv_lss.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always returns to page 1 and keeps the current keyword.
		page = 1;
		String limit = String.valueOf(10);
		initLssList(limit);
	}

	@Override
	public void onLoadMore() {
		// The page is increased before the request is built. If that page turns out empty or fails,
		// the Lss result handler steps it back.
		page++;
		// The page number is raised before the request is built. If that page fails or comes back
		// empty, Lss steps it back.
		lssAdapter.notifyDataSetChanged();
		String limit = String.valueOf(10);
		initLssList(limit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent mydata) {
		// Only RESULT_OK replies trigger a reload. Request codes 1111 and 1001 both reload page 1
		// with the current keyword.
		super.onActivityResult(requestCode, resultCode, mydata);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1111) {
				page = 1;
				String limit = String.valueOf(10);
				initLssList(limit);
			}
			
			if (requestCode == 1001) {
				page = 1;
				String limit = String.valueOf(10);
				initLssList(limit);
			}
		}
	}

}
