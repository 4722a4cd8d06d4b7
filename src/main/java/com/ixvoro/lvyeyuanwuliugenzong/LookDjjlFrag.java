/*
 * Lists a retailer's farmer purchase registrations for a date range, ten per page, and opens a
 * farmer's detail page when a row is tapped. onCreateView fills the two read-only date fields with
 * the range from thirty days back to today. initView then binds the adapter and loads page 1 at
 * once. Each load builds a request from the shared page counter, the stored user, retailer and
 * account ids, and the lastMouthTime and nowTime fields, and runs it on a fresh GmdjList task. The
 * date pickers write straight into those two fields, search restarts at page 1, and the load-more
 * row asks for the next page, which the task's callbacks either append or roll back.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LookDjjlFrag extends Fragment{
    private ListView rslv=null;//收登记页面查看登记记录页面的listview
    private AAComAdapter<T_FarmerBuyRecords> lookdjjlrcdjAdapter;//收登记界面查看登记界面的登记界面记录adapter

    private Button btn_text_rcdj;
    private Button btn_search;

    private EditText et_xzstartdate;
    private EditText et_xzenddate;

    /**
     * Sent as StartDate on every request. A date picker overwrites it as soon as a date is chosen,
     * before any search is pressed.
     */
    private String lastMouthTime;//当前时间30天前的日期
    /**
     * Sent as EndDate. Like lastMouthTime, a picked date replaces it at once, so a later load-more
     * also uses the new range even if search was not pressed.
     */
    private String nowTime;//获取当前时间

    Gson gson;
    private LoadingDialog progressDialog;

    /**
     * This is the backing list given to the adapter; each page either replaces its rows through
     * resetData or extends them through addData.
     */
    private List<T_FarmerBuyRecords> rsdjList1 = new ArrayList<T_FarmerBuyRecords>();//获取购买登记农户记录实体类

    private LinearLayout ll_lookmore;//线性布局查看更多
    private View wnr;//无内容的布局
    /**
     * Page numbers start at 1. A search resets it to 1, load-more increments it, and it is stepped
     * back when a later page comes back empty, fails or is cancelled.
     */
    private int page=1;//请求的页数


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lookdjjlfrag, container, false);
        rslv = (ListView)v.findViewById(R.id.lv_lookdjjl_ry );
        lastMouthTime= CommonClass.getDateTime4(-30);//获取当前时间三十天前的日期 用作查询
        nowTime = CommonClass.getDateTime3();//获取当前时间
        et_xzstartdate=(EditText)v.findViewById(R.id.et_lookdjjl_xzstartdate);//开始日期
        et_xzenddate=(EditText)v.findViewById(R.id.et_lookdjjl_xzenddate);//结束日期
        btn_text_rcdj=(Button)v.findViewById(R.id.btn_lookdjjl_rcdj);//日查登记
        btn_search=(Button)v.findViewById(R.id.btn_lookdjjl_cx);//按日期查询按钮
        ll_lookmore=(LinearLayout)v.findViewById(R.id.ll_lookdjjl_lookmore);//查看更多线性布局
        wnr=v.findViewById(R.id.view);//无内容页面
        //注册监听事件
        btn_text_rcdj.setOnClickListener(onClick);
        btn_search.setOnClickListener(onClick);
        ll_lookmore.setOnClickListener(onClick);
        et_xzstartdate.setText(lastMouthTime);
        et_xzenddate.setText(nowTime);
        et_xzstartdate.setInputType(InputType.TYPE_NULL);//隐藏软键盘
        et_xzenddate.setInputType(InputType.TYPE_NULL);
        // The fields have input type TYPE_NULL, so tapping one opens a date picker instead of a
        // keyboard.
        et_xzstartdate.setOnClickListener(onClick);
        et_xzenddate.setOnClickListener(onClick);
        // initVariable must run before initView. initView starts the first request, and the task's
        // onPreExecute runs at once on the calling thread and uses progressDialog.
        initVariable();
        initView();
        initClick();
        return v ;
    }
    private void initVariable(){
            gson = new Gson();
        progressDialog = new LoadingDialog(getActivity());
    }

    private void initView(){
            lookdjjlrcdjAdapter = new AAComAdapter<T_FarmerBuyRecords>(getActivity(),
                                                            R.layout.lookdjjl_rcdj_item ,
                                                            rsdjList1 ,
                                                            false) {
                @Override
                public void convert(AAViewHolder holder , T_FarmerBuyRecords item) {
                    holder.setText(R.id.tv_hytxl_item_name , item.RealName);
                    holder.setText(R.id.tv_hytxl_item_phone , item.Mobile);
                    holder.setText(R.id.tv_hytxl_item_cz , item.Village);
                    holder.setText(R.id.tv_hytxl_item_ms , String.valueOf(item.Mu)+"亩");
                    holder.setText(R.id.tv_hytxl_item_bs , item.BuyCount+item.ProductUnit);
                    holder.setText(R.id.tv_hytxl_item_time , item.AddTime);
                }
            };
            rslv.setAdapter(lookdjjlrcdjAdapter);
            // Setting page to 1 makes the first reply take the replace branch in onPostExecute
            // rather than the append branch.
            page=1;
            initRcdj();

    }

    private void initClick(){
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(getActivity(),LookDjjlRcdjXqActivity.class);
                // The tapped row's FarmerID is passed under the key "farmerID", the key the detail
                // activity reads back.
                intent.putExtra("farmerID",lookdjjlrcdjAdapter.getItem(position).FarmerID);
                startActivityForResult(intent,2222);
            }
        });
    }

    //选择日期用的日历
    Calendar calendar = Calendar.getInstance();
    /**
     * The calendar above is shared by both pickers, so each picker opens on the date last chosen
     * in either one, or on today at first. month holds the 1-based month of that choice.
     */
    int month;

    private void initRcdj(){
        // Each call builds a new request and a new GmdjList, because an AsyncTask instance can
        // execute only once. The gmdjList field keeps the newest task so the dialog's cancel
        // listener stops that one.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerBuyRecordsList");
        // The page size is fixed at 10 and is sent with the current value of page.
        request.add("limit", "10");
        request.add("page", String.valueOf(page));
        request.add("AppType", "WD");
        request.add("UserID", CommonMethod_Share.getUserId(getActivity()));//获取调用接口里面的要传递的id
        request.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(),"LSS_ID"));//获取调用接口里面的要传递的零售商id
        request.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));//获取调用接口里面的要传递的账号id
        request.add("StartDate",lastMouthTime);//设置要查询的开始时间
        request.add("EndDate",nowTime);//设置要查询的结束时间
        gmdjList = new GmdjList();
        gmdjList.execute(request);
    }
    
    GmdjList gmdjList;
    /**
     * Fetches one page off the main thread and applies it according to page: page 1 replaces the
     * rows or shows the no-content view, and later pages append rows or report that there are no
     * more.
     */
    class GmdjList extends AsyncTask<MessageRequest,Integer,MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception while sending or reading becomes a null result, which
                // onPostExecute reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], getActivity());
            }
            catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
            // A cancelled load-more asks for the same page again next time.
            if(page>1) {
                page--;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result){
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first so that it closes in the null, failure and success
                // branches alike.
                progressDialog.dismiss();
                if (result == null) {
                    // The page>1 check keeps the counter at 1 or above, so a failed first load is
                    // simply retried at page 1.
                    if(page>1) {
                        page--;
                    }
                    ShowDialog.showAlert(getActivity(),"访问超时，请重试！");
                } else {
                    // success is compared with the string "true". Any other value goes to the
                    // toast branch with the server's message.
                    if(result.success.equals("true")) {

                        // The fields are rewritten from the two stored dates, so they show the
                        // range sent with this request unless a date was picked while it ran.
                        et_xzstartdate.setText(lastMouthTime);
                        et_xzenddate.setText(nowTime);//就是给当前的两个时间重新赋值为获取到的两个值
                        rslv.setVisibility(View.VISIBLE);
                        wnr.setVisibility(View.GONE);
                        // On page 1, only the exact string {totalCounts:0} switches to the
                        // no-content view and hides load-more. Any other message is parsed as a
                        // list, replaces the rows, and shows the load-more row.
                        if(page==1) {
                            if ("{totalCounts:0}".equals(result.message)) {//说明在这个指定的时间之间没有登记添加记录数据
                                rslv.setVisibility(View.GONE);
                                wnr.setVisibility(View.VISIBLE);
                                ll_lookmore.setVisibility(View.GONE);
                            } else {
                                List<T_FarmerBuyRecords> rsdjlist = GsonUtil.GsonToList(result.message, T_FarmerBuyRecords.class);
                                lookdjjlrcdjAdapter.resetData(rsdjlist);
                                rslv.setVisibility(View.VISIBLE);
                                wnr.setVisibility(View.GONE);
                                ll_lookmore.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // Later pages are appended only when the reply is not the empty
                            // marker, which is not a list.
                            if("{totalCounts:0}".equals(result.message) || "[]".equals(result.message)){
                                if(page>1) {
                                    page--;
                                }
                                // The rows already loaded stay on screen; only a toast reports
                                // that the end was reached.
                                rslv.setVisibility(View.VISIBLE);
                                wnr.setVisibility(View.GONE);
                                ShowDialog.showToast(getActivity(), "没有更多内容了！");
                            }else {
                                List<T_FarmerBuyRecords> rsdjlists = GsonUtil.GsonToList(result.message,T_FarmerBuyRecords.class);
                                lookdjjlrcdjAdapter.addData(rsdjlists);
                            }
                        }
                    }else {
                        if(page>1) {
                            page--;
                        }
                        // The server's message text is shown as it is.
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
                // Cancelling the dialog cancels the task held in gmdjList at that moment.
                // AsyncTask then calls onCancelled instead of onPostExecute, and onCancelled rolls
                // the page back.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        gmdjList.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取购买登记列表...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

        //监听事件
    OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each branch tests v on its own, and each click matches at most one of these views.
            if (v == et_xzstartdate) {//表单开始时间日期
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Calendar months start at 0, so 1 is added: choosing the third month
                        // gives MONTH 2 and the text shows 3. The month and day are not
                        // zero-padded.
                        month= calendar.get(Calendar.MONTH)+1;
                        et_xzstartdate.setText(calendar.get(Calendar.YEAR) + "-" + month + "-"	+ calendar.get(Calendar.DAY_OF_MONTH));
                        lastMouthTime= calendar.get(Calendar.YEAR) + "-" + month + "-"+ calendar.get(Calendar.DAY_OF_MONTH);
                    }
                },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
            if (v == et_xzenddate) {//表单结束时间日期
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        month= calendar.get(Calendar.MONTH)+1;
                        et_xzenddate.setText(calendar.get(Calendar.YEAR) + "-" + month + "-"+ calendar.get(Calendar.DAY_OF_MONTH));
                        nowTime= calendar.get(Calendar.YEAR) + "-" + month + "-"+ calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
            // Search needs text in both fields. A search that passes always starts again at page
            // 1, so its reply replaces the list.
            if (v == btn_search) {
                if (TextUtils.isEmpty(CommonClass.getEditText(et_xzstartdate))) {
                    ShowDialog.showToast(getActivity(), "请选择开始日期！");
                } else if (TextUtils.isEmpty(CommonClass.getEditText(et_xzenddate))) {
                    ShowDialog.showToast(getActivity(), "请选择结束日期！");
                } else {
                    page=1;
                    initRcdj();

                }
            }
            if(v==ll_lookmore){
                // Incremented before the request. It is stepped back when the reply is empty, fails
                // or is cancelled.
                page++;
                initRcdj();
            }
        }
    };

}
