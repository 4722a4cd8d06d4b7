/*
 * Settings menu fragment whose rows each open a screen, start an action or show a dialog.
 * onCreateView inflates the rows, and initVariable creates the Gson instance and the loading
 * dialog. initData then sets whether the operator-management row is visible and attaches one
 * shared click listener to every row. The contact-phone row sends a request through the inner
 * GetTel task, which shows the loading dialog while it runs and, on success, offers to open the
 * dialer with the returned number. The logout row asks for confirmation and then starts the login
 * screen.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

public class SheZhiFrag extends Fragment{
    private RelativeLayout ll_sz_jhfk;
    private RelativeLayout rl_czygl;
    private RelativeLayout rl_xgmm;
    private RelativeLayout rl_gy;
    private RelativeLayout rl_fk;
    private RelativeLayout rl_zx;
    private RelativeLayout rl_dhzx;
    private RelativeLayout rel_sndh;
    private RelativeLayout rel_zjsb;
    private TextView tv_ver;
    /**
     * Holds the most recently started task so that the loading dialog's cancel listener can reach
     * it.
     */
    GetTel getTel;
    Gson gson;
    private LoadingDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.shezhifrag, container, false);
        ll_sz_jhfk = (RelativeLayout)view.findViewById(R.id.ll_sz_jhfk);
        rel_sndh=(RelativeLayout)view.findViewById(R.id.rel_sndh);
        rel_zjsb=(RelativeLayout)view.findViewById(R.id.rel_zjsb);
        rl_czygl = (RelativeLayout)view.findViewById(R.id.ll_sz_czygl);
        rl_xgmm = (RelativeLayout)view.findViewById(R.id.ll_sz_xgmm);
        rl_gy = (RelativeLayout)view.findViewById(R.id.ll_sz_gy);
        rl_fk = (RelativeLayout)view.findViewById(R.id.ll_sz_fk);
        rl_zx = (RelativeLayout)view.findViewById(R.id.ll_sz_zx);
        rl_dhzx= (RelativeLayout)view.findViewById(R.id.ll_sz_dhzx);
        tv_ver= (TextView) view.findViewById(R.id.tv_sz_gy);
        tv_ver.setText("当前版本号：v5.5");
        // initVariable must run before any click, because GetTel uses progressDialog in both
        // onPreExecute and onPostExecute.
        initVariable();
        initData();
        return view;
    }
    private void initVariable() {
        gson=new Gson();
        progressDialog=new LoadingDialog(getActivity());
    }
    private void initData() {
        String ia_manager = CommonMethod_Share.getIsManager(getActivity());
        // "1" shows the operator-management row and "0" hides it; an empty or any other value
        // leaves the visibility the layout sets.
        if (!TextUtils.isEmpty(ia_manager)) {
            if ("1".equals(ia_manager)) {
                rl_czygl.setVisibility(View.VISIBLE);
            } else if ("0".equals(ia_manager)) {
                rl_czygl.setVisibility(View.GONE);
            }
        }
        rel_sndh.setOnClickListener(onClick);
        rel_zjsb.setOnClickListener(onClick);
        ll_sz_jhfk.setOnClickListener(onClick);
        rl_czygl.setOnClickListener(onClick);
        rl_xgmm.setOnClickListener(onClick);
        rl_gy.setOnClickListener(onClick);
        rl_fk.setOnClickListener(onClick);
        rl_zx.setOnClickListener(onClick);
        rl_dhzx.setOnClickListener(onClick);

    }
    /**
     * One listener serves all rows. It compares the clicked view with each field, and since every
     * field is a different view, only the matching branch acts.
     */
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v==rel_sndh){
                BaseActivity.setInt(HytjActivity.class);
            }
            if (v==rel_zjsb){
                BaseActivity.setInt(ZjsActivity.class);
            }
            if (v == ll_sz_jhfk) {
                BaseActivity.setInt(JieHuoFanKuiActivity.class);
            }
            if (v == rl_czygl) {
                BaseActivity.setInt(CaoZuoYuanGLActivity.class);
            }
            if (v == rl_xgmm) {
                // The password screen receives the extra "flag" set to its title text and is
                // started for a result with request code 1001.
                Intent mIntent = new Intent(getActivity(),
                        XgmmActivity.class);
                mIntent.putExtra("flag", "修改密码");
                startActivityForResult(mIntent, 1001);

            }
            if (v == rl_gy) {
                BaseActivity.setInt(GyActivity.class);
            }
            if (v == rl_fk) {
                BaseActivity.setInt(FkActivity.class);
            }
            if (v==rl_dhzx){
                initGetTel();
            }
            if (v == rl_zx) {
                // The confirm button dismisses the dialog and starts the login screen; the cancel
                // button only dismisses it.
                final MyAlertDialog md=new MyAlertDialog(getActivity());
                md.setTitle("注销账号");
                md.setMessage("确定要注销该账号吗？");
                md.setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        md.dismiss();
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });
                md.setNegativeButton("取消",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.dismiss();
                    }
                });
                md.show();
            }
        }
    };
    protected void initGetTel() {
        MessageRequest message=new MessageRequest("FarmerRecords/Farmer.asmx/GetLyyTel");
        message.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));
        message.add("UserID", CommonMethod_Share.getUserId(getActivity()));

        // The field is assigned before execute because onPreExecute installs a cancel listener
        // that calls getTel.cancel(true).
        getTel=new GetTel();
        getTel.execute(message);
    }
    class GetTel extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception from the request becomes a null result, which onPostExecute
                // reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0],getActivity());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The loading dialog is closed first in every outcome. After that, null means a
                // timeout, a success of "true" means result.message is treated as the phone
                // number, and anything else is shown as a toast of result.message.
                progressDialog.dismiss();
                if(result==null){
                    ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
                }
                else if(result.success.equals("true")){
                    final MyAlertDialog md=new MyAlertDialog(getActivity());
                    md.setTitle("是否拨打电话？");
                    md.setMessage(result.message);
                    md.setPositiveButton("确定",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("tel:" + result.message);
                            // ACTION_DIAL opens the dialer with the number filled in; a call is
                            // placed only if the user presses call there.
                            Intent call = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(call);
                            md.dismiss();
                        }
                    });
                    md.setNegativeButton("取消",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                    md.show();
                }else{
                    ShowDialog.showToast(getActivity(), result.message);
                }
            } catch (Exception e) {
                // Exceptions while building or showing the dialogs, such as from a null success
                // field, are logged so that they do not end the app.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the loading dialog cancels the task; AsyncTask then calls onCancelled
                // instead of onPostExecute, so no result dialog appears.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getTel.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取联系电话...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
