/*
 * Hosts three tabs, RcdjFrag, NmhFrag and LookDjjlFrag, in one container, under a header that
 * shows the selected retailer's name. The retailer id, name and shop, plus wdID, come from the
 * starting intent. The id is also written to shared storage under "LSS_ID" before any fragment is
 * created. switchFragment is the single path for tab changes. It recolors the three tab labels so
 * the active one is white on green and the others are qian_color on white, then replaces whatever
 * sits in the container with the chosen fragment in a new transaction.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;

/**
 * 购买登记
 */
public class GmdjActivity extends BaseActivity {

    private RelativeLayout fragment_container, maintitle;
    private RcdjFrag rcdjFrag;
    private NmhFrag nmhFrag;
    private LookDjjlFrag lookdjjlFrag;
    private Fragment[] fragment;
    private TextView tv_rcdj, tv_nmh, tv_lookdjjl, tv_wdlss, title, tv_right;
    /**
     * The "" defaults are overwritten in onCreate by getStringExtra, which returns null for any
     * extra the caller did not supply.
     */
    private String wdID = "", lssID = "", lssName = "", lssDp = "";
    private int currentTabIndex = 0;
    /**
     * Holds the index last passed to switchFragment.
     */
    private int tag = 0;
    private FragmentTransaction transation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmdj);
        Intent intent = getIntent();
        wdID = intent.getStringExtra("wdID");
        lssDp = intent.getStringExtra("xzlssDp");
        lssID = intent.getStringExtra("xzLssId");
        lssName = intent.getStringExtra("xzLss");
        // Storing the retailer id here, before initData creates the fragments, makes it available
        // from shared storage as soon as any tab is shown.
        CommonMethod_Share.setToShare(GmdjActivity.this, "LSS_ID", lssID);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("购买登记");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initView();
        initData();
    }

    private void initView() {
        fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
        tv_rcdj = (TextView) findViewById(R.id.tv_gmdj_rcdj);
        tv_nmh = (TextView) findViewById(R.id.tv_gmdj_nmh);
        tv_lookdjjl = (TextView) findViewById(R.id.tv_gmdj_lookdjjl);
        tv_wdlss = (TextView) findViewById(R.id.tv_gmdj_wdlss);
        tv_wdlss.getPaint().setFakeBoldText(true);
        tv_wdlss.setText(lssName);
        // These starting colors match what switchFragment(0) sets, so the first tab looks selected
        // from the first frame.
        tv_rcdj.setTextColor(getResources().getColor(R.color.white));
        tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
        tv_nmh.setTextColor(getResources().getColor(R.color.qian_color));
        tv_nmh.setBackgroundColor(getResources().getColor(R.color.white));
        tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
        tv_lookdjjl.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void initData() {
        rcdjFrag = new RcdjFrag();
        nmhFrag = new NmhFrag();
        lookdjjlFrag = new LookDjjlFrag();
        // Each fragment is created once and reused. replace swaps these same instances in and out,
        // so a tab revisited later gets its earlier fragment object back with a recreated view.
        fragment = new Fragment[]{rcdjFrag, nmhFrag, lookdjjlFrag};
        // Selecting tab 0 before the listeners are attached makes RcdjFrag the initial content.
        switchFragment(0);
        tv_rcdj.setOnClickListener(onClick);
        tv_nmh.setOnClickListener(onClick);
        tv_lookdjjl.setOnClickListener(onClick);


    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A view matches at most one of these checks, so each tap switches exactly once.
            if (view == tv_rcdj) {
                switchFragment(0);
            }
            if (view == tv_nmh) {
                switchFragment(1);
            }
            if (view == tv_lookdjjl) {
                switchFragment(2);
            }
        }
    };

    private void switchFragment(int tag) {
        // A FragmentTransaction can be committed only once, so every switch begins a new one.
        transation = getSupportFragmentManager().beginTransaction();
        // The parameter shadows the field, so this.tag is needed to record the selection.
        this.tag = tag;
        // An index outside 0 to 2 matches no case. It leaves the colors unchanged and commits an
        // empty transaction, so the current fragment stays.
        switch (tag) {
            case 0:
                tv_rcdj.setTextColor(getResources().getColor(R.color.white));
                tv_rcdj.setBackgroundColor(getResources().getColor(R.color.green));
                tv_nmh.setTextColor(getResources().getColor(R.color.qian_color));
                tv_nmh.setBackgroundColor(getResources().getColor(R.color.white));
                tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
                tv_lookdjjl.setBackgroundColor(getResources().getColor(R.color.white));
                transation.replace(R.id.fragment_container, rcdjFrag);
                break;
            case 1:
                tv_rcdj.setTextColor(getResources().getColor(R.color.qian_color));
                tv_rcdj.setBackgroundColor(getResources().getColor(R.color.white));
                tv_nmh.setTextColor(getResources().getColor(R.color.white));
                tv_nmh.setBackgroundColor(getResources().getColor(R.color.green));
                tv_lookdjjl.setTextColor(getResources().getColor(R.color.qian_color));
                tv_lookdjjl.setBackgroundColor(getResources().getColor(R.color.white));
                transation.replace(R.id.fragment_container, nmhFrag);
                break;
            case 2:
                tv_rcdj.setTextColor(getResources().getColor(R.color.qian_color));
                tv_rcdj.setBackgroundColor(getResources().getColor(R.color.white));
                tv_nmh.setTextColor(getResources().getColor(R.color.qian_color));
                tv_nmh.setBackgroundColor(getResources().getColor(R.color.white));
                tv_lookdjjl.setTextColor(getResources().getColor(R.color.white));
                tv_lookdjjl.setBackgroundColor(getResources().getColor(R.color.green));
                transation.replace(R.id.fragment_container, lookdjjlFrag);
                break;
        }
        // commit only schedules the replacement; the swap runs later on the main thread.
        transation.commit();
    }

}
