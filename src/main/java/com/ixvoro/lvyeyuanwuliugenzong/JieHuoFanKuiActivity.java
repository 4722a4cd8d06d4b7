/*
 * Shows a paged list of items awaiting receipt and lets the user confirm or report each one.
 * initGetFkList builds a GetNoReceiveList request for the current page and runs it on an FkList
 * task. That result either replaces the adapter data on page 1 or is appended to it, and the
 * shared page counter is stepped back when a load fails or comes back empty. Each row's confirm
 * button posts ReceiveWLXX through a ZcInfo task, which reloads from page 1 on success; the
 * exception button opens YiChangFanKuiActivity, and a RESULT_OK from it also reloads page 1. Both
 * task types share one loading dialog whose cancel listener is reattached before each run.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Sub;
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
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyListView;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class JieHuoFanKuiActivity  extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
    /**
     * Empty-state view: it is shown in place of the list when page 1 returns no items, and tapping
     * it reloads page 1.
     */
    private View jhfk_wnr;
    /**
     * tv_zc and tv_yc are overwritten by every row bind, so after binding they refer to the last
     * row bound; the click listeners do not read them.
     */
    private TextView title,title_right,tv_zc,tv_yc;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuListView rslv;
    private AAComAdapter<LX_Info_Main> fkwlmAdapter;
    private AAComAdapter<LX_Info_Sub> fkwlmSubAdapter;
    /**
     * 1-based page number sent with every list request; page 1 replaces the adapter data and
     * higher pages append to it.
     */
    private int page=1;
    private ZdyListView zlv_wlm;
    private List<LX_Info_Main> fkwlmList1 = new ArrayList<LX_Info_Main>();
    private List<LX_Info_Sub> fkwlmSubList1 = new ArrayList<LX_Info_Sub>();
    /**
     * One dialog is shared by FkList and ZcInfo, and each task dismisses it at the start of
     * onPostExecute.
     */
    private LoadingDialog progressDialog;
    Gson gson;
    /**
     * fkList and zcInfo hold the most recently started task of each kind, which is what the
     * dialog's cancel listeners cancel.
     */
    FkList fkList;
    ZcInfo zcInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qian_shou);
        title=getTe(R.id.title_text);
        title_right=getTe(R.id.title_you);
        maintitle=getRela(R.id.main_title);
        title.setText("接货反馈");
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initVariable();
        initView();
    }



    private void initVariable(){
        gson=new Gson();
        progressDialog=new LoadingDialog(this);
    }

    private void initView() {
        rslv= (RefreshSwipeMenuListView) findViewById(R.id.rslv_jhfk);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        jhfk_wnr=getVi(R.id.view_jhfk_wnr);
        jhfk_wnr.setOnClickListener(onClick);

        // Row adapter for the main list. Its backing list fkwlmList1 starts empty, and FkList
        // fills it through resetData and addData.
        fkwlmAdapter=new AAComAdapter<LX_Info_Main>(this, R.layout.jhfk_list_item, fkwlmList1, false) {
            @Override
            public void convert(final AAViewHolder holder, final LX_Info_Main lx_info_main) {
                holder.setText(R.id.tv_jhfk_list_item_wd, lx_info_main.LX_Target);
                holder.setText(R.id.tv_jhfk_list_item_fhck, lx_info_main.LX_ScanUser);
                holder.setText(R.id.tv_jhfk_list_item_time, lx_info_main.LX_ScanTime);
                // The count is wrapped in colored HTML by CommonClass.getColorHtmlText and
                // rendered with Html.fromHtml, so only the number takes the red color.
                String str2 = "共计 ( " + CommonClass.getColorHtmlText(JieHuoFanKuiActivity.this,R.color.red_color, String.valueOf(lx_info_main.LX_Number)) + " ) 件";
                holder.getTV(R.id.tv_jhfk_list_item_js).setText(Html.fromHtml(str2));

                tv_zc=holder.getTV(R.id.tv_jhfk_list_item_zc);
                tv_yc=holder.getTV(R.id.tv_jhfk_list_item_yc);
                // Listeners are replaced on every bind and close over the final lx_info_main
                // parameter, so a click acts on the item its row currently shows, even after views
                // are recycled and rebound.
                tv_zc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirms receipt of this item by its LX_No for the stored account, user
                        // and site; the reply is handled in ZcInfo.onPostExecute.
                        MessageRequest msg=new MessageRequest("WLGZ/WLGZ.asmx/ReceiveWLXX");
                        msg.add("AccountID", CommonMethod_Share.getAccountId(JieHuoFanKuiActivity.this));
                        msg.add("UserID",CommonMethod_Share.getUserId(JieHuoFanKuiActivity.this));
                        msg.add("LX_No",lx_info_main.LX_No);
                        msg.add("WangDianID",CommonMethod_Share.getWangDianId(JieHuoFanKuiActivity.this));
                        msg.add("AppType","WD");
                        zcInfo=new ZcInfo();
                        zcInfo.execute(msg);
                    }
                });
                tv_yc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(JieHuoFanKuiActivity.this, YiChangFanKuiActivity.class);
                        intent.putExtra("LX_No", lx_info_main.LX_No);
                        intent.putExtra("WangDianName",lx_info_main.LX_Target);
                        // Request code 1001 is matched in onActivityResult, where a RESULT_OK
                        // reloads the list from page 1.
                        startActivityForResult(intent, 1001);
                    }
                });

                zlv_wlm=holder.getzdyLV(R.id.lv_jhfk_item_wlm);
                // Returning true consumes every touch on the nested list, so it never handles taps
                // or scrolling itself.
                zlv_wlm.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // A new sub-adapter is created on each bind, so rows never share one. It is built
                // over the shared, empty fkwlmSubList1 and then given this item's lstSubInfo
                // through resetData. The delete icon of the reused item layout is hidden.
                fkwlmSubAdapter=new AAComAdapter<LX_Info_Sub>(JieHuoFanKuiActivity.this,R.layout.lxjl_list_wlm_item,fkwlmSubList1,false) {
                    @Override
                    public void convert(AAViewHolder holder, LX_Info_Sub lx_info_sub) {
                        holder.setText(R.id.tv_lxjl_list_item_wlm,lx_info_sub.WLM);
                        holder.getImage(R.id.iv_lxjl_list_item_delete).setVisibility(View.GONE);
                    }

                };
                fkwlmSubAdapter.resetData(lx_info_main.lstSubInfo);
                zlv_wlm.setAdapter(fkwlmSubAdapter);
            }
        };
        rslv.setAdapter(fkwlmAdapter);
        // Reset to page 1 before the first load so the response replaces rows rather than
        // appending them.
        page=1;
        initGetFkList();
    }

    private void initGetFkList(){
        MessageRequest msg=new MessageRequest("WLGZ/WLGZ.asmx/GetNoReceiveList");
        // Five items per page. page is read at call time, so every caller sets it before calling.
        msg.add("limit", String.valueOf(5));
        msg.add("page",String.valueOf(page));
        msg.add("WangDianID",CommonMethod_Share.getWangDianId(JieHuoFanKuiActivity.this));
        msg.add("AccountID",CommonMethod_Share.getAccountId(JieHuoFanKuiActivity.this));
        msg.add("AppType","WD");
        msg.add("UserId",CommonMethod_Share.getUserId(JieHuoFanKuiActivity.this));
        // A new task is made for each request because an AsyncTask instance can run only once;
        // storing it lets the dialog's cancel listener reach it.
        fkList=new FkList();
        fkList.execute(msg);
    }

    View.OnClickListener onClick =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the empty-state view is wired to this listener; tapping it retries from page 1.
            if(view==jhfk_wnr){
                page=1;
                initGetFkList();
            }
        }
    };


    @Override
    public void onRefresh() {
        page=1;
        initGetFkList();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If that page comes back empty, or the request
        // fails or is cancelled, it is stepped back, so the next load-more asks for the same page
        // again.
        page+=1;
        fkwlmAdapter.notifyDataSetChanged();
        initGetFkList();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 1001 triggers the reload; other results leave the list as
        // it is.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            page = 1;
            initGetFkList();
            ShowDialog.showToast(JieHuoFanKuiActivity.this,"刷新成功！");
        }
    }

    class FkList extends AsyncTask<MessageRequest,Integer,MessageResponse>{
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try{
                // Any exception becomes null, which onPostExecute reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0],JieHuoFanKuiActivity.this);
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling through the dialog ends the list's pending state and undoes the page
            // advance made by onLoadMore. The counter is never taken below 1.
            rslv.complete();
            if(page>1){
                page-=1;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse messageResponse) {
            super.onPostExecute(messageResponse);
            try{
                progressDialog.dismiss();
                if(messageResponse==null){
                    rslv.complete();
                    if(page>1){
                        page-=1;
                    }
                    ShowDialog.showAlert(JieHuoFanKuiActivity.this,"访问超时，请重试！");
                }else{
                    // success is compared as the string "true"; any other value goes to the else
                    // branch, which shows the server's message as a toast.
                    if(messageResponse.success.equals("true")){
                        rslv.complete();
                        rslv.setVisibility(View.VISIBLE);
                        jhfk_wnr.setVisibility(View.GONE);
                        if(page==1){
                            // Page 1 replaces all rows, so a refresh drops the items loaded from
                            // later pages.
                            fkwlmAdapter.resetData(GsonUtil.GsonToList(messageResponse.message,LX_Info_Main.class));
                            // An empty first page swaps the list for the clickable empty-state
                            // view.
                            if(GsonUtil.GsonToList(messageResponse.message,LX_Info_Main.class).size()==0){
                                rslv.setVisibility(View.GONE);
                                jhfk_wnr.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            fkwlmAdapter.addData(GsonUtil.GsonToList(messageResponse.message,LX_Info_Main.class));

                            // Worked example: with two pages loaded, load-more sets page to 3. An
                            // empty reply appends nothing and sets it back to 2, and the rows from
                            // pages 1 and 2 stay in place.
                            if(GsonUtil.GsonToList(messageResponse.message,LX_Info_Main.class).size()==0){
                                if(page>1){
                                    page-=1;
                                }
                                rslv.setVisibility(View.VISIBLE);
                                ShowDialog.showToast(JieHuoFanKuiActivity.this,"没有更多内容了！");
                            }
                        }


                    }else{
                        rslv.complete();
                        if(page>1){
                            page-=1;
                        }
                        ShowDialog.showToast(JieHuoFanKuiActivity.this,messageResponse.message);
                    }
                }
            }catch (Exception e){
                // Any exception while handling the reply, including a failed parse, is only
                // logged. The dialog has already been dismissed, and the list keeps whatever state
                // it reached.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // The cancel listener is reattached on every run because ZcInfo installs its own
                // listener on the same dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        fkList.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts one receipt confirmation. It changes page and the list only through the reload it
     * starts on success.
     */
    class ZcInfo extends AsyncTask<MessageRequest,Integer,MessageResponse>{
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try{
                return MyHttpReq.GetReturnMsg(params[0],JieHuoFanKuiActivity.this);
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Unlike FkList, cancelling leaves page and the list unchanged, since this task never
            // advances the page.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse messageResponse) {
            super.onPostExecute(messageResponse);
            try{
                // The dialog is dismissed before a success reload; FkList.onPreExecute then shows
                // it again with its own message.
                progressDialog.dismiss();
                if(messageResponse==null){
                    ShowDialog.showAlert(JieHuoFanKuiActivity.this,"访问超时，请重试！");
                }else{
                    if(messageResponse.success.equals("true")){
                        // RESULT_OK tells the activity that started this one that a confirmation
                        // went through.
                        setResult(RESULT_OK);
                        ShowDialog.showToast(JieHuoFanKuiActivity.this,"提交成功");
                        page = 1;
                        initGetFkList();
                    }else{
                        // On failure the server's message is not shown, only a fixed retry toast.
                        ShowDialog.showToast(JieHuoFanKuiActivity.this,"提交失败，请重试！");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Reattached here so that cancelling during a submission cancels this task and not
                // a list load.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        zcInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("提交中...");
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
