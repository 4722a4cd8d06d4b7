/*
 * Collects logistics codes for a return or exchange to the factory, keeps them in a local LitePal
 * table per user, checks them with the server, and submits them. The scan button starts the
 * capture screen with request 101. When it returns OK, setCheckCode reloads this user's stored
 * rows, sends their codes to CheckWLM_FC, and rebuilds the list from the server's A, C and B
 * groups. The counters lstSub_A/B/C are shared state: the check sets them, deletes change them,
 * and setCodenumText shows them. Save posts SaveLXInfo_FC, then clears the table and reloads.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Check_WLM_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Check_WLM_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FC_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.db.FcthhBean;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 返厂退换货
 */
public class FcthhActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_save;
    private Button         btn_add;
    private ListView       listview;
    private AAComAdapter<FcthhBean> adapter;
    /**
     * Per-class counts taken from the sizes of the server's groups in the last check. A single
     * delete lowers one of them and delete-all sets them to zero; they are never recounted from
     * the adapter's rows.
     */
    private int            lstSub_A,lstSub_B,lstSub_C;
    private TextView       tv_codenum;
    private TextView       tv_delall;

    private EditText       et_time;
    private EditText       edi_bz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcthh);

        TextView tv_title  = getTe(R.id.title_text);
        TextView tv_history = getTe(R.id.title_you);
        tv_title.setText("返厂退换货");
        tv_history.setText("历史");
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myActivity,Fcthh_lsActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView() {
        et_time = (EditText)findViewById(R.id.et_time);
        btn_add = (Button)findViewById(R.id.btn_add);
        edi_bz = (EditText)findViewById(R.id.edi_bz);
        tv_codenum = (TextView)findViewById(R.id.tv_codenum);
        tv_delall = (TextView)findViewById(R.id.tv_delall);
        listview = (ListView)findViewById(R.id.listview);
        btn_save = (Button)findViewById(R.id.btn_save);

        btn_add.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        tv_delall.setOnClickListener(this);

        // Each row shows the code, its class and any server info. A row whose IsCanSubmit is "0"
        // is drawn red, and such a row also blocks saving in onClick.
        adapter = new AAComAdapter<FcthhBean>(myActivity,R.layout.activity_fcthh_item) {
            @Override
            public void convert(final AAViewHolder holder, FcthhBean bean) {
                String wlmInfo;
                // The newline is added only when there is info, so a row without info stays on one
                // line.
                if(TextUtils.isEmpty(bean.getInfo())){
                    wlmInfo = "";
                }else {
                    wlmInfo = "\n"+bean.getInfo();
                }
                holder.setText(R.id.tv_code,String.format("物流码:%1$s (%2$s类)%3$s",bean.getCode(),bean.getWLMType(),wlmInfo));
                if("0".equals(bean.getIsCanSubmit())){
                    holder.getTV(R.id.tv_code).setTextColor(Color.RED);
                }else {
                    holder.getTV(R.id.tv_code).setTextColor(getResources().getColor(R.color.qian_color));
                }
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the icon is tapped, not when the row is bound.
                        showDelDialog(holder.getPosition());
                    }
                });
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row opens the same delete dialog as its delete icon.
                showDelDialog(position);
            }
        });

        // Default scan time, sent later as LX_ScanTime unless the user edits it.
        et_time.setText(CommonClass.getTime());

        setCheckCode();
    }

    /**
     * 删除对话框
     */
    private void showDelDialog(final int index) {
        // The item is fetched before the dialog opens, so the confirm handler works on the row
        // that was at this index when the dialog was shown.
        final FcthhBean fcthhBean = adapter.getItem(index);
        final MyAlertDialog md = new MyAlertDialog(myActivity);
        md.setTitle("删除物流码");
        md.setMessage("确定要删除"+fcthhBean.getCode()+"吗？");
        md.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
                // Only the counter for the row's class goes down; a type other than A, B or C
                // leaves all three counters unchanged.
                if("A".equals(fcthhBean.getWLMType())){
                    lstSub_A -- ;
                }else if("B".equals(fcthhBean.getWLMType())){
                    lstSub_B -- ;
                }else if("C".equals(fcthhBean.getWLMType())){
                    lstSub_C -- ;
                }
                // The row is also deleted from the local table, otherwise the next setCheckCode
                // would load it again.
                fcthhBean.delete();
                adapter.removeData(index);
                setCodenumText();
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


    @Override
    public void onClick(View v) {
        if(v == tv_delall){
            final MyAlertDialog md = new MyAlertDialog(myActivity);
            md.setTitle("删除提示");
            md.setMessage("确定删除全部物流码吗？");
            md.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    // Removes only the rows stored under the current user's id; rows of other
                    // users in the table stay.
                    LitePal.deleteAll(FcthhBean.class,"UserName=?",CommonMethod_Share.getUserId(myActivity));
                    adapter.clearData();
                    lstSub_A = 0;
                    lstSub_B = 0;
                    lstSub_C = 0;
                    setCodenumText();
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
        if(v == btn_add){
            Intent intent = new Intent();
            intent.setClass(this, MipcaActivityCapture.class);
            intent.putExtra("type", "返厂退换货");
            // Request code 101 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 101);
        }
        if(v == btn_save){
            if(adapter.getCount() == 0){
                ShowDialog.showToast(myActivity,"请添加物流码");
                return;
            }
            // One row marked "0" is enough to block the whole submission.
            for(int i=0;i<adapter.getCount();i++){
                if("0".equals(adapter.getItem(i).getIsCanSubmit())){
                    ShowDialog.showToast(myActivity,"列表中存在无需处理的正常物流码，请删除后重新提交!");
                    return;
                }
            }
            setSaveInfo();
        }
    }

    /** 保存信息 */
    private void setSaveInfo() {
        FC_Info_Main main = new FC_Info_Main();
        main.LX_ScanTime = getViewText(et_time);
        main.Remark = getViewText(edi_bz);

        // Only the code of each row is sent; class and info are not included in FC_Info_Sub here.
        for (int i=0;i<adapter.getCount();i++){
            FC_Info_Sub sub = new FC_Info_Sub();
            sub.WLM = adapter.getItem(i).getCode();
            main.lstSubInfo.add(sub);
        }
        MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/SaveLXInfo_FC");
        messageRequest.add("AccountID",CommonMethod_Share.getAccountId(myActivity));
        messageRequest.add("AppType","WD");
        messageRequest.add("UserID",CommonMethod_Share.getUserId(myActivity));
        messageRequest.add("WangDianID",CommonMethod_Share.getWangDianId(myActivity));
        String json = GsonUtil.GsonString(main);
        messageRequest.add("jsonInfo",json);
        new MyAsyncTask(myActivity,true){
            @Override
            protected void onSuccess(String result) {
                // Marks the result OK for the screen that started this one, but the activity stays
                // open for the next batch.
                setResult(RESULT_OK);
                ShowDialog.showToast(FcthhActivity.this,"提交成功");
                // With the table emptied, the setCheckCode below finds no rows, sends no request,
                // and only shows zero counts.
                LitePal.deleteAll(FcthhBean.class,"UserName=?",CommonMethod_Share.getUserId(myActivity));
                et_time.setText(CommonClass.getTime());
                edi_bz.setText("");
                adapter.clearData();
                setCheckCode();
            }
            @Override
            protected void onError() {

            }
        }.execute(messageRequest);
    }

    private void setCheckCode() {
        // The counters are zeroed first, so an empty table shows 0 for every class; after a failed
        // check the list keeps its old rows but the class counts stay at 0.
        lstSub_A = 0;
        lstSub_B = 0;
        lstSub_C = 0;
        // Rows are loaded oldest first by Time, and their codes go to the server in that order.
        final List<FcthhBean> lBeans = LitePal.where("UserName=?",CommonMethod_Share.getUserId(this)).order("Time asc").find(FcthhBean.class);
        if(lBeans == null || lBeans.size() == 0){
            setCodenumText();
            return;
        }
        List<String> codes = new ArrayList<>();
        for (int i=0;i<lBeans.size();i++){
            codes.add(lBeans.get(i).getCode());
        }
        MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/CheckWLM_FC");
        messageRequest.add("AccountID",CommonMethod_Share.getAccountId(myActivity));
        messageRequest.add("AppType","WD");
        messageRequest.add("UserID",CommonMethod_Share.getUserId(myActivity));
        messageRequest.add("WangDianID",CommonMethod_Share.getWangDianId(myActivity));
        String json = GsonUtil.GsonString(codes);
        messageRequest.add("jsonInfo",json);
        new MyAsyncTask(myActivity,true){
            @Override
            protected void onSuccess(String result) {
                FC_Check_WLM_Main checkWLM = GsonUtil.GsonToBean(result, FC_Check_WLM_Main.class);
                // Example: stored X, Y, Z; the server returns A=[Y], C=[X] and B empty. The
                // counters become 1, 0, 1, the list shows Y then X, and Z is hidden from the list
                // but stays in the table.
                lstSub_A = checkWLM.lstSub_A.size();
                lstSub_B = checkWLM.lstSub_B.size();
                lstSub_C = checkWLM.lstSub_C.size();
                // The order A, then C, then B sets the display order, not the order in which codes
                // were scanned.
                List<FC_Check_WLM_Sub> checkList = new ArrayList<>();
                checkList.addAll(checkWLM.lstSub_A);
                checkList.addAll(checkWLM.lstSub_C);
                checkList.addAll(checkWLM.lstSub_B);

                List<FcthhBean> beansC = new ArrayList<>();
                // Each server entry is matched against every stored row, so stored rows with the
                // same code are all added, and a stored code the server does not return is left
                // out.
                for(FC_Check_WLM_Sub sub : checkList){
                    for(FcthhBean bean : lBeans){
                        if(bean.getCode().equals(sub.WLM)){
                            bean.setCode(sub.WLM);
                            bean.setWLMType(sub.WLMType);
                            bean.setInfo(sub.Info);
                            bean.setIsCanSubmit(sub.IsCanSubmit);
                            beansC.add(bean);
                        }
                    }
                }
                // Replaces the whole list, so rows shown earlier and missing from this answer
                // disappear.
                adapter.resetData(beansC);
                setCodenumText();
            }
            @Override
            protected void onError() {
                setCodenumText();
            }
        }.execute(messageRequest);
    }

    private void setCodenumText() {
        // The total is colored through an HTML span and the <br> splits the text into two lines,
        // which is why Html.fromHtml is needed below.
        String countText = String.format("已录入 (%1$s)件<br>A类:%2$d件　B类:%3$d件　C类:%4$d件",CommonClass.getColorHtmlText(this,R.color.red_color,String.valueOf(adapter.getCount())),lstSub_A,lstSub_B,lstSub_C);
        tv_codenum.setText(Html.fromHtml(countText));
        // Delete-all is offered only while the list has rows.
        if(adapter.getCount() == 0){
            tv_delall.setVisibility(View.GONE);
        }else {
            tv_delall.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled scan leaves the list and counters as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                setCheckCode();
            }
        }
    }

}
