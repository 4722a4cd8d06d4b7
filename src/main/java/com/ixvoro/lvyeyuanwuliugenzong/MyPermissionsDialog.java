/*
 * Shows a bottom-anchored dialog that cannot be cancelled and lists permission names with their
 * descriptions. Callers set the rows with setList and the mode with setIsOne before show, because
 * onCreate reads both when it builds the rows and picks the buttons. IsOne true shows only the
 * next button; false shows the settings hint and the settings and exit buttons. Every button
 * dismisses the dialog first, and then next runs the registered showAlertDialog callback, exit
 * ends the process, and settings opens this app's system details screen.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyPermissionsDialog extends Dialog {
	private Context context;
	/**
	 * LinkedHashMap keeps insertion order, so rows appear in the order the caller added the
	 * entries; the key becomes the row heading and the value its description.
	 */
	private LinkedHashMap<String,String> list=new LinkedHashMap<>();
	private TextView tv_szts;
	private LinearLayout lin_qxlb,lin_szqx;
	private Button btn_xyb,btn_esc,btn_szqx;
	private boolean IsOne=false;
	public MyPermissionsDialog(Context context) {
		super(context, R.style.bottom_dialog);
		this.context=context;
	}

	@Override
	public void show() {
		// super.show() runs first so the window exists and onCreate has run before the size and
		// gravity are applied.
		super.show();
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 设置显示位置
		params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度为屏幕宽度
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM); // 设置对话框置于底部

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside taps cannot close the dialog, so the user must leave through
		// one of its buttons.
		this.setCancelable(false);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
		setContentView(R.layout.toolest_mypermissionsdialog); 
		lin_qxlb=(LinearLayout) findViewById(R.id.lin_qxlb);
        tv_szts=(TextView) findViewById(R.id.tv_szts) ;
        btn_xyb=(Button) findViewById(R.id.btn_xyb);
        lin_szqx=(LinearLayout) findViewById(R.id.lin_szqx);
        btn_esc=(Button)findViewById(R.id.btn_esc);
        btn_szqx=(Button)findViewById(R.id.btn_szqx);
        btn_xyb.setOnClickListener(onClick);
        btn_esc.setOnClickListener(onClick);
        btn_szqx.setOnClickListener(onClick);
        if(IsOne){
            lin_szqx.setVisibility(View.GONE);
            tv_szts.setVisibility(View.GONE);
            btn_xyb.setVisibility(View.VISIBLE);
        }else{
            lin_szqx.setVisibility(View.VISIBLE);
            tv_szts.setVisibility(View.VISIBLE);
            btn_xyb.setVisibility(View.GONE);
        }

        LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old rows are removed before one row is inflated per map entry, so a rebuild does not
		// duplicate rows.
		lin_qxlb.removeAllViews();
		for (Iterator<Map.Entry<String, String>> it = list.entrySet().iterator(); it.hasNext(); ) {
			View view = inflate.inflate(R.layout.toolest_mypermissionsdialog_item, null);
			TextView headTV = (TextView) view.findViewById(R.id.tv_qxmc);
			TextView contentTV = (TextView) view.findViewById(R.id.tv_qxsm);
			Map.Entry<String, String> item = it.next();
			headTV.setText(item.getKey());
            contentTV.setText(item.getValue());
			lin_qxlb.addView(view);
		}






	}
    public void setshowAlertDialog(showAlertDialog showAlertDialog) {
        this.sAlertDialog = showAlertDialog;
    }

    View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
            // The next button calls the callback only if setshowAlertDialog has registered one;
            // otherwise it just dismisses.
            if(v==btn_xyb&&sAlertDialog!=null){
                sAlertDialog.onPositive();
            }
            if(v==btn_esc){
                // Exit kills this app's process and then calls System.exit.
                android.os.Process.killProcess(android.os.Process.myPid());    //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                System.exit(0);
            }
            if(v==btn_szqx){
                startAppSettings();
            }
		}
	};

    /**
     * 应用信息界面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI names this app so the system opens its own details page, where the
        // user can grant permissions.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }


    private showAlertDialog sAlertDialog;
    public interface showAlertDialog {
        void onPositive();
    }
    private void initListView() {

    }

	public class PermissionsBeen{
		public String name="";
		public String text="";
	}

	public void setIsOne(boolean isOne) {
		IsOne = isOne;
	}

	public void setList(LinkedHashMap<String,String> value) {
		// The caller's entries are copied into this dialog's own map after clearing it, so earlier
		// entries do not remain.
		this.list.clear();
		this.list.putAll(value);
	}
}
