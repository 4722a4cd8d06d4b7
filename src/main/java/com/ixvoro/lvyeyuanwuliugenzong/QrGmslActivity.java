/*
 * Lets the user review and edit each attendee's purchase count and unit, then submits them.
 * onCreate reads the JSON attendee list and two IDs from the Intent and builds the title bar, then
 * calls initVariable, initView and initData in that order. Edits made in the list rows are written
 * straight into gmslList. The confirm button opens a dialog, and accepting it serialises gmslList
 * into a request. The Qrgml task sends that request off the UI thread, shows the loading dialog
 * meanwhile, and finishes with RESULT_OK only when the server reports success.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.T_FarmerBuyRecords_Meeting;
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

public class QrGmslActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener
{
    Qrgml qrGml;
    Gson gson;
    /**
     * JSON array of T_FarmerBuyRecords_Meeting taken from the "gmsl" extra; initData parses it
     * into gmslList.
     */
    private String gmslInfo = "";
    /**
     * Meeting ID from the "sndhID" extra, sent as MeetingID when confirming.
     */
    private String sndhID = "";
    /**
     * Retailer ID from the "lssID" extra, sent as RetailerID when confirming.
     */
    private String lssID = "";
    private TextView title;
    private TextView tv_right;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuListView rslv;
    private Button btn_sure;
    /**
     * Working list that row edits modify by position and that initQrGml serialises as jsonInfo;
     * initData hands it to the adapter through resetData.
     */
    private List<T_FarmerBuyRecords_Meeting> gmslList = new ArrayList<T_FarmerBuyRecords_Meeting>();
    /**
     * Empty list the adapter is constructed with; initData replaces its data with gmslList before
     * anything is shown.
     */
    private List<T_FarmerBuyRecords_Meeting> gmslList1 = new ArrayList<T_FarmerBuyRecords_Meeting>();
    private List<T_FarmerBuyRecords_Meeting> newGmslList = new ArrayList<T_FarmerBuyRecords_Meeting>();
    private AAComAdapter<T_FarmerBuyRecords_Meeting> gmslAdapter;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_gmsl);
        Intent intent = getIntent();
        gmslInfo = intent.getStringExtra("gmsl");
        sndhID = intent.getStringExtra("sndhID");
        lssID = intent.getStringExtra("lssID");
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("确认购买数量");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // The order matters. initView needs nothing from initData, but initData calls
        // gmslAdapter.resetData, so the adapter must exist first. The progress dialog made in
        // initVariable must exist before any submit.
        initVariable();
        initView();
        initData();
    }

    /**
     * 初始参数
     */
    private void initVariable()
    {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    /**
     * 初始View
     */
    private void initView()
    {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.qrgmsl_list);
        btn_sure = (Button) findViewById(R.id.btn_qrgmsl_sure);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        btn_sure.setOnClickListener(onClick);
        // Binds each row to one record. The name and phone are read-only. The count EditText and
        // the unit label write their changes back into the matching gmslList entry.
        gmslAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(this, R.layout.qrgmsl_list_item, gmslList1, false)
        {
            @Override
            public void convert(AAViewHolder holder, final T_FarmerBuyRecords_Meeting bean)
            {
                holder.setText(R.id.tv_qrgmsl_item_name, bean.RealName);
                holder.setText(R.id.tv_qrgmsl_item_phone, bean.Mobile);
                final EditText et_gml = holder.getET(R.id.et_qrgmsl_item_gml);
                et_gml.setText(String.valueOf(bean.BuyCount));
                final TextView tv_gmtype = holder.getTV(R.id.tv_qrgmsl_item_gml);
                tv_gmtype.setText(bean.ProductUnit);
                tv_gmtype.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        View popView = QrGmslActivity.this.getLayoutInflater().inflate(
                                R.layout.popwindow_gmtype_item, null);
                        // The popup is as wide as the tapped unit label and is created focusable,
                        // so it takes input until it is dismissed.
                        final PopupWindow popupWindow = new PopupWindow(popView, view.getWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT,true);

                        TextView he = (TextView) popView.findViewById(R.id.tv_pop_he);
                        TextView jian = (TextView) popView.findViewById(R.id.tv_pop_jian);
                        TextView bao = (TextView) popView.findViewById(R.id.tv_pop_bao);
                        TextView ping = (TextView) popView.findViewById(R.id.tv_pop_ping);
                        // Shared by all four unit options. It closes the popup, then copies the
                        // tapped option's text to the label and to the record's ProductUnit. Any
                        // exception from the list lookup is only printed.
                        View.OnClickListener itemClick = new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                popupWindow.dismiss();
                                if (view instanceof TextView)
                                {
                                    String strType = ((TextView) view).getText().toString();
                                    try
                                    {
                                        tv_gmtype.setText(strType);
                                        gmslList.get(holder.getPosition()).ProductUnit = strType;
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        he.setOnClickListener(itemClick);
                        jian.setOnClickListener(itemClick);
                        bao.setOnClickListener(itemClick);
                        ping.setOnClickListener(itemClick);
                        popupWindow.setTouchable(true);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                        {
                            @Override
                            public void onDismiss()
                            {
                            }
                        });
                        // 设置动画
                        popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
                        // On Android, a PopupWindow needs a background drawable for taps outside
                        // it to dismiss it.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        int[] location = new int[2];
                        tv_gmtype.getLocationOnScreen(location);
                        // The popup opens directly below the unit label.
                        popupWindow.showAsDropDown(tv_gmtype);
                    }
                });
                // 添加数据改监听
                et_gml.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                        // Keeps the record's count in step with the field. For example, typing
                        // "12" sets BuyCount to 12. Clearing the field sets both BuyCount and
                        // ConvertBagCount to 0.
                        if (!TextUtils.isEmpty(CommonClass.getEditText(et_gml)))
                        {
                            // The field takes at most eight digits (its layout's maxLength, as in the
                            // attendee form), so Integer.valueOf always gets an int.
                            int gmlshu = Integer.valueOf(CommonClass.getEditText(et_gml));
                            gmslList.get(holder.getPosition()).BuyCount = gmlshu;
                        }
                        else
                        {
                            gmslList.get(holder.getPosition()).ConvertBagCount = 0;
                            gmslList.get(holder.getPosition()).BuyCount = 0;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                    }
                });
            }
        };
        rslv.setAdapter(gmslAdapter);
    }

    /**
     * 初始数据
     */
    private void initData()
    {
        gmslList.clear();
        // Replaces any earlier contents with the parsed list, then rebinds the adapter to it.
        gmslList.addAll(GsonUtil.GsonToList(gmslInfo, T_FarmerBuyRecords_Meeting.class));
        gmslAdapter.resetData(gmslList);
    }

    View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == btn_sure)
            {
                // Warns that confirming blocks further changes to attendee information. The button
                // labelled 取消 only closes the dialog, and the one labelled 确定 runs initQrGml
                // before closing it.
                final MyAlertDialog md = new MyAlertDialog(QrGmslActivity.this);
                md.setTitle("提示");
                md.setMessage("确认后无法新增和修改参会人员信息");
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
                        initQrGml();
                        md.dismiss();
                    }
                });
                md.show();
            }
        }
    };

    /**
     * 确认购买数量
     */
    private void initQrGml()
    {
        // Builds the confirm call with account and user IDs from CommonMethod_Share and the
        // meeting and retailer IDs from the Intent. The whole edited gmslList is sent as a JSON
        // string under jsonInfo.
        MessageRequest m = new MessageRequest("FarmerRecords/Farmer.asmx/ConfirmFarmerBigMeetingBuyCount");
        m.add("AppType", "WD");
        m.add("AccountID", CommonMethod_Share.getAccountId(QrGmslActivity.this));
        m.add("UserID", CommonMethod_Share.getUserId(QrGmslActivity.this));
        m.add("MeetingID", sndhID);
        m.add("RetailerID", lssID);
        m.add("jsonInfo", GsonUtil.GsonString(gmslList));
        // The new task is stored in qrGml before execute, because the progress dialog's cancel
        // listener in onPreExecute cancels whatever task that field holds.
        qrGml = new Qrgml();
        qrGml.execute(m);
    }

    /**
     * 上啦加载刷新
     */
    @Override
    public void onRefresh()
    {
        // Pull-to-refresh reloads nothing; it only ends the list's refresh animation.
        rslv.complete();
    }

    @Override
    public void onLoadMore()
    {
        // Loading more is likewise a no-op apart from ending the footer animation.
        rslv.complete();
    }

    /**
     * Sends one MessageRequest on a background thread. The outcome is shown on the UI thread: a
     * timeout alert, a finish with RESULT_OK, or the server's message as a toast.
     */
    class Qrgml extends AsyncTask<MessageRequest, Integer, MessageResponse>
    {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params)
        {
            MessageResponse m = null;
            try
            {
                // Any exception is swallowed here, so a network or parse failure reaches
                // onPostExecute as null and is reported as a timeout.
                m = MyHttpReq.GetReturnMsg(params[0], QrGmslActivity.this);
            }
            catch (Exception e)
            {
            }
            return m;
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
                    ShowDialog.showAlert(QrGmslActivity.this, "访问超时，请重试！");
                }
                else if (result.success.equals("true"))
                {
                    // The result code is set before leaving, so the calling screen can tell that
                    // the counts were confirmed.
                    setResult(Activity.RESULT_OK);
                    goback(null);
                }
                else
                {
                    ShowDialog.showToast(QrGmslActivity.this, result.message);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // If the user cancels the loading dialog, the request is cancelled with
                // interruption. AsyncTask then skips onPostExecute, so no result or alert appears.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        qrGml.cancel(true);
                    }
                });
                progressDialog.setMsg("正在确认购买量...");
                progressDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
