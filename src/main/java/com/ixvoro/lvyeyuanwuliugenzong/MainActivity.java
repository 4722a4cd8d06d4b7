/*
 * Runs the main screen as four bottom tabs: home, retailers, purchase registration and farmer
 * management. initView gathers the tab icons and labels into index-aligned lists, then initData
 * fills the matching highlighted and default drawable lists, creates one fragment per tab and
 * opens tab 0. A tab click goes to switchFragment, which swaps the fragment in R.id.fragment,
 * shows the header widgets for that tab and recolours every tab. Results from activities started
 * here are forwarded to the home or retailer fragment through frag_1 and frag_2.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img1,img2,img3,img4;
    private TextView menu_tv1,menu_tv2,menu_tv3,menu_tv4,title,title_right;
    private LinearLayout  ll_sy,ll_lss,ll_sz,ll_title,ll_hygl;
    private RelativeLayout maintitle,fragment;
    /**
     * The four nav lists are index-aligned, so index 0 of each belongs to home, 1 to retailers, 2
     * to purchase registration and 3 to farmer management; switchFragment relies on this pairing.
     */
    private List<ImageView> dhImgList=new ArrayList<>();
    private List<TextView> dhTextList=new ArrayList<>();
    private List<Integer> dhColorGreenList=new ArrayList<>();
    private List<Integer> dhColorList=new ArrayList<>();
    private Fragment syFrag,lssFrag,gmdjFrag,hyglFrag;
    private Button btn_addlss,btn_lssmap;
    /**
     * Index of the tab last shown; switchFragment sets it and compares it against each nav index
     * when highlighting.
     */
    private int tag=0;
    private ImageView iv_back;
    private FragmentTransaction transation;
    /**
     * frag_1 and frag_2 are the same instances as syFrag and lssFrag, typed concretely so
     * onActivityResult can forward results to them.
     */
    ShouYeFrag frag_1;
    LingShouShangFrag frag_2;
    private int MY_ACCESS_COARSE_LOCATION = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        title=getTe(R.id.title_text);
        title_right=getTe(R.id.title_you);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        maintitle=getRela(R.id.main_title);
        ll_title=getLine(R.id.ll_lss);
        btn_addlss=getBtn(R.id.btn_addLss);
        btn_lssmap=getBtn(R.id.btn_lssmap);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        title.setText("禾丰源芸保物流码跟踪");
        iv_back.setVisibility(View.GONE);
        title_right.setText("设置");

        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInt(ShiZhiActivity.class);
            }
        });
        // initView must run before initData, because initData ends with switchFragment(0), which
        // needs the views and the view lists already filled.
        initView();
        initData();
    }
    private void initView(){
        ll_sy=getLine(R.id.fram1);
        ll_lss=getLine(R.id.fram2);
        ll_sz=getLine(R.id.fram3);
        ll_hygl=getLine(R.id.fram4);
        fragment=getRela(R.id.fragment);
        img1=getImgview(R.id.img1);
        img2=getImgview(R.id.img2);
        img3=getImgview(R.id.img3);
        img4=getImgview(R.id.img4);

        menu_tv1=getTe(R.id.menu_tv1);
        menu_tv2=getTe(R.id.menu_tv2);
        menu_tv3=getTe(R.id.menu_tv3);
        menu_tv4=getTe(R.id.menu_tv4);

        dhImgList.add(img1);
        dhImgList.add(img2);
        dhImgList.add(img3);
        dhImgList.add(img4);

        dhTextList.add(menu_tv1);
        dhTextList.add(menu_tv2);
        dhTextList.add(menu_tv3);
        dhTextList.add(menu_tv4);

        // All four tab containers share this activity's onClick, which compares the clicked view
        // by identity to pick the tab index.
        ll_lss.setOnClickListener(this);
        ll_sy.setOnClickListener(this);
        ll_sz.setOnClickListener(this);
        ll_hygl.setOnClickListener(this);

    }
    private void initData(){
        //图片颜色切换
        dhColorGreenList.add(R.drawable.sy_green);
        dhColorGreenList.add(R.drawable.lss_green);
        dhColorGreenList.add(R.drawable.lyy_djxz);
        dhColorGreenList.add(R.drawable.lyy_txlxz);
        dhColorList.add(R.drawable.sy);
        dhColorList.add(R.drawable.lss);
        dhColorList.add(R.drawable.lyy_djdefault);
        dhColorList.add(R.drawable.lyy_txldefault);

        // Each tab's fragment is created once and kept in a field, so switching back to a tab
        // reuses the same instance.
        syFrag =frag_1= new ShouYeFrag();
        gmdjFrag=new RcdjFrag();
        lssFrag = frag_2= new LingShouShangFrag();
        hyglFrag=new HyGlFrag();
        switchFragment(0);

    }
    @Override
    public void onClick(View v){
        if (v ==ll_sy){
            switchFragment(0);
        }
        if (v ==ll_lss){
            switchFragment(1);
        }
        if (v ==ll_sz){
            switchFragment(2);
        }
        if (v==ll_hygl){
            switchFragment(3);
        }
        if(v==btn_addlss){
            // Request codes 1001 and 1111 match the codes routed in onActivityResult. These two
            // buttons only get this listener in switchFragment case 1, so these branches fire only
            // after the retailer tab has been shown.
            setIntFos(AddLssActivity.class,1001);
        }
        if(v==btn_lssmap){
            setIntFos(LssMapActivity.class,1111);
        }
    }

    private void switchFragment(int i) {
         // A fresh transaction is started on every switch because a committed FragmentTransaction
         // cannot be committed again.
         transation = getSupportFragmentManager().beginTransaction();
        this.tag=i;

        switch (i) {
            case 0:
                title.setText("禾丰源芸保物流码跟踪");
                title.setVisibility(View.VISIBLE);
                title_right.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
                btn_lssmap.setVisibility(View.GONE);
                btn_addlss.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                // replace removes whatever fragment the container holds and adds the chosen one.
                transation.replace(R.id.fragment, syFrag);
                break;
            case 1:
                title.setText("零售商");
                // The retailer tab hides the plain title and shows the ll_lss bar with its add and
                // map buttons instead.
                title.setVisibility(View.GONE);
                transation.replace(R.id.fragment, lssFrag);
                iv_back.setVisibility(View.GONE);
                ll_title.setVisibility(View.VISIBLE);
                btn_addlss.setVisibility(View.VISIBLE);
                btn_lssmap.setVisibility(View.VISIBLE);
                btn_lssmap.setOnClickListener(this);
                title_right.setVisibility(View.GONE);
                btn_addlss.setOnClickListener(this);
                break;
            case 2:
                title.setText("购买登记");
                title.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
                btn_lssmap.setVisibility(View.GONE);
                btn_addlss.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                title_right.setVisibility(View.GONE);
                transation.replace(R.id.fragment, gmdjFrag);

                break;
            case 3:
                title.setText("农户管理");
                title.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
                btn_lssmap.setVisibility(View.GONE);
                title_right.setVisibility(View.GONE);
                btn_addlss.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                transation.replace(R.id.fragment, hyglFrag);
                break;
        }
        // Highlights only the chosen tab: the icon at index tag gets its green drawable and green
        // text, and every other tab gets its default drawable and qian_color text. For example,
        // switchFragment(2) sets img3 to lyy_djxz and gives img1, img2 and img4 their default
        // icons.
        for(int index=0;index<dhImgList.size();index++){
            if (index==tag){
                dhImgList.get(index).setImageResource(dhColorGreenList.get(index));
                dhTextList.get(index).setTextColor(getResources().getColor(R.color.green));
            }else{
                dhImgList.get(index).setImageResource(dhColorList.get(index));
                dhTextList.get(index).setTextColor(getResources().getColor(R.color.qian_color));
            }
        }
        // Nothing appears until commit, so header changes made above show before the fragment swap
        // takes effect.
        transation.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed to show an exit dialog, and returning true stops the default
        // behaviour of finishing the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ShowDialog.showExit(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add-retailer request (1001) is passed to the retailer fragment, and 1111 with RESULT_OK
        // (LxjlActivity opened from the home tab; the map sets no result) to the home fragment.
        if(resultCode == RESULT_OK && requestCode == 1001) {
            frag_2.onActivityResult(requestCode,resultCode,data);
        } else if (resultCode == RESULT_OK && requestCode == 1111) {
            frag_1.onActivityResult(requestCode,resultCode,data);
        }
    }







}
