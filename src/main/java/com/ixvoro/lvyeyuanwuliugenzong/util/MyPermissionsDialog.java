/*
 * Shows a bottom-anchored dialog that cannot be dismissed with the back key or an outside tap,
 * listing permission name/description pairs. The caller fills the rows with setList, picks the
 * mode with setIsOne and registers a callback with setshowAlertDialog. These must be set before
 * the first show(), because onCreate reads them when it builds the views. Every button click first
 * dismisses the dialog and then either runs the callback, kills the process, or opens the app's
 * system settings page.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * 自定义的权限请求对话框
 *
 */
public class MyPermissionsDialog extends Dialog {

    private Context context;

    private LinearLayout lin_qxlb,lin_szqx;
    private TextView tv_szts;

    private Button btn_xyb,btn_esc,btn_szqx;

    private showAlertDialog sAlertDialog;
    /**
     * Insertion order is kept, so rows appear in the order setList received them. Each key is
     * shown as the name and each value as the description.
     */
    private LinkedHashMap<String, String> list = new LinkedHashMap<String,String>();

    //事件监听
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs before the checks below, so every button closes the dialog, including the one
            // that then opens settings.
            dismiss();
            if(v==btn_xyb){
                if(sAlertDialog!=null){
                    sAlertDialog.onPositive();
                }
            }
            if(v==btn_esc){
                //退出APP
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            if(v==btn_szqx){
                //打开应用权限设置
                startAppSettings();
            }
        }
    };
    //弹出框回调
    public interface showAlertDialog {
        void onPositive();
    }

    //打开应用设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI tells the details screen which app to open, here this app's own
        // package.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * When true, only the continue button is visible. When false, the settings hint and the row
     * with the exit and settings buttons are shown instead.
     */
    private boolean IsOne=false;

    public MyPermissionsDialog(Context context) {// 动态设置自己的样式
        super(context, R.style.bottom_dialog);
        this.context = context;
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        // Window attributes are set after super.show(), which creates the dialog and sets its
        // content on the first call.
        super.show();

        // 宽度铺满，高度自适应，显示在底部
        Window window = getWindow();
        android.view.WindowManager.LayoutParams params = window
                .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps are ignored, so only the three buttons can close the
        // dialog.
        this.setCancelable(false);// 设置不可取消

        getWindow().setBackgroundDrawableResource(R.drawable.toolset_loading_background);
        setContentView(R.layout.toolest_mypermissionsdialog);// 设置布局。

        lin_qxlb = (LinearLayout) findViewById(R.id.lin_qxlb);
        tv_szts=(TextView) findViewById(R.id.tv_szts);

        btn_xyb=(Button) findViewById(R.id.btn_xyb);
        lin_szqx=(LinearLayout)findViewById(R.id.lin_szqx);
        btn_esc=(Button) findViewById(R.id.btn_esc);
        btn_szqx=(Button) findViewById(R.id.btn_szqx);

        //设置按钮点击监听
        btn_xyb.setOnClickListener(onClick);
        btn_esc.setOnClickListener(onClick);
        btn_szqx.setOnClickListener(onClick);

        // For example, setIsOne(true) hides lin_szqx and tv_szts and shows btn_xyb, while false
        // does the reverse.
        if(IsOne){
            lin_szqx.setVisibility(View.GONE);
            tv_szts.setVisibility(View.GONE);
            btn_xyb.setVisibility(View.VISIBLE);
        }else{
            lin_szqx.setVisibility(View.VISIBLE);
            tv_szts.setVisibility(View.VISIBLE);
            btn_xyb.setVisibility(View.GONE);
        }

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//创建inflater

        // Clears earlier rows so entries are not added twice if the list is built again.
        lin_qxlb.removeAllViews();
        for (Map.Entry<String, String> entry : list.entrySet()) {
            View view = mInflater.inflate(R.layout.toolest_mypermissionsdialog_item, null);

            TextView tv_qxmc=(TextView) view.findViewById(R.id.tv_qxmc);
            TextView tv_qxsm=(TextView) view.findViewById(R.id.tv_qxsm);

            tv_qxmc.setText(entry.getKey());
            tv_qxsm.setText(entry.getValue());

            lin_qxlb.addView(view);
        }

    }

    /**
     * Only the continue button calls this callback; if it is null, that button just closes the
     * dialog.
     */
    public void setshowAlertDialog(showAlertDialog sAlertDialog) {
        this.sAlertDialog = sAlertDialog;
    }

    public void setIsOne(boolean isOne) {
        IsOne = isOne;
    }

    public void setList(LinkedHashMap<String, String> perlist) {
        // Clearing first makes this replace the earlier contents rather than merge with them.
        // Passing null makes putAll throw a NullPointerException.
        list.clear();
        list.putAll(perlist);
    }

    /**
     * 初始化控件
     */
    private void initListView() {

    }


    /**
     * 需要显示的消息实体
     *
     */
    public class PermissionsBeen {
        public String name = "";
        public String text = "";
    }
}
