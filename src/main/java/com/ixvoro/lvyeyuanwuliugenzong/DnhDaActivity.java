/*
 * Shows a list of large-farmer records for one retailer, taken from a JSON string passed in the
 * intent or, when that string is empty, from the server. initData chooses the source. The server
 * path runs GetFarmerList, whose reply goes through the same empty-or-fill display logic. The
 * right side of the title shows the record count as 共N人. Pull-to-refresh, load-more and a
 * RESULT_OK return from the add form all just rerun initData.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.Farmer_FarmerRecords;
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

public class DnhDaActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener{

    private RelativeLayout maintitle;
    private TextView title, tv_right, tv_add;
    private RefreshSwipeMenuListView rslv;
    private View wnr;
    private Gson gson;
    private AAComAdapter<Farmer_FarmerRecords> dnhDaAdapter;
    private LoadingDialog progressDialog;
    /**
     * JSON array of farmer records passed by the caller. When it is non-empty it is the only data
     * source and the server is not queried.
     */
    private String dnhlist = "";
    /**
     * Retailer ID from the intent. It is sent as RetailerID in the server query and passed on to
     * the add and detail screens.
     */
    private String lssID = "";
    /**
     * Intent mode: 搜索 hides the add button, 新增 shows it, and any other value or none leaves the
     * layout's default.
     */
    private String tag = "";
    /**
     * Initial backing list for the adapter. resetData later swaps in each parsed result.
     */
    private List<Farmer_FarmerRecords> dnhDaList1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnh_da);

        Intent intent = getIntent();
        dnhlist = intent.getStringExtra("dnhlist");
        lssID = intent.getStringExtra("lssID");
        tag = intent.getStringExtra("tag");

        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        title.setText("大农户档案");//title显示
        // Placeholder count shown until data arrives.
        tv_right.setText("共0人");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView)findViewById(R.id.lv_dnhda);
        wnr = getVi(R.id.view_dnhda);
        tv_add = getTe(R.id.tv_frag2_add);

        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);

        // isEmpty guards against a null extra before equals is called.
        if(!TextUtils.isEmpty(tag)){
           if(tag.equals("搜索")){
               tv_add.setVisibility(View.GONE);
           }else if(tag.equals("新增")){
               tv_add.setVisibility(View.VISIBLE);
           }
        }

        tv_add.setOnClickListener(onClick);

        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        dnhDaAdapter = new AAComAdapter<Farmer_FarmerRecords>(this,R.layout.farmer_dnhda_list_item,dnhDaList1,false) {
            @Override
            public void convert(AAViewHolder holder, final Farmer_FarmerRecords t) {
               final TextView tv_name = holder.getTV(R.id.tv_hytxl_item_name);

                TextView tv_remark = holder.getTV(R.id.tv_hytxl_item_remark);

                TextPaint textPaint = tv_name.getPaint();
                textPaint.setFakeBoldText(true);

                tv_name.setText(t.RealName);
                // The phone number is shown masked by hidePhoneNumber, while the dial action below
                // uses the full t.Mobile.
                holder.setText(R.id.tv_hytxl_item_phone,CommonClass.hidePhoneNumber(t.Mobile));

                holder.setText(R.id.tv_hytxl_item_cz,t.Village);
                holder.setText(R.id.tv_hytxl_item_ms,t.Mu + "亩");
                holder.setText(R.id.tv_hytxl_item_bs,t.BuyCountAll+ "包");
                // Rows without a remark hide the remark view instead of showing an empty line.
                if(TextUtils.isEmpty(t.Remark)){
                    tv_remark.setVisibility(View.GONE);
                }else{
                    tv_remark.setVisibility(View.VISIBLE);
                    tv_remark.setText(t.Remark);
                }

                holder.getLine(R.id.ll_hytxl_item_ddh).setOnClickListener(new View.OnClickListener() {//打电话
                    @Override
                    public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still has to place the call.
                            Uri uri = Uri.parse("tel:"+t.Mobile);
                            Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                            startActivity(intent);
                    }
                });
            }
        };

        rslv.setAdapter(dnhDaAdapter);

        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DnhDaActivity.this,DnhDaXqActivity.class);
                // The code treats list positions as one ahead of adapter indices, so tapping
                // position 1 opens the FarmerID of item 0.
                intent.putExtra("farmerID",dnhDaAdapter.getItem(position - 1).FarmerID);
                intent.putExtra("lssID",lssID);
                startActivity(intent);
            }
        });
    }
    //显示传入的大农户列表，没有时按当前代销店ID从服务器获取
    private void initData() {
        // complete is called first because the branch that parses dnhlist starts no task, and
        // otherwise only the task would stop the refresh indicator.
        rslv.complete();
        // With no list passed in, the empty-state view stays up until GetFarmerList replaces it.
        // Example: dnhlist "[]" takes the else branch, parses to size 0, shows wnr and sets 共0人.
        if(TextUtils.isEmpty(dnhlist)){
            wnr.setVisibility(View.VISIBLE);
            rslv.setVisibility(View.GONE);
            initGetFarmerList();//网络请求获取数据
        }else{
            //解析json数据
            if(GsonUtil.GsonToList(dnhlist, Farmer_FarmerRecords.class).size()==0){
                wnr.setVisibility(View.VISIBLE);
                rslv.setVisibility(View.GONE);
                tv_right.setText("共" + GsonUtil.GsonToList(dnhlist, Farmer_FarmerRecords.class).size() + "人");
            }else{
                wnr.setVisibility(View.GONE);
                rslv.setVisibility(View.VISIBLE);
                dnhDaAdapter.resetData(GsonUtil.GsonToList(dnhlist, Farmer_FarmerRecords.class));
                tv_right.setText("共" + GsonUtil.GsonToList(dnhlist, Farmer_FarmerRecords.class).size() + "人");
            }
        }
    }
    //网络请求获取数据
    private void initGetFarmerList() {
        MessageRequest messageReq = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerList");
        // A limit of 100000 with page 1 asks for the whole list in one request, so load-more has
        // no further page to fetch.
        messageReq.add("limit", String.valueOf(100000));
        messageReq.add("page", String.valueOf(1));
        messageReq.add("Keyword", "");
        messageReq.add("RetailerID", lssID);
        messageReq.add("AppType","WD");
        messageReq.add("UserId",CommonMethod_Share.getUserId(this));
        getFarmerList = new GetFarmerList();
        getFarmerList.execute(messageReq);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == tv_add){
                Intent intent = new Intent(DnhDaActivity.this,AddDnhDaActivity.class);
                intent.putExtra("lssID",lssID);
                // Request code 1001 is matched in onActivityResult.
                startActivityForResult(intent,1001);
            }
        }
    };

    /**
     * Refresh and load-more both rerun initData. With dnhlist set they re-parse the same string;
     * otherwise they refetch the whole list.
     */
    @Override
    public void onRefresh() {
        //下拉刷新
        initData();
    }

    @Override
    public void onLoadMore() {
        //加载更多
        initData();
    }

    /**
     * 新增大农户后，刷新大农户列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reruns initData. With dnhlist set, that re-parses the passed
        // string rather than querying the server.
        if(resultCode == RESULT_OK){
            if(requestCode == 1001){
                //刷新大农户列表
                initData();
            }
        }
    }

    /**
     * 大农户档案列表访问异步
     */
    GetFarmerList getFarmerList;
    /**
     * Fetches the retailer's farmer records and applies the same empty-or-fill display as initData
     * to the reply's message.
     */
    class GetFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse mes = null;
            try
            {
                // Any exception becomes null, which onPostExecute reports as a timeout.
                mes = MyHttpReq.GetReturnMsg(params[0], DnhDaActivity.this);
            }catch(Exception ex){
                mes = null;
            }
            return mes;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(MessageResponse mes) {
            super.onPostExecute(mes);
            try{
                progressDialog.dismiss();
                // The dialog and the refresh indicator are stopped before parsing, so they close
                // on every outcome.
                rslv.complete();
                if(mes == null){
                    ShowDialog.showAlert(DnhDaActivity.this, "访问超时，请重试！");
                }else{
                    // Success means the success field equals the string true; otherwise the
                    // message is shown as a toast. Any exception, such as a null success field or
                    // an unparseable message, is caught below and only printed.
                    if(mes.success.equals("true")) {
                        if(GsonUtil.GsonToList(mes.message, Farmer_FarmerRecords.class).size()==0){
                            wnr.setVisibility(View.VISIBLE);
                            rslv.setVisibility(View.GONE);
                            tv_right.setText("共" + GsonUtil.GsonToList(mes.message, Farmer_FarmerRecords.class).size() + "人");
                        }else{
                            wnr.setVisibility(View.GONE);
                            rslv.setVisibility(View.VISIBLE);
                            dnhDaAdapter.resetData(GsonUtil.GsonToList(mes.message, Farmer_FarmerRecords.class));
                            tv_right.setText("共" + GsonUtil.GsonToList(mes.message, Farmer_FarmerRecords.class).size() + "人");
                        }
                    }else{
                        ShowDialog.showToast(DnhDaActivity.this,  mes.message);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Cancelling the shared dialog cancels the task held in getFarmerList, which
                // initGetFarmerList assigns before execute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getFarmerList.cancel(true);
                    }
                });
                progressDialog.setMsg("获取大农户列表中...");
                progressDialog.show();
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
