/*
 * Hosts NmhFrag beneath a green title bar that shows the retailer name passed in the "lssName"
 * extra. The fragment does the loading and editing itself, using the same intent.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Nmh_gmxqActivity extends BaseActivity
{
	private RelativeLayout maintitle;
	private TextView title;
	private TextView tv_right;
	private TextView tv_gmdj_wdlss;
	private String lssName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nmh_gmxq);
		lssName = getIntent().getStringExtra("lssName");
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText("农民会");
		tv_right.setVisibility(View.GONE);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));

		initView();
		initData();
	}

	private void initView()
	{
		tv_gmdj_wdlss = getTe(R.id.tv_gmdj_wdlss);
		tv_gmdj_wdlss.setText(lssName);
	}

	private void initData()
	{

		// The fragment reads "id" and "lssID" from this activity's intent, so they must be
		// supplied when starting it.
		NmhFrag nmhFrag = new NmhFrag();
		FragmentManager fragmentmanager = getSupportFragmentManager();
		FragmentTransaction fragmenttransaction = fragmentmanager
				.beginTransaction();
		// Replacing rather than adding keeps a single fragment in the container each time this
		// runs.
		fragmenttransaction.replace(R.id.fragment_container, nmhFrag);
		fragmenttransaction.commit();

	}

}
