/*
 * Runs a screen for recording a farmer's purchase. The user picks a retailer, finds a farmer by an
 * 11-character phone number or by name, sees that farmer's purchase history and total, and submits
 * a new purchase. Each server call goes through its own AsyncTask subclass: it builds a
 * MessageRequest on the UI thread, sends it through MyHttpReq in the background, and updates the
 * form in onPostExecute. All four tasks share one LoadingDialog. Text watchers start lookups, a
 * lookup sets farmerID, and farmerID drives the history fetch. The retailer ID is kept in the
 * retailer field's tag and is sent with both kinds of lookup and with submission.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerRecords;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyEditText;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the history list's refresh listener. Both callbacks only end the indicator, so
 * pulling the list never reloads data.
 */
public class RcdjFrag extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {
	private RefreshSwipeMenuListView rslv;
	private AAComAdapter<T_FarmerBuyRecords> rcdjAdapter;
	private EditText et_phone, et_cz, et_ms, et_gml;
	private Button btn_tj;
	private ZdyEditText et_name;
	private TextView tv_gmtype, tv_ljgm;
	Gson gson;
	/**
	 * Each field holds the latest task of its kind, so the dialog's cancel listener can reach it.
	 * Starting a new call replaces the reference and does not touch an earlier task that is still
	 * running.
	 */
	GetFarmerList getFarmerList;
	TjFarmerInfo tjFarmerInfo;
	GetFarmerGmlInfo getFarmerGmlInfo;
	RetailerListTask retailerListTask;
	/**
	 * One loading dialog shared by all four tasks. Every onPostExecute dismisses it, but only the
	 * submission and history tasks call show on it.
	 */
	private LoadingDialog progressDialog;
	/**
	 * ProductUnit is the unit sent with a submission. It starts as a fixed default, then the saved
	 * unit or a pick from the unit popup replaces it. SearchType is "1" for a phone lookup and "2"
	 * for a name lookup; the lookup result handler reads its value when the response arrives.
	 * farmerID names the farmer whose history is shown, and empty means none.
	 */
	private String ProductUnit = "盒", SearchType = "", farmerID = "";
	private LinearLayout ll_txl;
	private ImageView iv_searchname;
	private View wnr;
    /**
     * Retailer field. Its text is the retailer name, and its tag holds the retailer ID as a
     * String, or null when none is chosen.
     */
    private EditText et_xzlss;
	/**
	 * Matches from the last phone lookup and the last name lookup. Both lists are cleared whenever
	 * a successful lookup response arrives.
	 */
	private List<Farmer_FarmerRecords> seaFarmerPhoneList = new ArrayList<Farmer_FarmerRecords>();
	private List<Farmer_FarmerRecords> seaFarmerNameList = new ArrayList<Farmer_FarmerRecords>();
	/**
	 * Five parallel lists rebuilt from seaFarmerNameList by initPopName. Index i in each list
	 * describes the same farmer, so the name popup rows can read them by position.
	 */
	private List<String> dbNameList = new ArrayList<String>();
	private List<String> dbFarmerIdList = new ArrayList<String>();
	private List<String> dbPhoneList = new ArrayList<String>();
	private List<String> dbCzList = new ArrayList<String>();
	private List<String> dbMsList = new ArrayList<String>();
	/**
	 * Backing list given to the history adapter at construction. Later updates go through
	 * resetData.
	 */
	private List<T_FarmerBuyRecords> ljgmList = new ArrayList<T_FarmerBuyRecords>();
	/**
	 * Unit saved under GML_XSDW at each submit tap, used to restore the unit label when the view
	 * is next created.
	 */
	private String purchaseUnit = "";
	/**
	 * Retailers from the last successful retailer-list response. The retailer popup opens only
	 * when this list is non-empty.
	 */
	List<RetailerInfo> retailerInfoslist = new ArrayList<RetailerInfo>();
	
