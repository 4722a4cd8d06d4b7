/*
 * Settings screen: sets the title bar text, hides the title bar's right-hand label, and places a
 * new SheZhiFrag in fragment_container, which supplies all the settings rows.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

public class ShiZhiActivity extends BaseActivity{

	private TextView title;
	private TextView tv_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		title=getTe(R.id.title_text);
		tv_right=getTe(R.id.title_you);
		title.setText("设置");
		tv_right.setVisibility(View.GONE);

		initView();
		initData();


	}

	private void initData() {
		SheZhiFrag shezhiFrag = new SheZhiFrag();
		FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		// replace swaps whatever is already in the container for this new instance.
		fTransaction.replace(R.id.fragment_container, shezhiFrag);
		fTransaction.commit();

	}

	private void initView() {

	}
}
