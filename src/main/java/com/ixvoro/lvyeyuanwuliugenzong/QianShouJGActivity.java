/*
 * Shows the 签收结果 (signing result) screen. onCreate loads the layout, fills the shared title bar
 * with that caption, an empty right-hand text and a green background, then calls initView.
 * initView only looks up the refreshable list; no adapter or listener is attached to it here.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hankkin.library.RefreshSwipeMenuListView;

public class QianShouJGActivity extends BaseActivity
{
    private TextView title, title_right;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuListView rslv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qian_shou_jg);
        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("签收结果");
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initView();
    }

    private void initView()
    {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_qsjg);
    }
}
