/*
 * Shows one notice's title, time and HTML body, all taken from the intent extras that the notice
 * list puts on its detail intent.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 通知公告详情页面
 *
 */
public class TzggXqActivity extends BaseActivity {
	private TextView title, title_right;
	private RelativeLayout maintitle;
	private WebView wv_xq;
	private TextView tv_title, tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tzgg_xq);
		title = getTe(R.id.title_text);
		title_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText("通知公告详情");
		title_right.setText("");
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		initView();
		initData();
	}

	private void initView() {
		tv_title = getTe(R.id.tv_tzggxq_title);
		tv_time = getTe(R.id.tv_tzggxq_time);
		wv_xq = getWeb(R.id.wv_tzgg_xq);
		// Returning true for every link means tapped URLs are not loaded by the WebView, so the
		// page stays on the notice body.
		wv_xq.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

		});
	}

	private void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String time = intent.getStringExtra("time");
		String content = intent.getStringExtra("content");
		tv_title.setText(title);
		tv_time.setText(time);
		// The content extra is rendered as HTML text in UTF-8 rather than loaded from a URL.
		wv_xq.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}


}
