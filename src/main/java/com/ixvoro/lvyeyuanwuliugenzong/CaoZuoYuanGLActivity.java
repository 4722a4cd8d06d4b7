/*
 * Shows the current outlet's operators in a pull-to-refresh list and lets the user add, edit or
 * delete them. Every load runs initData, whose CaoZyList task appends the parsed rows to wdczyList
 * and resets the adapter with them. Most reload paths clear both lists and set page to 1 first,
 * because the parse step appends. Edit opens BianJiRenYuanActivity with request code 2001, and
 * onActivityResult reloads when code 1001 or 2001 returns RESULT_OK. A successful DeleteCzy also
 * reloads. Both tasks share one loading dialog, whose cancel listener each onPreExecute rebinds to
 * its own task.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.WangDianOperator;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 操作员管理界面
 */
public class CaoZuoYuanGLActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener{

    private RelativeLayout maintitle;
    private TextView title,title_right;
    private RefreshSwipeMenuListView rslv;
    private Gson gson;
    /**
     * Collects the rows parsed from the latest list response. CaoZyList appends to it, so it must
     * be cleared before each full reload or rows would repeat.
     */
    private List<WangDianOperator> wdczyList = new ArrayList<WangDianOperator>();
    /**
     * Backing list handed to the adapter when it is built. It is cleared together with wdczyList
     * on every full reload.
     */
    private List<WangDianOperator> wdczyList1 = new ArrayList<WangDianOperator>();
    private AAComAdapter<WangDianOperator> wdczyAdapter;
    /**
     * Reset to 1 before each full reload. The list task replaces the adapter's data when page
     * equals 1.
     */
    private int page = 1;
    private View wnr;
    /**
     * One loading dialog shared by both tasks. Each onPreExecute points its cancel listener at its
     * own task, so cancelling the dialog stops whichever task started last.
     */
    private LoadingDialog progressDialog;
    private String isManager = "";
    private ImageView iv_delete,iv_xiugai;
    private String operatorID;
    /**
     * Gates DeleteCzy's progress dialog and success toast. The delete confirm button sets it to
     * true before each request.
     */
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cao_zuo_yuan_gl);

        title= getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        title.setText("操作员管理");
        title_right.setText("新增");
        title_right.setOnClickListener(onClick);

        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initVariable();
        initView();
    }

    //初始化相关变量
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    //初始化控件
    private void initView() {
        wnr = getVi(R.id.inc_wnr);//无内容
        rslv = (RefreshSwipeMenuListView)findViewById(R.id.lv_czygl);
        wnr.setOnClickListener(onClick);

        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);

        // Rows come from wdczyList1. Each row shows name, mobile and duty, and wires its own edit
        // and delete icons to that row's operator.
        wdczyAdapter = new AAComAdapter<WangDianOperator>(this,R.layout.czygl_list_item,wdczyList1,false) {
            @Override
            public void convert(AAViewHolder holder, final WangDianOperator t) {
                holder.setText(R.id.tv_czygl_name,t.Name);
                holder.setText(R.id.tv_czygl_phone,t.Mobile);
                holder.setText(R.id.tv_czygl_zwname,t.Duty);

                //修改人员信息
                iv_xiugai = holder.getImage(R.id.iv_czygl_xg);
                iv_delete = holder.getImage(R.id.iv_czygl_delete);
                // If IsManager is null or empty, the row is no manager's and shows the delete icon.
                if(!TextUtils.isEmpty(t.IsManager)){
                    // Only the exact value 1 hides the delete icon. Any other non-empty value,
                    // such as 0, leaves it visible.
                    if(t.IsManager.equals("1")){
                        iv_delete.setVisibility(View.GONE);
                    }else{
                        iv_delete.setVisibility(View.VISIBLE);
                    }
                }else{
                    iv_delete.setVisibility(View.VISIBLE);
                }
                // iv_xiugai and iv_delete are fields overwritten for every row. The listeners
                // capture the row's operator t, though, so each click acts on the operator it was
                // bound with.
                iv_xiugai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the operator's ID, name, duty, mobile and password to the edit
                        // screen. Request code 2001 is matched in onActivityResult, which reloads
                        // the list on RESULT_OK.
                        Intent intent = new Intent(CaoZuoYuanGLActivity.this, BianJiRenYuanActivity.class);
                        operatorID = t.ID;
                        intent.putExtra("operatorId",t.ID);
                        intent.putExtra("name",t.Name);
                        intent.putExtra("zw",t.Duty);
                        intent.putExtra("phone",t.Mobile);
                        intent.putExtra("password",t.Password);
                        startActivityForResult(intent,2001 );
                    }
                });
                //删除人员
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete runs only after the user confirms. The negative button just
                        // closes the dialog.
                        final MyAlertDialog md = new MyAlertDialog(CaoZuoYuanGLActivity.this);
                        md.setTitle("删除操作员");
                        md.setMessage("确定要删除该操作员吗？");
                        md.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                // Setting flag makes DeleteCzy show its progress dialog and
                                // success toast.
                                flag = true;
                                initDelete(t.ID);
                            }
                        });

                        md.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                            }
                        });
                        md.show();
                    }
                });
            }
        };

        rslv.setAdapter(wdczyAdapter);

        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The first load starts from empty lists at page 1, the same state that every later full
        // reload restores.
        wdczyList1.clear();
        wdczyList.clear();
        page = 1;
        initData();
    }
    //访问网络获取数据
    private void initData() {
        // Asks for all operators of the stored account and outlet with user type WD. The parse
        // step expects the reply's message to be a JSON array of operators.
        MessageRequest messageReq = new MessageRequest("WLGZ/WLGZ.asmx/GetOperatorList");
        messageReq.add("AccountID", CommonMethod_Share.getAccountId(this));
        messageReq.add("WangDianID", CommonMethod_Share.getWangDianId(this));
        messageReq.add("UserType", "WD");
        messageReq.add("UserId", CommonMethod_Share.getUserId(this));
        // The task is kept in caoZylist so the dialog's cancel listener can cancel it. The field
        // is assigned before execute, which runs onPreExecute, where that listener is set.
        caoZylist = new CaoZyList();
        caoZylist.execute(messageReq);
    }
    //删除操作员
    private void initDelete(String operatorId) {
        // Sends the selected operator's ID with the stored account, user and outlet IDs. The
        // reply's success field decides the outcome.
        MessageRequest messageReq = new MessageRequest("WLGZ/WLGZ.asmx/DeleteOpreator");
        messageReq.add("AccountID", CommonMethod_Share.getAccountId(this));
        messageReq.add("UserID",CommonMethod_Share.getUserId(this));
        messageReq.add("AppType","WD");
        messageReq.add("WangDianID", CommonMethod_Share.getWangDianId(this));
        messageReq.add("OperatorID",operatorId);
        deleteCzy = new DeleteCzy();
        deleteCzy.execute(messageReq);
    }
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add screen is opened with request code 1001, which onActivityResult handles with
            // a full reload.
            if(v == title_right){//添加操作员
                BaseActivity.setIntFos(AddRenYuanActivity.class,1001);
            }
            // Tapping the empty-state view re-sends the list request as is, without clearing the
            // lists or resetting page.
            if(v == wnr){//重新获取数据，请求网络

                initData();
            }
        }
    };

    @Override
    public void onRefresh() {
        //下拉刷新
        page = 1;
        wdczyList1.clear();
        wdczyList.clear();
        initData();
    }

    /**
     * The request has no page value and returns the whole list, so loading more reloads from
     * page 1 like a refresh; appending it would show every operator twice.
     */
    @Override
    public void onLoadMore() {
        //加载更多
        page = 1;
        wdczyList.clear();
        wdczyList1.clear();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; any other result leaves the current list on screen. Both codes,
        // 1001 for add and 2001 for edit, run the same full reload.
        if(resultCode == RESULT_OK){
            if(requestCode == 1001){
                wdczyList.clear();
                wdczyList1.clear();
                page = 1;
                initData();//网络请求
            }
            if(requestCode == 2001){
                wdczyList.clear();
                wdczyList1.clear();
                page = 1;
                initData();//网络请求
            }
        }
    }
    DeleteCzy deleteCzy;
    /**
     * Deletes one operator on a background thread. On success it triggers a full list reload, so
     * the removed row disappears.
     */
    class DeleteCzy extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse mes = null;
            try
            {
                // Any exception from the request becomes null, which onPostExecute reports as a
                // timeout alert.
                mes = MyHttpReq.GetReturnMsg(params[0], CaoZuoYuanGLActivity.this);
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
                // The dialog is dismissed first so that it closes on every outcome, including
                // failure and an exception caught below.
                progressDialog.dismiss();
                if(mes == null){
                    ShowDialog.showAlert(CaoZuoYuanGLActivity.this, "访问超时，请重试！");
                }else{
                    // The reply counts as success only when success is the string true; otherwise
                    // its message is shown as a toast. The reload after success runs CaoZyList,
                    // which shows its own loading dialog.
                    if(mes.success.equals("true")) {
                        if(flag){
                            ShowDialog.showToast(CaoZuoYuanGLActivity.this, "删除成功！");
                        }
                        wdczyList.clear();
                        wdczyList1.clear();
                        page = 1;
                        initData();
                    }else{
                        ShowDialog.showToast(CaoZuoYuanGLActivity.this, mes.message);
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
                // Cancelling the shared dialog cancels the task held in deleteCzy, which
                // initDelete assigns before execute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        deleteCzy.cancel(true);
                    }
                });
                if(flag){
                    progressDialog.setMsg("正在删除...");
                    progressDialog.show();
                }

            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    CaoZyList caoZylist;
    /**
     * Fetches the operator list in the background and turns the JSON array in the reply into rows
     * for the adapter.
     */
    class CaoZyList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse mes = null;
            try
            {
                mes = MyHttpReq.GetReturnMsg(params[0], CaoZuoYuanGLActivity.this);
            }catch(Exception ex){
                mes = null;
            }
            return mes;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stops the list's refresh or load-more indicator so it does not keep spinning after a
            // cancel.
            rslv.complete();
        }

        @Override
        protected void onPostExecute(MessageResponse mes) {
            super.onPostExecute(mes);
            try{
                progressDialog.dismiss();
                // complete runs before any parsing, so the indicator stops even on a null or
                // failed reply.
                rslv.complete();
                if(mes == null){
                    ShowDialog.showAlert(CaoZuoYuanGLActivity.this, "访问超时，请重试！");
                }else{
                    if(mes.success.equals("true")) {
                        WangDianOperator wdOp=new WangDianOperator();
                        // Each array element is turned back into text and parsed by Gson into a
                        // WangDianOperator. Malformed JSON throws into the catch below and leaves
                        // the shown list unchanged.
                        JSONArray jsary = new JSONArray(mes.message);
                        for(int i=0;i<jsary.length();i++){
                            wdOp=gson.fromJson(jsary.get(i).toString(), WangDianOperator.class);
                            wdczyList.add(wdOp);
                        }
                        // The list is shown by default. If the reply was an empty array such as
                        // [], the list is hidden again and the empty-state view wnr appears
                        // instead.
                        rslv.setVisibility(View.VISIBLE);
                        wnr.setVisibility(View.GONE);
                        if(page==1){
                            // With page 1, the adapter's data is replaced by all the rows just
                            // parsed.
                            wdczyAdapter.resetData(wdczyList);
                            if(wdczyList.size()==0){
                                rslv.setVisibility(View.GONE);
                                wnr.setVisibility(View.VISIBLE);
                            }
                        }else{
                            rslv.Selection(wdczyList1);
                            wdczyAdapter.addData(wdczyList);
                            if(wdczyList.size()==0 && page>1){
                                page--;
                            }
                        }
                        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            }
                        });
                    }else{
                        ShowDialog.showToast(CaoZuoYuanGLActivity.this, mes.message);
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
                // Rebinding the shared dialog's cancel listener here means cancelling the dialog
                // during loading cancels this task.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        caoZylist.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
