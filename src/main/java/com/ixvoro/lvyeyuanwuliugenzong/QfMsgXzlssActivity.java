/*
 * Lets the user pick retailers for a bulk text message and hands the picks back on leaving.
 * Retailers come from the GetRetailerListByMainProduct service, filtered by keyword and main
 * product. onCreate can restore an earlier pick from the JSON in QfMsgActivity.xzTxl; initData
 * then runs GetLss, which fills lssList, builds the adapter and re-marks the restored picks. Later
 * loads, from the search button or an emptied search box, go through initGetTxl and
 * GetLssnoContent, which replace the listed retailers but keep yxzLssList. Selection lives in the
 * static ID-to-Boolean map from AllSelectorAdapter.getIsSelected(), which drives the checkboxes,
 * and in yxzLssList with its farmer total rs; the handlers keep the two in step.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.adapter.AllSelectorAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerRetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QfMsgXzlssActivity extends BaseActivity {
	private TextView title;
    private ImageView iv_back;
    Gson gson;

    private LoadingDialog progressDialog;
    private EditText et_content;
    private Button btn_search;
    private ListView rslv;
    private View wnr;
    private Button btn_sure;
    private TextView tv_right;
    private String wdID = "";
    private String tag = "";
    private TextView tv_yxzrs;
    private Spinner sp_order;
    /**
     * Keyword sent with each request; empty on the first load, then taken from the search box when
     * searching or when the box is emptied.
     */
    private String searchContent = "";
    /**
     * Message text carried in from the caller on reselection and passed back unchanged in the
     * result intent.
     */
    private String msgContent = "";
	/**
	 * JSON list of the caller's earlier selection, read only when reselecting.
	 */
	private String cxxzTxl = "";
	/**
	 * Written with the JSON of yxzLssList on each of the three exit paths; the result intent
	 * itself carries only msgContent.
	 */
	public static String staXzTxl = "";
	/**
	 * Sum of Farmer_AllCount over yxzLssList, recomputed after selection changes; btn_sure will
	 * not finish while it is 0.
	 */
	private int rs = 0;
	/**
	 * Holds the cxxz extra; only the literal reselect marker switches on restoring.
	 */
	private String info = "";
	/**
	 * Retailers currently listed, the source for item clicks and select-all.
	 */
	private List<FarmerRetailerInfo> lssList = new ArrayList<FarmerRetailerInfo>();
	/**
	 * Retailers the user has picked; it can hold retailers that a later search no longer lists.
	 */
	private List<FarmerRetailerInfo> yxzLssList = new ArrayList<FarmerRetailerInfo>();
	/**
	 * Earlier selection handed back by the caller, applied once the first non-empty list arrives.
	 */
	private List<FarmerRetailerInfo> fromToMsgLssList = new ArrayList<FarmerRetailerInfo>();
	private RelativeLayout maintitle;
	private List<String> orderList = new ArrayList<String>();
	/**
	 * MainProduct filter sent with requests; empty for the first spinner entry, otherwise the
	 * chosen product name.
	 */
	private String defaultZycp = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qf_msg_xzlss);

		Intent iten = getIntent() ;
		tag = iten.getStringExtra("tag") ;
		info = iten.getStringExtra("cxxz");
		// Only the reselect marker restores earlier picks; otherwise the screen starts with
		// nothing selected.
		if("重新选择".equals(info)){
			fromToMsgLssList.clear();
			msgContent = iten.getStringExtra("msgContent");
			cxxzTxl = QfMsgActivity.xzTxl;
			if (!TextUtils.isEmpty(cxxzTxl)) {
				// An empty string gives no JSON to parse, so the restore is skipped and
				// fromToMsgLssList stays empty.
				fromToMsgLssList.addAll(GsonUtil.GsonToList(cxxzTxl, FarmerRetailerInfo.class));
			}
		}
        title = getTe(R.id.title_text) ;
		tv_right = getTe(R.id.title_you) ;
		maintitle = getRela(R.id.main_title) ;
		iv_back =  getImgview(R.id.iv_back) ;
		
		title.setText("群发短信-选择零售商") ;
		tv_right.setText("全选");
		tv_right.setOnClickListener(onClick);
		iv_back.setOnClickListener(onClick) ;
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		
		// The first entry stands for no product filter; the others are sent verbatim as
		// MainProduct.
		orderList.clear();
		orderList.add("主营产品");
        orderList.add("芸乐收");
        orderList.add("保美乐");
        orderList.add("芸乐美");
        orderList.add("凯天力");
        orderList.add("芸乐宝");
        
        // Order matters: initView binds the views that initData's task fills, and the task shows
        // the dialog made in initVariable.
        initVariable();
        initView();
        initData();

    }

    private void initVariable() {
        gson=new Gson();
        progressDialog=new LoadingDialog(this);
    }

    private void initView() {
        et_content=(EditText)findViewById(R.id.et_qfmsg);
        btn_search=(Button)findViewById(R.id.btn_search);
        rslv=(ListView)findViewById(R.id.lv_qfmsg);
        wnr=findViewById(R.id.view_qfmsg);
        btn_sure=(Button)findViewById(R.id.btn_sure);
        tv_yxzrs=(TextView)findViewById(R.id.tv_qflss_yxzrs);
        sp_order=(Spinner) findViewById(R.id.sp_qfmsgxzlss_order);

        btn_search.setOnClickListener(onClick);
        btn_sure.setOnClickListener(onClick);
        
		tv_yxzrs.setVisibility(View.GONE);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.custom_spiner_text_item, orderList);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sp_order.setAdapter(adapter);
        // Choosing a product only records the filter; it takes effect on the next search or
        // reload, not at once.
        sp_order.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ("主营产品".equals(orderList.get(position))){
                    defaultZycp = "";
                }
                if("芸乐收".equals(orderList.get(position))){
					defaultZycp = "芸乐收";
				}
                if("保美乐".equals(orderList.get(position))){
                    defaultZycp = "保美乐";
                }

                if("芸乐美".equals(orderList.get(position))){
                    defaultZycp = "芸乐美";
				}
				if("芸乐宝".equals(orderList.get(position))){
					defaultZycp = "芸乐宝";
				}
				if("凯天力".equals(orderList.get(position))){
					defaultZycp = "凯天力";
				}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 搜索框清空后重新加载全部零售商
				if (TextUtils.isEmpty(CommonClass.getEditText(et_content))){
					searchContent = CommonClass.getEditText(et_content);
					initGetTxl();
				}
			}
		});
        
	}
    
    private void initData() {
    	// The first load goes through GetLss so that the restored picks are applied; later loads
    	// use initGetTxl.
    	MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetRetailerListByMainProduct");
    	msgRequest.add("Keyword", searchContent);
		msgRequest.add("AccountID", CommonMethod_Share.getAccountId(QfMsgXzlssActivity.this));
		msgRequest.add("WangDianID", CommonMethod_Share.getWangDianId(QfMsgXzlssActivity.this));
		msgRequest.add("AppType", "WD");
		msgRequest.add("UserId", CommonMethod_Share.getUserId(QfMsgXzlssActivity.this));
		msgRequest.add("Order", "0");
		msgRequest.add("MainProduct", defaultZycp);
		// Assigned before execute so that the dialog's cancel listener can reach this task.
		getLss = new GetLss();
    	getLss.execute(msgRequest);
	}

	/**
	 * Same request as initData, but its handler keeps the current selection and only replaces the
	 * listed retailers.
	 */
	private void initGetTxl() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetRetailerListByMainProduct");
		msgRequest.add("Keyword", searchContent);
		msgRequest.add("AccountID", CommonMethod_Share.getAccountId(QfMsgXzlssActivity.this));
		msgRequest.add("WangDianID", CommonMethod_Share.getWangDianId(QfMsgXzlssActivity.this));
		msgRequest.add("AppType", "WD");
		msgRequest.add("UserId", CommonMethod_Share.getUserId(QfMsgXzlssActivity.this));
		msgRequest.add("Order", "0");
		msgRequest.add("MainProduct", defaultZycp);
		getLssnoContent = new GetLssnoContent();
		getLssnoContent.execute(msgRequest);
	}

	GetLss getLss;
	class GetLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... arg0) {
            MessageResponse response = null;
            // Any failure is swallowed and leaves null, which onPostExecute reports as a timeout.
            try {
                response = MyHttpReq.GetReturnMsg(arg0[0], QfMsgXzlssActivity.this);
            } catch (Exception e) {
            }

            return response;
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
                    ShowDialog.showAlert(QfMsgXzlssActivity.this, "访问超时，请重试！");
                }else {
                    // success must be the string true; message then holds the JSON array of
                    // retailers.
                    if (result.success.equals("true")) {
                    	List<FarmerRetailerInfo> list = GsonUtil.GsonToList(result.message, FarmerRetailerInfo.class);
                    	// An empty result shows the placeholder view and leaves lssList and the
                    	// adapter as they were.
                    	if (list.size()==0) {
							wnr.setVisibility(View.VISIBLE);
							rslv.setVisibility(View.GONE);
						}else {
							lssList.clear();
							wnr.setVisibility(View.GONE);
                    		rslv.setVisibility(View.VISIBLE);
                    		lssList.addAll(GsonUtil.GsonToList(result.message, FarmerRetailerInfo.class));
							// The adapter must exist before initFromToMsgData marks picks and
							// calls dataChanged.
							initCshLss();
                    		initFromToMsgData();
						}
                    }
                    else {
                        ShowDialog.showToast(QfMsgXzlssActivity.this,
                                result.message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the task, so onPostExecute does not run for it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getLss.cancel(true);
                    }
                });
                progressDialog.setMsg("获取零售商列表中...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds yxzLssList from the caller's earlier picks, marks each ID in the shared map, and
     * updates the label and counter. With no earlier picks yxzLssList just ends up empty. Example:
     * two picks with Farmer_AllCount 3 and 5 give rs 8 and a counter reading 2 retailers, 8
     * farmers.
     */
    private void initFromToMsgData() {
	    yxzLssList.clear();
		if (fromToMsgLssList.size()>0) {
			List<String> LssID = new ArrayList<String>();
			//先收集已选零售商的ID
			for (int i=0;i<yxzLssList.size();i++){
				LssID.add(yxzLssList.get(i).ID);
			}
			for (int i = 0;i<fromToMsgLssList.size();i++){
				AllSelectorAdapter.getIsSelected().put(fromToMsgLssList.get(i).ID, true);
				if (!LssID.contains(fromToMsgLssList.get(i).ID)){
					yxzLssList.add(fromToMsgLssList.get(i));
				}
			}
			tv_yxzrs.setVisibility(View.VISIBLE);
			if (yxzLssList.size()==0){
				tv_yxzrs.setVisibility(View.GONE);
				tv_right.setText("全选");
			}else {
					// The label switches to deselect-all only when the number of picks equals the
					// number listed, compared by size alone.
					if (yxzLssList.size()==lssList.size()) {
						tv_right.setText("取消全选");
					}
					tv_yxzrs.setVisibility(View.VISIBLE);
				}
			rs = 0;
			//累加已选零售商的大农户人数
			for (int i=0;i<yxzLssList.size();i++){
				// Farmer_AllCount is a string parsed here; a value that is not a whole number
				// throws, and GetLss's handler catches it.
				rs = rs + Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
			}
			tv_yxzrs.setText("已选择"+yxzLssList.size()+"个零售商，"+rs+"个大农户");

			dataChanged();
			}
		}

    private AllSelectorAdapter allListAdapter;

	/**
	 * Builds the adapter over lssList and the item-click handler that toggles one retailer.
	 */
	private void initCshLss() {
		allListAdapter = new AllSelectorAdapter(lssList, QfMsgXzlssActivity.this);
        rslv.setAdapter(allListAdapter);
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's ViewHolder is read from the view tag; flipping its box and writing the
				// map keep the row and the shared state in step.
				AllSelectorAdapter.ViewHolder holder = (AllSelectorAdapter.ViewHolder) view.getTag();
				holder.cb.toggle();
				AllSelectorAdapter.getIsSelected().put(lssList.get(position).ID, holder.cb.isChecked());

				// Membership in yxzLssList is checked by ID rather than by object, since a reload
				// gives new objects for the same retailers.
				List<String> LssID = new ArrayList<String>();
				//先收集已选零售商的ID
				for (int i=0;i<yxzLssList.size();i++){
					LssID.add(yxzLssList.get(i).ID);
				}

				if (LssID.contains(lssList.get(position).ID)) {
					// LssID was built in the same order as yxzLssList, so index i in it names the
					// entry to remove.
					for (int i=0;i<LssID.size();i++){
						if (LssID.get(i).equals(lssList.get(position).ID)){
							yxzLssList.remove(i);
						}
					}
				}else {
					yxzLssList.add(lssList.get(position));
				}
				if (yxzLssList.size()==0){
					tv_yxzrs.setVisibility(View.GONE);
					tv_right.setText("全选");
				}else {
					// Only reaching the full count sets deselect-all here; removing a pick leaves
					// the label as it was unless none remain.
					if (yxzLssList.size()==lssList.size())
						tv_right.setText("取消全选");
					rs=0;
					for (int i=0;i<yxzLssList.size();i++){
						rs = rs + Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
					}
					tv_yxzrs.setVisibility(View.VISIBLE);
					tv_yxzrs.setText("已选择"+yxzLssList.size()+"个零售商，"+rs+"个大农户");
				}
			}
		});
	}
    
    GetLssnoContent getLssnoContent;
    /**
     * Reload task for searches: same request and error handling as GetLss, but a non-empty result
     * replaces the adapter data instead of rebuilding the picks.
     */
    class GetLssnoContent extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... arg0) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(arg0[0], QfMsgXzlssActivity.this);
            } catch (Exception e) {
            }

            return response;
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
                    ShowDialog.showAlert(QfMsgXzlssActivity.this, "访问超时，请重试！");
                }else {
                    if (result.success.equals("true")) {
                    	List<FarmerRetailerInfo> list = GsonUtil.GsonToList(result.message, FarmerRetailerInfo.class);
                    	if (list.size()==0) {
							wnr.setVisibility(View.VISIBLE);
							rslv.setVisibility(View.GONE);
						}else {
							lssList.clear();
							wnr.setVisibility(View.GONE);
                    		rslv.setVisibility(View.VISIBLE);
							// This reuses allListAdapter, which a non-empty GetLss result creates;
							// if none came before, it is created here.
							if (allListAdapter == null) initCshLss();
							allListAdapter.resetData(GsonUtil.GsonToList(result.message, FarmerRetailerInfo.class));
							rslv.setAdapter(allListAdapter);
						}
                    }
                    else {
                        ShowDialog.showToast(QfMsgXzlssActivity.this,
                                result.message);
                    }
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
                    public void onCancel(DialogInterface dialogInterface) {
                        getLssnoContent.cancel(true);
                    }
                });
                progressDialog.setMsg("获取零售商列表中...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
  
    /**
     * Entry point for the search button; it just runs the reload.
     */
    private void initSearchLss() {
    	initGetTxl();
		
	}

    /**
     * Redraws the rows after the shared selection map is changed outside the adapter.
     */
    private void dataChanged() {
        // No adapter exists until a non-empty list has been loaded.
        if (allListAdapter != null) allListAdapter.notifyDataSetChanged();
    }
    
    /**
     * One listener for the back arrow, search, confirm and the select-all label, told apart by
     * view identity.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == iv_back) {
            	Intent intent = new Intent();
            	// The picks travel in the static staXzTxl, not in the intent.
            	staXzTxl = GsonUtil.GsonString(yxzLssList);
            	intent.putExtra("msgContent", msgContent);
            	setResult(RESULT_OK, intent);
            	goback(null);
            }
            if (v == btn_search) {
				// Search uses the current text together with the current spinner filter.
				searchContent = CommonClass.getEditText(et_content);
				initSearchLss();
            }
            if (v == btn_sure) {
            	// Confirm needs at least one pick and a non-zero farmer total.
            	if (yxzLssList.size()==0) {
					ShowDialog.showToast(QfMsgXzlssActivity.this, "请至少选择一个零售商！");
				}else {
					if (rs==0) {
						ShowDialog.showToast(QfMsgXzlssActivity.this, "大农户人数不能为0！");
					}else {
						Intent intent = new Intent();
						staXzTxl = GsonUtil.GsonString(yxzLssList);
						intent.putExtra("msgContent", msgContent);
						setResult(RESULT_OK, intent);
						goback(null);
					}
				}
            }
            if (v == tv_right){
				// The label text doubles as the select-all state. Every tv_right.setText of these
				// labels must match these literals exactly.
				if ("全选".equals(tv_right.getText().toString())){
					tv_right.setText("取消全选");
					// Select-all starts from an empty selection, so LssID stays empty and every
					// listed retailer is added; picks outside the current list are dropped.
					yxzLssList.clear();
					List<String> LssID = new ArrayList<String>();
					//先收集已选零售商的ID
					for (int i=0;i<yxzLssList.size();i++){
						LssID.add(yxzLssList.get(i).ID);
					}
					for (int i=0;i<lssList.size();i++){
						// getIsSelected is static, as its class-qualified calls elsewhere show, so
						// this call works through allListAdapter even while that field is null.
						allListAdapter.getIsSelected().put(lssList.get(i).ID,true);
						if (!LssID.contains(lssList.get(i).ID))
							yxzLssList.add(lssList.get(i));

					}
					rs=0;
					for (int i=0;i<yxzLssList.size();i++){
						rs = rs + Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
					}
					tv_yxzrs.setVisibility(View.VISIBLE);
					tv_yxzrs.setText("已选择"+yxzLssList.size()+"个零售商，"+rs+"个大农户");
					dataChanged();
				}else if ("取消全选".equals(tv_right.getText().toString())){
					tv_right.setText("全选");
					// Only listed retailers are unmarked in the map, but yxzLssList is cleared of
					// all picks.
					for (int i=0;i<lssList.size();i++){
						if (allListAdapter.getIsSelected().get(lssList.get(i).ID))
							allListAdapter.getIsSelected().put(lssList.get(i).ID,false);
					}
					yxzLssList.clear();
					tv_yxzrs.setVisibility(View.GONE);
					dataChanged();

				}
			}


        }
    };
    
    /**
     * 监听返回键，带回已选零售商
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	Intent intent = new Intent();
        	staXzTxl = GsonUtil.GsonString(yxzLssList);
        	intent.putExtra("msgContent", msgContent);
        	setResult(RESULT_OK, intent);
        	goback(null);
           return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only defers to the superclass.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
    
    
}
