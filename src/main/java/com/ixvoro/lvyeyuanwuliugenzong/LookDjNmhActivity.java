/*
 * Shows one farmers' meeting that the previous screen passes in as a JSON string under "nmhItem",
 * and puts the retailer name from "lssName" in the title. onCreate reads both extras, creates the
 * Gson and the loading dialog, binds the member list to its row layout, and then fills the page
 * from the string in initData. No request is sent here. Pull-to-refresh and load-more both rerun
 * initData on the same string, so they only redraw the same content.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerMeeting;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

//展示登记界面的农户会详情页面
public class LookDjNmhActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
    private TextView title;
    private TextView tv_right;
    private RelativeLayout maintitle;

    private RefreshSwipeMenuListView rslv;//农户会列表
    private AAComAdapter<T_FarmerBuyRecords_Meeting> chryAdapter;//农户会成员列表适配器

    Gson gson;
    private LoadingDialog progressDialog;
    private TextView tv_nmhrs;//农户会总人数
    private TextView tv_nmhljms;//累计亩数
    private TextView tv_nmhljxl;//累计销量
    private View wnr;//无内容页面

    /**
     * This file never changes the list directly; members reach the adapter through resetData in
     * initData.
     */
    private List<T_FarmerBuyRecords_Meeting> nmhlist=new ArrayList<>();//存放农户会列表
    private String nmhItem="";//接收从上个页面传递过来的农户会的信息
    private String lssName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_dj_nmh);

        Intent intent=getIntent();
        nmhItem=intent.getStringExtra("nmhItem");
        // If the extra is missing this is null, and the title then starts with the text "null",
        // because Java string concatenation prints null that way.
        lssName=intent.getStringExtra("lssName");
        title=getTe(R.id.title_text);
        tv_right=getTe(R.id.title_you);
        maintitle=getRela(R.id.main_title);
        title.setText(lssName+"的农民会详情");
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
        rslv=(RefreshSwipeMenuListView)findViewById(R.id.lv_nmh_chlist);
        tv_nmhrs=(TextView)findViewById(R.id.tv_nmh_chcount);
        tv_nmhljms=(TextView)findViewById(R.id.tv_nmh_ljms);
        tv_nmhljxl=(TextView)findViewById(R.id.tv_nmh_xlcount);
        wnr=findViewById(R.id.wnr_view);

        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        chryAdapter=new AAComAdapter<T_FarmerBuyRecords_Meeting>(LookDjNmhActivity.this,
                R.layout.sndhxq_list_item,nmhlist,false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerBuyRecords_Meeting item) {
                holder.setText(R.id.tv_nmhfrag_item_name,item.RealName);
                holder.setText(R.id.tv_nmhfrag_item_phone,item.Mobile);
                // The count and the unit are joined into one string with no separator between
                // them.
                holder.setText(R.id.tv_nmhfrag_item_gml,item.BuyCount+item.ProductUnit);

                // Example: Mu 12000 is drawn at 10sp and Mu 800 at 16sp. Both branches set the
                // size, so a reused row view never keeps the size chosen for an earlier item.
                TextView tv_ms= holder.getTV(R.id.tv_nmhfrag_item_ms);
                //亩数过大时缩小字号
                if(item.Mu>=10000){
                    tv_ms.setTextSize(TypedValue
                            .COMPLEX_UNIT_SP,10);
                    tv_ms.setText(String.valueOf(item.Mu));
                }else{
                    tv_ms.setTextSize(TypedValue
                            .COMPLEX_UNIT_SP,16);
                    tv_ms.setText(String.valueOf(item.Mu));
                }

                holder.getTV(R.id.tv_nmhfrag_item_xg).setVisibility(View.GONE);
            }
        };
        rslv.setAdapter(chryAdapter);
    }

    private void initData(){
            // This runs first on every pass (from onCreate, refresh and load-more), whether or not
            // there is data to show.
            rslv.complete();
        // A null or empty extra counts as no meeting: the no-content view replaces the list and
        // all three totals show zero.
        if(!TextUtils.isEmpty(nmhItem)) {
                rslv.setVisibility(View.VISIBLE);
                wnr.setVisibility(View.GONE);
                T_FarmerMeeting tFarmerMeeting = GsonUtil.GsonToBean(nmhItem, T_FarmerMeeting.class);
                double xl = tFarmerMeeting.AllConvertBagCount;//累计销量

                // The head count below is the size of this same member list, so it matches the
                // rows handed to the adapter.
                chryAdapter.resetData(tFarmerMeeting.lstFarmer);//农户会成员列表


                tv_nmhrs.setText(tFarmerMeeting.lstFarmer.size() + "人");//农户会成员总人数

                tv_nmhljms.setText(tFarmerMeeting.AllMu + "亩");//累计亩数

                // The sales text is the result of CommonClass.div on AllConvertBagCount, 200.0 and
                // 2, followed by 件. The empty branch shows 0包 instead.
                tv_nmhljxl.setText(CommonClass.div(xl,200.0,2) +"件");//累计销量

        }else{
                rslv.setVisibility(View.GONE);
                wnr.setVisibility(View.VISIBLE);

                tv_nmhrs.setText("0人");//农户会成员总人数

                tv_nmhljms.setText("0亩");//累计亩数

                tv_nmhljxl.setText("0包");//累计销量

        }
            
    }


    /**
     * Nothing is fetched on refresh or load-more; both rebuild the page from the intent string, so
     * the result does not change.
     */
    @Override
    public void onRefresh() {
        initData();//刷新农户会详情
    }

    @Override
    public void onLoadMore() {
        initData();//加载农户会详情
    }
}
