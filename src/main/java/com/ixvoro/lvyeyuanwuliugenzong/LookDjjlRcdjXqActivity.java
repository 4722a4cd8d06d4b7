/*
 * Shows the purchase history of one farmer, whose id arrives as the "farmerID" extra. onCreate
 * sets up the green title bar, builds the adapter over list1, and sends one GetFarmerInfo request.
 * The task parses the reply into Farmer_FarmerRecords and shows its lstBuyLog entries, or the
 * no-content view when that list is empty. The task field is shared with onDestroy and the
 * dialog's cancel listener, which both use it to stop a request still in flight.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerRecords;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

//农户登记的详细页面
public class LookDjjlRcdjXqActivity extends BaseActivity  {

    private TextView title;
    private TextView tv_right;
    private RelativeLayout maintitle;

    GetFarmerInfo getFarmerInfo;
    Gson gson;

    private ListView lv_xq;
    private View wnr;

    private LoadingDialog progressDialog;
    private AAComAdapter<T_FarmerBuyRecords> gmxqAdapter;
    private String farmerID="";//获取上个页面传递进来的农户id
    private List<T_FarmerBuyRecords> list1=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_look_djjl_rcdj_xq);

        Intent intent=getIntent();
        // This is null if the extra is missing; the value is used as it is for the FarmerID
        // parameter.
        farmerID=intent.getStringExtra("farmerID");

        title=getTe(R.id.title_text);
        tv_right=getTe(R.id.title_you);
        maintitle=getRela(R.id.main_title);
        title.setText("购买详情");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
        initData();
    }

    private void initVariable(){
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView(){
        lv_xq=(ListView)findViewById(R.id.lv_lookdjjlrcdjxq_list);
        wnr=findViewById(R.id.view);

        gmxqAdapter = new AAComAdapter<T_FarmerBuyRecords>(LookDjjlRcdjXqActivity.this,
                R.layout.rcdj_list_item , list1 , false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerBuyRecords item) {
                holder.setText(R.id.tv_rcdj_item_date , item.AddTime);
                // Each row shows the purchase time, then the count joined directly to its unit.
                holder.setText(R.id.tv_rcdj_item_gml , item.BuyCount+item.ProductUnit);
            }
        };
        lv_xq.setAdapter(gmxqAdapter);
    }

    private void initData(){
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerInfo");
        request.add("FarmerID", farmerID);//获取调用接口里面的要传递的前一个页面进来的农户id的id
        request.add("AppType", "WD");
        request.add("UserId", CommonMethod_Share.getUserId(this));
        // A new task is created here because an AsyncTask runs only once. initData runs in
        // onCreate, so getFarmerInfo is already set by the time onDestroy reads it.
        getFarmerInfo = new GetFarmerInfo();
        getFarmerInfo.execute(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the page goes is cancelled with its loading dialog.
        getFarmerInfo.cancel(true);
        progressDialog.dismiss();
    }


//农户的登记查询记录详情请求接口
    class GetFarmerInfo extends AsyncTask<MessageRequest,Integer,MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], LookDjjlRcdjXqActivity.this);
            }
            catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result){
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first so it closes on every outcome handled below.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlRcdjXqActivity.this,"访问超时，请重试！");
                } else {

                    if(result.success.equals("true")) {
                        // The message is itself JSON for one Farmer_FarmerRecords. Its lstBuyLog
                        // goes to resetData before the empty check, so an empty reply is handed to
                        // the adapter too.
                        Farmer_FarmerRecords farmer_farmerRecords = gson.fromJson(result.message, Farmer_FarmerRecords.class);
                        gmxqAdapter.resetData(farmer_farmerRecords.lstBuyLog);
                        // Zero entries swap the list for the no-content view; any other count
                        // shows the list.
                        if(farmer_farmerRecords.lstBuyLog.size()==0){
                            lv_xq.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        }else {
                            lv_xq.setVisibility(View.VISIBLE);
                            wnr.setVisibility(View.GONE);
                        }
                    }else {
                        // Any success value other than "true" shows the server's message as a
                        // toast.
                        ShowDialog.showToast(LookDjjlRcdjXqActivity.this, result.message);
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
                // Cancelling the dialog stops the request. After a cancel, AsyncTask runs
                // onCancelled, not onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getFarmerInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取农户购买信息...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
