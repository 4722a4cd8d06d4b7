/*
 * Shows the details of one record fetched from the server, identified by the "sndhID" and "lssID"
 * extras, along with its farmer list, and lets the user add or edit farmers and open a
 * confirmation screen. onCreate reads the extras, builds the list and its header, and calls
 * initData. initData starts a GetSndhXq task, whose onPostExecute fills the header, updates state
 * and qrgmlState, and refills the adapter and gmslSndhList. Pull-to-refresh, load-more and any
 * RESULT_OK return from a child screen all call initData again, so every change is shown by
 * reloading the whole record.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBigMeeting;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords_Meeting;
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

public class LookDjjlSndhActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener{

	//请求码
	private static final int RequestCode_AddNewChry = 1001;
	/**
	 * Both request codes lead to the same reload in onActivityResult. The confirm button also
	 * reuses RequestCode_AddNewChry.
	 */
	private static final int RequestCode_ModifyNewChry = 1111;

	//接口
	GetSndhXq getSndhXq;
	//控件
	private TextView tv_right,title,tv_hyname,tv_hylocation,tv_hytime,tv_hyrs,tv_hyljmu,tv_hyljxl,
	tv_add,tv_sure;
	private RelativeLayout maintitle;
	private RefreshSwipeMenuListView lv_chry;
	private AAComAdapter<T_FarmerBuyRecords_Meeting> sndhAdapter;
	private LinearLayout ll_cz;
	//类
	Gson gson;
	private LoadingDialog progressDialog;
	//变量
	private T_FarmerBigMeeting farmerBigMeeting;
	/**
	 * state starts from the intent extra and is overwritten by each successful response.
	 * qrgmlState stays empty until the first response arrives, so the adapter treats the record as
	 * unconfirmed until then.
	 */
	private String sndhID="",lssID="",lssName="",state="",qrgmlState="";
	/**
	 * sndhList is the adapter's backing list. gmslSndhList is a separate copy of the last loaded
	 * farmers, used only by the confirm button.
	 */
	private List<T_FarmerBuyRecords_Meeting> sndhList = new ArrayList<T_FarmerBuyRecords_Meeting>(),gmslSndhList=new ArrayList<T_FarmerBuyRecords_Meeting>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_djjl_sndh);
		Intent intent = getIntent();
		lssID = intent.getStringExtra("lssID");
		sndhID = intent.getStringExtra("sndhID");
		lssName = intent.getStringExtra("lssName");
		state = intent.getStringExtra("state");


		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText(lssName+"的势能大会详情");
		tv_right.setVisibility(View.GONE);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));

		initVariable();
		initView();
		initData();
	}

	/*
	 * 初始化变量
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	/*
	 * 初始化布局
	 */
	private void initView() {

		View v_title = View.inflate(this,R.layout.lookdjjl_sndh_title,null);
		lv_chry = (RefreshSwipeMenuListView) findViewById(R.id.lv_sndh_chlist);
		tv_add = (TextView) findViewById(R.id.tv_sndh_addchry);
		tv_sure = (TextView) findViewById(R.id.tv_sndh_sure);
		ll_cz = (LinearLayout)findViewById(R.id.ll_sndh_cz);
		tv_hyname = (TextView) v_title.findViewById(R.id.tv_sndh_title_hymc);
		tv_hylocation = (TextView) v_title.findViewById(R.id.tv_sndh_title_hylocation);
		tv_hytime = (TextView) v_title.findViewById(R.id.tv_sndh_title_hytime);
		tv_hyrs = (TextView) v_title.findViewById(R.id.tv_sndh_chcount);
		tv_hyljmu = (TextView) v_title.findViewById(R.id.tv_sndh_ljms);
		tv_hyljxl = (TextView) v_title.findViewById(R.id.tv_sndh_xlcount);

		lv_chry.setOnRefreshListener(this);
		lv_chry.setListViewMode(3);

		tv_add.setOnClickListener(onClick);
		tv_sure.setOnClickListener(onClick);

		// The header view carries the record summary, so the summary scrolls with the farmer rows.
		lv_chry.addHeaderView(v_title);

		// Each row reads state and qrgmlState when it is bound, not when it is created. A reload
		// therefore updates the edit link's visibility as soon as resetData rebinds the rows.
		sndhAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(LookDjjlSndhActivity.this, R.layout.sndhxq_list_item, sndhList, false) {
			@Override
			public void convert(AAViewHolder holder, final T_FarmerBuyRecords_Meeting data) {
				holder.setText(R.id.tv_nmhfrag_item_name, data.RealName);
				holder.setText(R.id.tv_nmhfrag_item_phone, data.Mobile);
				holder.setText(R.id.tv_nmhfrag_item_gml, data.BuyCount+data.ProductUnit);
				TextView tv_ms = holder.getTV(R.id.tv_nmhfrag_item_ms);
				// Large values get a smaller font so they fit. For example, Mu 12000 is drawn at
				// 10sp and Mu 500 at 16sp.
				if(data.Mu>=10000){
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
					tv_ms.setText(String.valueOf(data.Mu));
				}else{
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					tv_ms.setText(String.valueOf(data.Mu));
				}
				TextView tv_xg = holder.getTV(R.id.tv_nmhfrag_item_xg);
				// If state is neither "1" nor "0", neither branch runs, and a recycled row keeps
				// whatever visibility it had before.
				if("1".equals(state)){
					tv_xg.setVisibility("1".equals(qrgmlState)?View.INVISIBLE:View.VISIBLE);
				}else if("0".equals(state)){
					tv_xg.setVisibility(View.INVISIBLE);
				}
				tv_xg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LookDjjlSndhActivity.this, AddNewChryActivity.class);
						intent.putExtra("MeetingID", String.valueOf(data.MeetingMainID));
						intent.putExtra("MeetingType", String.valueOf(data.MeetingType));
						intent.putExtra("addType", "修改");
						intent.putExtra("sndhtype","势能大会");
						intent.putExtra("RecordID", String.valueOf(data.ID));
						intent.putExtra("chryPhone", data.Mobile);
						intent.putExtra("chryName", data.RealName);
						intent.putExtra("chryCz", data.Village);
						intent.putExtra("chryMs", String.valueOf(data.Mu));
						intent.putExtra("chryGml", String.valueOf(data.BuyCount));
						// Spaces are removed from ProductUnit before it is passed on. A null
						// ProductUnit would throw here, on the click thread.
						intent.putExtra("chrygmltype", data.ProductUnit.replaceAll(" ",""));
						intent.putExtra("lssID", String.valueOf(data.RetailerID));
						startActivityForResult(intent, RequestCode_ModifyNewChry);
					}
				});
			}
		};
		lv_chry.setAdapter(sndhAdapter);
	}

	/*
	 * 获取数据
	 */
	private void initData() {
		// Each call builds a new request and a new task. Replacing getSndhXq matters because the
		// progress dialog's cancel listener cancels whatever task this field holds when the user
		// cancels.
		MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingInfo");
		request.add("AppType", "WD");
		request.add("UserID", CommonMethod_Share.getUserId(this));
		request.add("MeetingID", sndhID);
		request.add("RetailerID",lssID );
		getSndhXq = new GetSndhXq();
		getSndhXq.execute(request);


	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		initData();
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == tv_add){
				Intent intent = new Intent(LookDjjlSndhActivity.this, AddNewChryActivity.class);
				intent.putExtra("MeetingID", sndhID);
				intent.putExtra("addType","新增");
				intent.putExtra("sndhtype", "势能大会");
				intent.putExtra("MeetingType", String.valueOf(1));
				intent.putExtra("lssID", lssID);
				// Before the first successful load, farmerBigMeeting is null, so an empty string
				// is sent instead of JSON.
				if(farmerBigMeeting==null){
					intent.putExtra("ytjsndh", "");
				}else{
					intent.putExtra("ytjsndh", GsonUtil.GsonString(farmerBigMeeting));
				}
				startActivityForResult(intent,RequestCode_AddNewChry);
			}
			if(v == tv_sure){
				// The count comes from the last successful load. If no load has succeeded yet, the
				// list is empty and only the toast is shown.
				if(gmslSndhList.size()==0){
					ShowDialog.showToast(LookDjjlSndhActivity.this,"请添加参会人员！");
				}else{
					// Once qrgmlState is "1", the confirmation screen cannot be opened again. The
					// same flag also hides ll_cz after a reload.
					if("1".equals(qrgmlState)){
						ShowDialog.showToast(LookDjjlSndhActivity.this,"农户购买信息已确认无法修改!");
					}else{
						Intent intent = new Intent(LookDjjlSndhActivity.this,QrGmslActivity.class);
						intent.putExtra("gmsl", GsonUtil.GsonString(gmslSndhList));
						intent.putExtra("sndhID", sndhID);
						intent.putExtra("lssID", lssID);
						startActivityForResult(intent, RequestCode_AddNewChry);
					}
				}
			}
		}
	};

	/*
	 * 获取数据接口
	 */
	class GetSndhXq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {

				return MyHttpReq.GetReturnMsg(params[0],LookDjjlSndhActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			lv_chry.complete();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				lv_chry.complete();
				// The dialog and the refresh indicator are closed first, so they go away whatever
				// the outcome of the response.
				if (response == null) {
					ShowDialog.showAlert(LookDjjlSndhActivity.this, "访问超时，请重试！");
				} else {
					if (response.success.equals("true")) {
						// The list is cleared before parsing. If parsing or a later step throws,
						// the catch below leaves gmslSndhList empty, which blocks the confirm
						// button.
						gmslSndhList.clear();

						farmerBigMeeting = gson.fromJson(response.message, T_FarmerBigMeeting.class);
						// Only the first entry of lstRetailer is ever used. An empty lstRetailer
						// throws, and the catch below leaves the header unchanged.
						double allConvertBagCount = farmerBigMeeting.lstRetailer.get(0).AllConvertBagCount;
						tv_hyname.setText(farmerBigMeeting.MeetingName);
						tv_hylocation.setText(farmerBigMeeting.MeetingAddr);
						// The last three characters of MeetingTime are dropped, so a 19-character
						// value is shown as 16 characters. A value shorter than three characters
						// throws and is caught below.
						tv_hytime.setText(farmerBigMeeting.MeetingTime.substring(0,farmerBigMeeting.MeetingTime.length()-3));
						tv_hyrs.setText(farmerBigMeeting.lstRetailer.get(0).lstFarmer.size()+"人");
						tv_hyljmu.setText(farmerBigMeeting.lstRetailer.get(0).AllMu +"亩");
						tv_hyljxl.setText(CommonClass.div(allConvertBagCount,200.0,2)+"件");

						// The operation bar ll_cz shows only when state is "1" and the first
						// retailer's IsConfirm is not "1". When state is "0" it is hidden.
						state = farmerBigMeeting.State;
						qrgmlState = farmerBigMeeting.lstRetailer.get(0).IsConfirm;
						if("1".equals(state)){
							ll_cz.setVisibility("1".equals(qrgmlState)?View.GONE:View.VISIBLE);
						}else if("0".equals(state)){
							ll_cz.setVisibility(View.GONE);
						}

						// The adapter is refilled before gmslSndhList, so the rows and the confirm
						// list come from the same lstFarmer.
						sndhAdapter.resetData(farmerBigMeeting.lstRetailer.get(0).lstFarmer);

						gmslSndhList.addAll(farmerBigMeeting.lstRetailer.get(0).lstFarmer);

					} else {
						ShowDialog.showToast(LookDjjlSndhActivity.this,response.message);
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
				/*
				 * 进度条设置
				 * */
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getSndhXq.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取势能大会内容...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen causes no reload. Both request codes trigger a full
		// initData.
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case RequestCode_AddNewChry:
					initData();
					break;
				case RequestCode_ModifyNewChry:
					initData();
					break;
			}
		}
	}

}