	/**
	 * Binds the views and wires the listeners, then creates the Gson and the dialog and starts the
	 * retailer-list request. The watchers fire only on later edits, so initVariable has run before
	 * any watcher can start a task that uses progressDialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rcdjfrag, container, false);
		rslv = (RefreshSwipeMenuListView) view.findViewById(R.id.rcdj_list);
		wnr = view.findViewById(R.id.view);
        et_xzlss = (EditText) view.findViewById(R.id.et_xzlss);
		et_phone = (EditText) view.findViewById(R.id.et_rcdj_phone);
		et_name = (ZdyEditText) view.findViewById(R.id.et_rcdj_name);
		et_cz = (EditText) view.findViewById(R.id.et_rcdj_cz);
		et_ms = (EditText) view.findViewById(R.id.et_rcdj_ms);
		et_gml = (EditText) view.findViewById(R.id.et_rcdj_gml);
		tv_gmtype = (TextView) view.findViewById(R.id.tv_rcdjfrag_gml);
		tv_ljgm = (TextView) view.findViewById(R.id.tv_rcdj_ljgm);
		btn_tj = (Button) view.findViewById(R.id.btn_rcdj_tj);
		ll_txl = (LinearLayout) view.findViewById(R.id.ll_rcdj_txl);
		iv_searchname = (ImageView) view
				.findViewById(R.id.iv_rcdjfrag_search);
		// Prefills the village with the value saved after the last successful submission.
		et_cz.setText(CommonMethod_Share.getFrShare(getActivity(), "DNH_CZ"));
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		// The history list starts hidden with the placeholder view shown. Every later branch
		// switches these two views as a pair.
		rslv.setVisibility(View.GONE);
		wnr.setVisibility(View.VISIBLE);
        this.purchaseUnit = CommonMethod_Share.getFrShare(getActivity(), "GML_XSDW");

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// A phone lookup starts only when the text is exactly 11 characters; shorter or
				// longer input sends nothing. For example, typing the 11th digit fires one
				// request, and any later edit that keeps the length at 11 fires another.
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_phone))
						&& CommonClass.getEditText(et_phone).length() == 11) {
					SearchType = "1";
					initSearchFarmerList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the phone resets the form: the village returns to the saved default and
				// the list is hidden. farmerID is not cleared here.
				if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					et_name.setText("");
					et_cz.setText(CommonMethod_Share.getFrShare(getActivity(),
							"DNH_CZ"));
					et_ms.setText("");
					et_gml.setText("");
					rslv.setVisibility(View.GONE);
					wnr.setVisibility(View.VISIBLE);
				}
			}
		});

		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Every non-empty change to the name starts a name lookup. This includes setText
				// calls made by this fragment, such as filling the name from a phone lookup or
				// from a contact.
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					SearchType = "2";
					initSearchFarmerList();
				}
			}
		});
        // A saved unit replaces the default for both the label and the value sent on submission.
        // With none saved, the label keeps its layout text and ProductUnit keeps its default.
        if(!TextUtils.isEmpty(this.purchaseUnit)){
            this.tv_gmtype.setText(this.purchaseUnit);
            this.ProductUnit = this.purchaseUnit;
        }
		tv_gmtype.setOnClickListener(onClick);
		btn_tj.setOnClickListener(onClick);
		ll_txl.setOnClickListener(onClick);
		iv_searchname.setOnClickListener(onClick);
        et_xzlss.setOnClickListener(onClick);
		et_cz.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch clears the village so a new one can be typed. Returning false lets the
				// field still take focus and place the cursor. The saved default comes back only
				// when the form is reset.
				et_cz.setText("");
				et_cz.setHint("村庄");
				return false;
			}
		});

		// Order matters: initVariable must create progressDialog before initGetLssList starts a
		// task whose callbacks use it.
		initVariable();
		initView();
		initData();
		initGetLssList();
		return view;
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}
    /**
     * Requests the first page of retailers, up to 500, for this account, network point and user.
     * The first entry is selected when the response arrives.
     */
    protected void initGetLssList() {
        MessageRequest req = new MessageRequest("WLGZ/WLGZ.asmx/GetRetailerList");
        req.add("limit","500");
        req.add("page","1");
        req.add("Keyword","");
        req.add("AccountID",CommonMethod_Share.getAccountId(getActivity()));
        req.add("WangDianID",CommonMethod_Share.getWangDianId(getActivity()));
        req.add("AppType", "WD");
        req.add("UserId", CommonMethod_Share.getUserId(getActivity()));
        retailerListTask = new RetailerListTask();
        retailerListTask.execute(req);

    }
    private void initView() {
		// Each history row shows the record time and the count joined directly to its unit. For
		// example, a BuyCount of 3 with unit U shows as "3U".
		rcdjAdapter = new AAComAdapter<T_FarmerBuyRecords>(getActivity(),
				R.layout.rcdj_list_item, ljgmList, false) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerBuyRecords item) {
				holder.setText(R.id.tv_rcdj_item_date, item.AddTime);
				holder.setText(R.id.tv_rcdj_item_gml, item.BuyCount + item.ProductUnit);
			}
		};
		rslv.setAdapter(rcdjAdapter);
	}

	private void initData() {

	}
    /**
     * Drops a list of retailer names below the given view, as wide as that view. Picking one
     * writes its name to the field and its ID to the tag, storing an ID of "0" as an empty string.
     * A blank name clears both the text and the tag.
     */
    private void initSelectLSS(View view) {
        LayoutInflater inflater3 = getActivity().getLayoutInflater();
        View layout3 = inflater3.inflate(R.layout.shouye_popwin_view, null);
        final PopupWindow pw3 = new PopupWindow(layout3, view.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView lv_popupwindow = (ListView) layout3
                .findViewById(R.id.lv_popwin_view);
        final AAComAdapter<RetailerInfo> adapter = new AAComAdapter<RetailerInfo>(
                getActivity(), R.layout.pop_lv_wd_item) {
            @Override
            public void convert(AAViewHolder holder, RetailerInfo item) {
                holder.setText(R.id.tv_pop_item_wd, item.Name);
            }
        };
        adapter.resetData(retailerInfoslist);
        lv_popupwindow.setAdapter(adapter);
        lv_popupwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                try {
                    pw3.dismiss();
                    String id = adapter.getItem(position).ID;
                    String name = adapter.getItem(position).Name;
                    if(!TextUtils.isEmpty(name)){
                        et_xzlss.setText(name);
                        // The tag is what lookups and submission send as RetailerID, so the empty
                        // string here means no retailer filter.
                        et_xzlss.setTag("0".equals(id)?"":id);
                    }else {
                        et_xzlss.setText("");
                        et_xzlss.setTag(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pw3.setFocusable(true);
        pw3.setTouchable(true);
        pw3.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        pw3.setAnimationStyle(R.style.dialogWindowAnim);
        // With a non-null background, the platform PopupWindow can be dismissed by touching
        // outside it or pressing back.
        pw3.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        pw3.showAsDropDown(view);
    }


	/**
	 * Builds the lookup request from SearchType. "1" sends the phone text as Keyword and "2" sends
	 * the name text. Both are filtered by the selected retailer ID, or by an empty string when no
	 * tag is set.
	 */
	private void initSearchFarmerList() {
		MessageRequest req = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetFarmerListTop5");
		if ("1".equals(this.SearchType)) {
			req.add("SearchType", this.SearchType);
			req.add("RetailerID", et_xzlss.getTag()!=null?(String)et_xzlss.getTag():"");
			req.add("Keyword", CommonClass.getEditText(et_phone));
			req.add("AppType", "WD");
			req.add("UserId", CommonMethod_Share.getUserId(getActivity()));
		} else if ("2".equals(this.SearchType)) {
			req.add("SearchType", this.SearchType);
			req.add("RetailerID", et_xzlss.getTag()!=null?(String)et_xzlss.getTag():"");
			req.add("Keyword", CommonClass.getEditText(et_name));
			req.add("AppType", "WD");
			req.add("UserId", CommonMethod_Share.getUserId(getActivity()));
		}
		getFarmerList = new GetFarmerList();
		getFarmerList.execute(req);
	}

	/**
	 * Runs a farmer lookup. It sets the dialog message but never calls show, so a lookup puts up
	 * no dialog of its own, yet completion still dismisses the shared dialog.
	 */
	class GetFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse message = null;
			try {
				// Any exception during the request becomes a null result, which onPostExecute
				// reports as a timeout alert.
				message = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
				message = null;
			}
			return message;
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
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					// A successful phone lookup uses only the first match: it fills name, village
					// and area, sets farmerID and fetches the history. A name lookup only stores
					// its matches, which appear when the search icon is tapped.
					if (result.success.equals("true")) {
						seaFarmerPhoneList.clear();
						seaFarmerNameList.clear();
						if ("1".equals(SearchType)) {
							seaFarmerPhoneList.addAll(GsonUtil.GsonToList(
									result.message,
									Farmer_FarmerRecords.class));
							// A phone with no farmer record drops the previous farmer's ID and
							// history. The name and village are kept, as a contact pick sets them.
							if (seaFarmerPhoneList.size() == 0) {
								farmerID = "";
								initGetFarmerGml();
								return;
							}
							// Setting the name here fires the name watcher. That switches
							// SearchType to "2" and starts a name lookup right after this one.
							et_name.setText(seaFarmerPhoneList.get(0).RealName);
							et_cz.setText(seaFarmerPhoneList.get(0).Village);
							et_ms.setText(String
									.valueOf(seaFarmerPhoneList.get(0).Mu));
							farmerID = seaFarmerPhoneList.get(0).FarmerID;
							// The history fetch starts before the visibility below is set from
							// this record's lstBuyLog. The fetch's own result sets the visibility
							// again when it arrives.
							initGetFarmerGml();
							if (seaFarmerPhoneList.get(0).lstBuyLog.size() == 0) {
								rslv.setVisibility(View.GONE);
								wnr.setVisibility(View.VISIBLE);
							} else {
								rslv.setVisibility(View.VISIBLE);
								wnr.setVisibility(View.GONE);
							}
						} else if ("2".equals(SearchType)) {
							seaFarmerNameList.addAll(GsonUtil.GsonToList(
									result.message,
									Farmer_FarmerRecords.class));
						}
					} else {
						// A failed response shows the server message as a toast and leaves the
						// stored matches as they were.
						ShowDialog.showToast(getActivity(), result.message);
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
				// Each task installs its own cancel listener on the shared dialog and replaces the
				// previous task's listener. Cancelling the dialog therefore cancels only the task
				// that set the listener last.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						getFarmerList.cancel(true);
					}
				});
				progressDialog.setMsg("获取农户列表中...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the new purchase with the fields as typed; the click handler has already checked that
	 * they are filled in. The request identifies the farmer by mobile, name, village and area, not
	 * by farmerID.
	 */
	private void initTjFarmerInfo() {
		MessageRequest req = new MessageRequest(
				"FarmerRecords/Farmer.asmx/AddFarmerBuyRecords");
		req.add("AppType", "WD");
		req.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));
		req.add("UserID", CommonMethod_Share.getUserId(getActivity()));
        req.add("RetailerID", et_xzlss.getTag()==null?"":(String)et_xzlss.getTag());
		req.add("FarmerMobile", CommonClass.getEditText(et_phone));
		req.add("FarmerRealName", CommonClass.getEditText(et_name));
		req.add("FarmerVillage", CommonClass.getEditText(et_cz));
		req.add("FarmerMu", CommonClass.getEditText(et_ms));
		req.add("FarmerBuyCount", CommonClass.getEditText(et_gml));
		req.add("ProductUnit", ProductUnit);
		req.add("jsonInfo", "");
		tjFarmerInfo = new TjFarmerInfo();
		tjFarmerInfo.execute(req);
	}

	class TjFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse message = null;
			try {
				message = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
				message = null;
			}
			return message;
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
				} else {
					if (result.success.equals("true")) {
						// On success, the village just submitted becomes the saved default, and
						// then the form is reset. Clearing the phone also fires its watcher, which
						// repeats most of this reset.
						CommonMethod_Share.setToShare(getActivity(), "DNH_CZ",
								CommonClass.getEditText(et_cz));
						et_phone.setText("");
						et_name.setText("");
						et_cz.setText(CommonMethod_Share.getFrShare(getActivity(),
								"DNH_CZ"));
						et_ms.setText("");
						et_gml.setText("");
						// The total resets to zero with a fixed suffix, the same text
						// initGetFarmerGml uses when there is no farmer.
						tv_ljgm.setText("0包");
						rslv.setVisibility(View.GONE);
						wnr.setVisibility(View.VISIBLE);
						ShowDialog.showToast(getActivity(), result.message);
					} else {
						ShowDialog.showToast(getActivity(), result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						tjFarmerInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在提交农户购买信息...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches purchase history and total for farmerID. With no farmer, it hides the list and shows
	 * a zero total without sending any request.
	 */
	private void initGetFarmerGml() {
		if (!TextUtils.isEmpty(farmerID)) {
			MessageRequest req = new MessageRequest(
					"FarmerRecords/Farmer.asmx/GetFarmerInfo");
			req.add("FarmerID", farmerID);
			req.add("AppType", "WD");
			req.add("UserId", CommonMethod_Share.getUserId(getActivity()));
			getFarmerGmlInfo = new GetFarmerGmlInfo();
			getFarmerGmlInfo.execute(req);
		} else {
			rslv.setVisibility(View.GONE);
			wnr.setVisibility(View.VISIBLE);

			tv_ljgm.setText("0包");
		}
	}

	class GetFarmerGmlInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse message = null;
			try {
				message = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
				message = null;
			}
			return message;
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
				} else {
					rslv.complete();
					if (result.success.equals("true")) {
						// Parses the message as one farmer record. lstBuyLog feeds the list and
						// BuyCountAll the total; for example, a total of 12 shows as 12 followed
						// by the fixed suffix. An empty history sets the total text back to zero
						// whatever BuyCountAll holds.
						Farmer_FarmerRecords farmer_FarmerRecords = gson
								.fromJson(result.message,
										Farmer_FarmerRecords.class);
						rcdjAdapter.resetData(farmer_FarmerRecords.lstBuyLog);
						tv_ljgm.setText(farmer_FarmerRecords.BuyCountAll
								+ "包");
						if (farmer_FarmerRecords.lstBuyLog.size() == 0) {
							tv_ljgm.setText("0包");
							rslv.setVisibility(View.GONE);
							wnr.setVisibility(View.VISIBLE);
						} else {
							rslv.setVisibility(View.VISIBLE);
							wnr.setVisibility(View.GONE);
						}
					} else {
						ShowDialog.showToast(getActivity(), result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						getFarmerGmlInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农户购买信息...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One listener serves five views, matched by identity. Each if stands alone, but a given view
	 * matches at most one of them.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the matches from the last name lookup. With none stored, the tap does nothing.
			if (v == iv_searchname) {
				initPopName();
			}
			if (v == ll_txl) {

				Intent intent = new Intent(getActivity(), TxlActivity.class);
				// Request code 1002 is matched in onActivityResult, which fills name and phone
				// from the returned contact.
				startActivityForResult(intent, 1002);
			}
			if (v == tv_gmtype) {
				initGmTypeK(v);
			}
            if(v == btn_tj) {
                // The unit label is saved before validation, so it is kept for next time even when
                // a check below stops the submission.
                CommonMethod_Share.setToShare(getActivity(), "GML_XSDW",
                        tv_gmtype.getText().toString());
                // Checks run in order and stop at the first failure with a toast: phone present,
                // phone format, name, village, area, count, and count not the literal "0". A count
                // such as "00" passes the last check because it compares text.
                if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
                    ShowDialog.showToast(getActivity(), "请输入手机号！");
                    return;
                }
                if (!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))) {
                    ShowDialog.showToast(getActivity(), "手机号格式错误！");
                    return;
                }
                if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
                    ShowDialog.showToast(getActivity(), "请输入姓名！");
                    return;
                }
                if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
                    ShowDialog.showToast(getActivity(), "请输入村庄！");
                    return;
                }
                if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
                    ShowDialog.showToast(getActivity(), "请输入亩数！");
                    return;
                }
                if (TextUtils.isEmpty(CommonClass.getEditText(et_gml))) {
                    ShowDialog.showToast(getActivity(), "请输入购买量！");
                    return;
                }
                if ("0".equals(CommonClass.getEditText(et_gml))) {
                    ShowDialog.showToast(getActivity(), "购买量不能为0！");
                    return;
                }
                initTjFarmerInfo();
            }
            if(v == et_xzlss){
                // The retailer popup needs the list from RetailerListTask. Before that list
                // arrives, or when it is empty, only a toast is shown.
                if(retailerInfoslist.size()>0){
                    initSelectLSS(v);
                }else {
                    ShowDialog.showToast(getActivity(), "无零售商！");
                }

            }

		}
	};

	/**
	 * Drops a menu of four unit choices below the unit label. The tapped option's text becomes
	 * both the label and ProductUnit.
	 */
	protected void initGmTypeK(View v) {
		LayoutInflater inflater3 = getActivity().getLayoutInflater();
		View layout3 = inflater3.inflate(R.layout.popwindow_gmtype_item, null);
		final PopupWindow pw3 = new PopupWindow(layout3, v.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_he = (TextView) layout3.findViewById(R.id.tv_pop_he);
		TextView tv_jian = (TextView) layout3.findViewById(R.id.tv_pop_jian);
		TextView tv_bao = (TextView) layout3.findViewById(R.id.tv_pop_bao);
		TextView tv_ping = (TextView) layout3.findViewById(R.id.tv_pop_ping);
		View.OnClickListener tvOnclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw3.dismiss();
				if (v instanceof TextView) {
					String text = ((TextView) v).getText().toString();
					try {
						tv_gmtype.setText(text);
						ProductUnit = text;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		tv_he.setOnClickListener(tvOnclick);
		tv_jian.setOnClickListener(tvOnclick);
		tv_bao.setOnClickListener(tvOnclick);
		tv_ping.setOnClickListener(tvOnclick);
		pw3.setTouchable(true);
		pw3.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		pw3.setAnimationStyle(R.style.dialogWindowAnim);
		pw3.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		pw3.showAsDropDown(v);
	}

	/**
	 * Copies each stored name match into the parallel db lists, clearing them first so indices
	 * line up with seaFarmerNameList, then opens the name popup.
	 */
	private void initPopName() {
		if (seaFarmerNameList.size() > 0) {
			dbCzList.clear();
			dbFarmerIdList.clear();
			dbMsList.clear();
			dbNameList.clear();
			dbPhoneList.clear();
			for (int i = 0; i < seaFarmerNameList.size(); i++) {
				dbPhoneList.add(seaFarmerNameList.get(i).Mobile);
				dbNameList.add(seaFarmerNameList.get(i).RealName);
				dbCzList.add(seaFarmerNameList.get(i).Village);
				dbMsList.add(String.valueOf(seaFarmerNameList.get(i).Mu));
				dbFarmerIdList.add(seaFarmerNameList.get(i).FarmerID);
			}
			initName(this.et_name);
		}
	}

	/**
	 * Shows up to five name rows below the field; rows beyond the list size are hidden and not
	 * clickable. With more than five matches, only the first five appear. Callers must pass a
	 * non-empty dbNameList, as initPopName does. For example, three matches show rows one to
	 * three.
	 */
	protected void initName(EditText v) {
		LayoutInflater inflater3 = getActivity().getLayoutInflater();
		View layout3 = inflater3.inflate(R.layout.popwindow_dnname_item, null);
		final PopupWindow pw3 = new PopupWindow(layout3,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final TextView tv_1 = (TextView) layout3
				.findViewById(R.id.tv_pop_name1);
		final TextView tv_2 = (TextView) layout3
				.findViewById(R.id.tv_pop_name2);
		final TextView tv_3 = (TextView) layout3
				.findViewById(R.id.tv_pop_name3);
		final TextView tv_4 = (TextView) layout3
				.findViewById(R.id.tv_pop_name4);
		final TextView tv_5 = (TextView) layout3
				.findViewById(R.id.tv_pop_name5);
		if (dbNameList.size() == 1) {
			tv_1.setText(dbNameList.get(0));
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.GONE);
			tv_3.setVisibility(View.GONE);
			tv_4.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_1.setClickable(true);
			tv_2.setClickable(false);
			tv_3.setClickable(false);
			tv_4.setClickable(false);
			tv_5.setClickable(false);
		} else if (dbNameList.size() == 2) {
			tv_1.setText(dbNameList.get(0));
			tv_2.setText(dbNameList.get(1));
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.VISIBLE);
			tv_3.setVisibility(View.GONE);
			tv_4.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_1.setClickable(true);
			tv_2.setClickable(true);
			tv_3.setClickable(false);
			tv_4.setClickable(false);
			tv_5.setClickable(false);
		} else if (dbNameList.size() == 3) {
			tv_1.setText(dbNameList.get(0));
			tv_2.setText(dbNameList.get(1));
			tv_3.setText(dbNameList.get(2));
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.VISIBLE);
			tv_3.setVisibility(View.VISIBLE);
			tv_4.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_1.setClickable(true);
			tv_2.setClickable(true);
			tv_3.setClickable(true);
			tv_4.setClickable(false);
			tv_5.setClickable(false);
		} else if (dbNameList.size() == 4) {
			tv_1.setText(dbNameList.get(0));
			tv_2.setText(dbNameList.get(1));
			tv_3.setText(dbNameList.get(2));
			tv_4.setText(dbNameList.get(3));
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.VISIBLE);
			tv_3.setVisibility(View.VISIBLE);
			tv_4.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.GONE);
			tv_1.setClickable(true);
			tv_2.setClickable(true);
			tv_3.setClickable(true);
			tv_4.setClickable(true);
			tv_5.setClickable(false);
		} else if (dbNameList.size() == 5) {
			tv_1.setText(dbNameList.get(0));
			tv_2.setText(dbNameList.get(1));
			tv_3.setText(dbNameList.get(2));
			tv_4.setText(dbNameList.get(3));
			tv_5.setText(dbNameList.get(4));
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.VISIBLE);
			tv_3.setVisibility(View.VISIBLE);
			tv_4.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.VISIBLE);
			tv_1.setClickable(true);
			tv_2.setClickable(true);
			tv_3.setClickable(true);
			tv_4.setClickable(true);
			tv_5.setClickable(true);
		} else {
			tv_1.setText(dbNameList.get(0));
			tv_2.setText(dbNameList.get(1));
			tv_3.setText(dbNameList.get(2));
			tv_4.setText(dbNameList.get(3));
			tv_5.setText(dbNameList.get(4));
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.VISIBLE);
			tv_3.setVisibility(View.VISIBLE);
			tv_4.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.VISIBLE);
			tv_1.setClickable(true);
			tv_2.setClickable(true);
			tv_3.setClickable(true);
			tv_4.setClickable(true);
			tv_5.setClickable(true);
		}
		// Picking row i sets farmerID and fills phone, name, village and area from index i of the
		// parallel lists, then fetches that farmer's history. The new name also starts a name
		// lookup, and a phone of 11 characters starts a phone lookup.
		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(0);
				et_phone.setText(dbPhoneList.get(0));
				et_name.setText(dbNameList.get(0));
				et_cz.setText(dbCzList.get(0));
				et_ms.setText(dbMsList.get(0));
				initGetFarmerGml();
				try {
					pw3.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(1);
				et_phone.setText(dbPhoneList.get(1));
				et_name.setText(dbNameList.get(1));
				et_cz.setText(dbCzList.get(1));
				et_ms.setText(dbMsList.get(1));
				initGetFarmerGml();
				try {
					pw3.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(2);
				et_phone.setText(dbPhoneList.get(2));
				et_name.setText(dbNameList.get(2));
				et_cz.setText(dbCzList.get(2));
				et_ms.setText(dbMsList.get(2));
				initGetFarmerGml();
				try {
					pw3.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(3);
				et_phone.setText(dbPhoneList.get(3));
				et_name.setText(dbNameList.get(3));
				et_cz.setText(dbCzList.get(3));
				et_ms.setText(dbMsList.get(3));
				initGetFarmerGml();
				try {
					pw3.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(4);
				et_phone.setText(dbPhoneList.get(4));
				et_name.setText(dbNameList.get(4));
				et_cz.setText(dbCzList.get(4));
				et_ms.setText(dbMsList.get(4));
				initGetFarmerGml();
				try {
					pw3.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		pw3.setTouchable(true);
		pw3.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		pw3.setAnimationStyle(R.style.dialogWindowAnim);
		pw3.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		pw3.showAsDropDown(v);
		// Focus and outside touch are set after showAsDropDown. The constructor had already
		// created the window as focusable.
		pw3.setTouchable(true);
		pw3.setFocusable(true);
		pw3.setOutsideTouchable(true);

	}

    /**
     * Neither callback reloads data; each only ends the list's refresh or load-more indicator.
     */
    @Override
    public void onRefresh() {
        rslv.complete();
    }

    @Override
    public void onLoadMore() {
        rslv.complete();
    }
    /**
     * Loads retailers once each time the view is created. Like the lookup task, it sets the dialog
     * message without showing the dialog.
     */
    class RetailerListTask extends
            AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse message = null;
            try {
                message = MyHttpReq.GetReturnMsg(params[0], getActivity());
            } catch (Exception e) {
                message = null;
            }
            return message;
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
                } else {
                    if (result.success.equals("true")) {
                        // Replaces the list reference and preselects the first retailer's name and
                        // ID. Lookups and submission filter by that retailer unless the user picks
                        // another.
                        retailerInfoslist = GsonUtil.GsonToList(result.message,
                                RetailerInfo.class);
                        if(retailerInfoslist.size()>0){
                            et_xzlss.setText(retailerInfoslist.get(0).Name);
                            et_xzlss.setTag(retailerInfoslist.get(0).ID);
                        }
                    } else {
                        ShowDialog.showToast(getActivity(), result.message);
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
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        retailerListTask.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


	/**
	 * Only RESULT_OK for request 1002 is handled. The name is set before the phone, so the name
	 * lookup starts first, and a phone lookup follows only if the number has 11 characters.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1002) {
				et_name.setText(data.getStringExtra("name"));
				et_phone.setText(data.getStringExtra("number"));
			}
			break;
		case Activity.RESULT_CANCELED:
		default:
			break;
		}
	}

}
