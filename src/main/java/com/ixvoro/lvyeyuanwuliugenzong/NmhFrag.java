/*
 * Shows one meeting's attendee list with totals and lets the user add or edit attendees and end
 * the meeting. onCreateView reads the retailer and meeting ids, then initData posts a
 * GetMeetingInfo request through the GetFarmerMeetingInfo task, whose result fills farmerMeeting,
 * the totals, the adapter and nmhlist1. Add and edit buttons open AddNewChryActivity, and a
 * RESULT_OK coming back from it triggers the same reload. Ending the meeting is allowed only once
 * nmhlist1 is non-empty; on success the host activity finishes with RESULT_OK. The shared
 * progressDialog and gson must exist before any request starts.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerMeeting;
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

public class NmhFrag extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener
{
	private LinearLayout lin_btn;
	private TextView tv_nmhljms;
	private TextView tv_nmhljxl;
	private TextView tv_nmhrs;
	private TextView tv_newadd;
	private TextView tv_save;
	private RefreshSwipeMenuListView rslv;
	private View emptyView;
	private LoadingDialog progressDialog;
	Gson gson;
	/**
	 * Meeting id taken from the last successful load; it stays 0 until then, so ending or adding
	 * before a load sends 0.
	 */
	private long nmhID;
	private T_FarmerMeeting farmerMeeting;
	private String lssID = "";
	private AAComAdapter<T_FarmerBuyRecords_Meeting> chryAdapter;
	/**
	 * Copy of the attendees from the latest load, used only to check that at least one attendee
	 * exists before ending; initData clears it before each request.
	 */
	private List<T_FarmerBuyRecords_Meeting> nmhlist1 = new ArrayList<T_FarmerBuyRecords_Meeting>();
	private List<T_FarmerBuyRecords_Meeting> nmhlist = new ArrayList<T_FarmerBuyRecords_Meeting>();
	private String id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootview = inflater.inflate(R.layout.nmhfrag, container, false);

		// Stored retailer id as a default; a non-empty "lssID" intent extra below overrides it.
		lssID = CommonMethod_Share.getFrShare(getActivity(), "LSS_ID");
		rslv = (RefreshSwipeMenuListView) rootview.findViewById(R.id.lv_nmh_chlist);
		emptyView = rootview.findViewById(R.id.wnr_view);
		rslv.setEmptyView(emptyView);
		lin_btn = (LinearLayout) rootview.findViewById(R.id.lin_btn);

		tv_nmhljms = (TextView) rootview.findViewById(R.id.tv_nmh_ljms);
		tv_nmhljxl = (TextView) rootview.findViewById(R.id.tv_nmh_xlcount);
		tv_nmhrs = (TextView) rootview.findViewById(R.id.tv_nmh_chcount);
		tv_newadd = (TextView) rootview.findViewById(R.id.tv_nmh_addchry);
		tv_save = (TextView) rootview.findViewById(R.id.tv_nmh_save);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		tv_newadd.setOnClickListener(onClick);
		tv_save.setOnClickListener(onClick);
		// Order matters: initVariable creates the dialog and Gson that the tasks use, and initView
		// creates the adapter that onPostExecute fills, so both must run before initData.
		initVariable();
		initView();
		if (!TextUtils.isEmpty(getActivity().getIntent()
				.getStringExtra("id")))
		{
			id = getActivity().getIntent().getStringExtra("id");
		}
		if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("lssID")))
		{
			lssID = getActivity().getIntent().getStringExtra("lssID");
		}
		initData();
		return rootview;
	}

	private void initVariable()
	{
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	private void initView()
	{
		chryAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(getActivity(),
				R.layout.sndhxq_list_item, nmhlist, false)
		{

			@Override
			public void convert(AAViewHolder holder,
					final T_FarmerBuyRecords_Meeting item)
			{
				holder.setText(R.id.tv_nmhfrag_item_name, item.RealName);
				holder.setText(R.id.tv_nmhfrag_item_phone, item.Mobile);
				holder.setText(R.id.tv_nmhfrag_item_gml, item.BuyCount
						+ item.ProductUnit);
				// Large acreage shrinks the font so it fits: Mu 12000 is drawn at 10sp, Mu 9999 at
				// 16sp.
				TextView tv_ms = holder.getTV(R.id.tv_nmhfrag_item_ms);
				if (item.Mu >= 10000)
				{

					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
					tv_ms.setText(String.valueOf(item.Mu));
				} else
				{
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
					tv_ms.setText(String.valueOf(item.Mu));
				}
				TextView tv_xg = holder.getTV(R.id.tv_nmhfrag_item_xg);
				// Reads farmerMeeting, which onPostExecute assigns before calling resetData, so
				// rows exist only after it is set; a State of "0" hides the per-row edit button
				// just as it hides lin_btn.
				tv_xg.setVisibility("0".equals(farmerMeeting.State) ? View.INVISIBLE
						: View.VISIBLE);
				tv_xg.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(getActivity(),
								AddNewChryActivity.class);
						intent.putExtra("MeetingID",
								String.valueOf(item.MeetingMainID));
						intent.putExtra("MeetingType",
								String.valueOf(item.MeetingType));
						intent.putExtra("RecordID", String.valueOf(item.ID));
						// This marker tells AddNewChryActivity to edit the existing record given
						// by RecordID rather than create a new one.
						intent.putExtra("addType", "修改");
						intent.putExtra("chryPhone", item.Mobile);
						intent.putExtra("chryName", item.RealName);
						intent.putExtra("chryCz", item.Village);
						intent.putExtra("chryMs", String.valueOf(item.Mu));
						intent.putExtra("chryGml",
								String.valueOf(item.BuyCount));
						intent.putExtra(
								"chrygmltype",
								item.ProductUnit.replaceAll(" ", ""));
						intent.putExtra("lssID", lssID);
						// Request code 1111 marks an edit; onActivityResult reloads the list when
						// it returns RESULT_OK.
						startActivityForResult(intent, 1111);
					}
				});
			}
		};
		rslv.setAdapter(chryAdapter);
	}

	private void initData()
	{
		// Cleared before the request so that a reload replaces the attendees instead of appending
		// to the previous copy.
		nmhlist1.clear();
		MessageRequest msg = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetMeetingInfo");
		msg.add("RetailerID", lssID);
		msg.add("MeetingID", id);
		msg.add("AppType", "WD");
		msg.add("UserID", CommonMethod_Share.getUserId(getActivity()));
		getFarmerMeetingInfo = new GetFarmerMeetingInfo();
		getFarmerMeetingInfo.execute(msg);
	}

	protected void initEndMeeting()
	{
		MessageRequest msg = new MessageRequest(
				"FarmerRecords/Farmer.asmx/EndMeetingInfo");
		msg.add("RetailerID", lssID);
		// Uses the id from the last successful load, not the "id" intent extra.
		msg.add("MeetingID", String.valueOf(nmhID));
		msg.add("AppType", "WD");
		msg.add("UserID", CommonMethod_Share.getUserId(getActivity()));
		endFarmerMeetingInfo = new EndFarmerMeetingInfo();
		endFarmerMeetingInfo.execute(msg);
	}

	View.OnClickListener onClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			if (arg0 == tv_newadd)
			{
				Intent intent = new Intent(getActivity(),
						AddNewChryActivity.class);
				intent.putExtra("MeetingType", String.valueOf(2));
				intent.putExtra("MeetingID", nmhID);
				intent.putExtra("lssID", lssID);
				intent.putExtra("addType", "新增");
				if (farmerMeeting == null)
				{
					intent.putExtra("ytjnh", "");
				} else
				{
					// The whole loaded meeting is passed as JSON, or an empty string if nothing
					// has loaded yet.
					intent.putExtra("ytjnh",
							GsonUtil.GsonString(farmerMeeting));
				}
				startActivityForResult(intent, 1001);
			}
			if (arg0 == tv_save)
			{
				// Ending needs at least one attendee from the latest load.
				if (nmhlist1.size() == 0)
				{
					ShowDialog.showToast(getActivity(), "请添加参会人员!");
				} else
				{
					final MyAlertDialog md = new MyAlertDialog(getActivity());
					md.setTitle("提示");
					md.setMessage("结束后将无法修改");
					// The positive button only closes the dialog; the negative button is the one
					// that sends the end request.
					md.setPositiveButton("取消", new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							md.dismiss();

						}
					});
					md.setNegativeButton("确定", new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							initEndMeeting();
							md.dismiss();
						}
					});
					md.show();
				}
			}
		}
	};
	GetFarmerMeetingInfo getFarmerMeetingInfo;
	EndFarmerMeetingInfo endFarmerMeetingInfo;

	class EndFarmerMeetingInfo extends
			AsyncTask<MessageRequest, Integer, MessageResponse>
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0)
		{
			try
			{
				return MyHttpReq.GetReturnMsg(arg0[0], getActivity());
			} catch (Exception e)
			{
				// Any network or parsing failure becomes null, which onPostExecute reports as a
				// timeout.
				return null;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			super.onPostExecute(result);
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else if (result.success.equals("true"))
				{
					// On success the host activity closes with RESULT_OK so that its caller can
					// refresh.
					farmerMeeting = null;
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else
				{
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// The dialog is shared by both tasks, so each task sets its own cancel listener
				// before showing it; cancelling the dialog cancels whichever task is running.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{

							@Override
							public void onCancel(DialogInterface dialog)
							{
								endFarmerMeetingInfo.cancel(true);
							}
						});
				progressDialog.setMsg("正在结束农户会...");
				progressDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	class GetFarmerMeetingInfo extends
			AsyncTask<MessageRequest, Integer, MessageResponse>
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0)
		{
			try
			{
				return MyHttpReq.GetReturnMsg(arg0[0], getActivity());
			} catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Stops the list's refresh indicator, because onPostExecute does not run after a
			// cancel.
			rslv.complete();
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			super.onPostExecute(result);
			try
			{
				progressDialog.dismiss();
				rslv.complete();
				if (result == null)
				{
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else if (result.success.equals("true"))
				{
					if (!TextUtils.isEmpty(result.message))
					{
						// The meeting arrives as JSON text inside the message field.
						farmerMeeting = gson.fromJson(result.message,
								T_FarmerMeeting.class);
						lin_btn.setVisibility("0".equals(farmerMeeting.State) ? View.GONE
								: View.VISIBLE);
						tv_nmhrs.setText(farmerMeeting.lstFarmer.size() + "人");// 入会人数
						tv_nmhljms.setText(farmerMeeting.AllMu + "亩");
						double allnum = farmerMeeting.AllConvertBagCount;
						// The bag count is divided by 200 and rounded to 2 places; for example,
						// 450 is shown as 2.25 followed by the unit.
						tv_nmhljxl.setText(CommonClass.div(allnum, 200.0, 2)
								+ "件");

						chryAdapter.resetData(farmerMeeting.lstFarmer);
						// Same attendees as the adapter, kept so the end-meeting check can see the
						// count.
						nmhlist1.addAll(farmerMeeting.lstFarmer);

						nmhID = farmerMeeting.ID;
						// With no attendees the totals computed above are replaced by zero labels.
						if (farmerMeeting.lstFarmer.size() == 0)
						{
							tv_nmhrs.setText("0人");// 入会人数
							tv_nmhljms.setText("0亩");
							tv_nmhljxl.setText("0包");
						}
					} else
					{
						// A successful reply with an empty message is treated as a meeting with no
						// data, and only zero totals are shown.
						tv_nmhrs.setText("0人");// 入会人数
						tv_nmhljms.setText("0亩");
						tv_nmhljxl.setText("0包");
					}
				} else
				{
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{

							@Override
							public void onCancel(DialogInterface dialog)
							{
								getFarmerMeetingInfo.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取农户会内容...");
				progressDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// Pull-to-refresh and load-more both reload the whole meeting, because the request has no
		// paging.
		initData();

	}

	@Override
	public void onLoadMore()
	{
		initData();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// Passes success up to the host activity's caller even before the reload, so that
			// caller can also refresh.
			getActivity().setResult(Activity.RESULT_OK);
			if (requestCode == 1001)
			{
				initData();
			}
			if (requestCode == 1111)
			{
				initData();
			}
		}
	}
}
