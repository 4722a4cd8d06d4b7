/*
 * Shows a detail screen with a green title bar, a fixed title and an empty right-hand label, and
 * binds the tv_wlm text view.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WlmxqActivity extends BaseActivity{

    private TextView title,title_right;
    private RelativeLayout maintitle;

    private TextView tv_wlm,tv_cp,tv_lss,tv_wd,tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlmxq);

        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        title.setText("物流码详情");
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initView();
    }

    /**
     * Only tv_wlm is looked up here; the other text views are declared but not bound in this
     * method.
     */
    private void initView(){
        tv_wlm = getTe(R.id.tv_wlm);
    }
}
