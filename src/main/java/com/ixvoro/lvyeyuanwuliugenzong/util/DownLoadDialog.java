/*
 * Shows a download progress dialog whose percentage label slides along the bar. The back key
 * closes the dialog and cancels the HTTP request registered under http_key. Widths are measured
 * once after the first layout in onCreate and then used by setProValue, so progress updates must
 * come after show.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.ixvoro.lvyeyuanwuliugenzong.R;

public class DownLoadDialog extends Dialog {

	/**
	 * This key is passed to HttpRequest.cancel when the back key closes the dialog.
	 */
	private String http_key;
	private String initstr;
	TextView tv_down;

	Activity activity;

	ImageView iv_pro;
	ProgressBar progressbar;
	TextView tv_text;
	float mWidth;
	int tWidth;

	public DownLoadDialog(Activity context,String s,String http_key) {
		super(context);
		this.activity =  context;

		this.initstr = s;
		this.http_key = http_key;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			dismiss();
			HttpRequest.cancel(http_key);//取消请求
			 return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void show() {
		super.show();
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		window.setBackgroundDrawableResource(R.color.touming);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the dialog do not close it, which leaves the back key as the way to
		// close it and cancel the request.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawableResource(
				R.drawable.loc_background);
		setContentView(R.layout.download_dialog);
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_text = (TextView) findViewById(R.id.tv_text);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		// With a max of 100, setProValue expects a percent from 0 to 100.
		progressbar.setMax(100);
		tv_down.setText(initstr);

		// 布局完成后记录进度条每1%的宽度
		ViewTreeObserver observer1 = progressbar.getViewTreeObserver();
		observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed after its first call, so each width is measured once.
				// Until then mWidth and tWidth are 0 and the label stays at the left.
				progressbar.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// A 350 px bar gives 3.5 px per percent, so at 100% the label ends at 350 px.
				mWidth = progressbar.getWidth() / 100f;
			}
		});

		// 布局完成后记录百分比文字的宽度
		ViewTreeObserver observer2 = tv_text.getViewTreeObserver();

		observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tv_text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				tWidth = tv_text.getWidth();
			}
		});

	}

	public void setProValue(int pro) {
		progressbar.setProgress(pro);
		String text = pro + "%";
		tv_text.setText(text);

		// The label's right edge goes to mWidth times pro; at 3.5 px per percent, 40% gives 140
		// px.
		setText(tv_text, (int) (mWidth * pro), tv_text.getTop());
	}

	public void setTv(String text) {
		tv_down.setText(text);
	}

	/**
	 * 让百分比文字跟随进度移动
	 */
	private void setText(TextView v, int left, int top) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		// Subtracting the label width makes its right edge meet the end of the progress: with
		// tWidth 60 and left 140, the left margin is 80.
		layoutParams.setMargins(left - tWidth, top, left,
				top + layoutParams.height);
		v.setLayoutParams(layoutParams);
	}
	

}
