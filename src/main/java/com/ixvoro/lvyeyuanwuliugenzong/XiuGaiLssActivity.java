/*
 * Edits an existing retailer record. initView fills the form from the launching intent's extras,
 * and the click handlers keep one string field per checkbox plus photo state in three maps keyed
 * by ImageView. initSave checks the form, builds a JSON body and posts it through the XiuGaiLss
 * task. Photos go from openPhoto through onActivityResult: the shop photo is kept as Base64, while
 * licence and ID photos are first uploaded and read by the server in initPhoto. The address comes
 * back from LocationDemo under request code 1111 and the responsible staff member from
 * FzywyActivity. initSave reads the checkbox string fields, not the boxes, so those fields must
 * follow every checkbox change.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.FuZeUser;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CameraCore;
import com.ixvoro.lvyeyuanwuliugenzong.util.ChoicePhotoDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.FileUtils;
import com.ixvoro.lvyeyuanwuliugenzong.util.GlideUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyEditText;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("all")
public class XiuGaiLssActivity extends BaseActivity{

    public static final int TAKEPHOTO = 1;
    public static final int XUANZEPHOTO = 9;//点击相册选择照片
    private TextView title;
    private TextView title_right;
    private RelativeLayout maintitle;
    private EditText et_dh,et_xglss_bydh;
    private EditText et_dp, et_fgmj, et_name, et_xe,et_qt,et_saleprice,et_birthday;
    private ZdyEditText zet_wz;
    private ScrollView sv_all;
    private Button btn_ck, btn_xglss_yyzz, btn_xglss_sfz;
    /**
     * Each checkbox has a same-named String field below that holds its resource string while
     * checked and "" while unchecked; initSave builds the product and crop lists from those
     * fields.
     */
    private CheckBox cb_dd, cb_gs, cb_hs, cb_qt, cb_td, cb_ds, cb_sc, cb_sd, cb_xm, cb_ym, cb_yls,
            cb_bml, cb_BR, cb_bj, cb_ccj, cb_zyj,cb_ylm,cb_ylb,cb_ktl;
    private TextView tv_lastUpdateTime,tv_saletype;
    private String flag;
    private String location;
    private String lssID;//零售商ID
    private String xiugaiName;
    private String xiugaiDp;
    private String xiugaiPhone,byxiugaiPhone;
    private String xiugaiLocation,xiugaiZycp,xiugaiMainZw,xiugaiFgmj,xiugaiXe;
    private String newZycp;
    private String phone;
    private String name;
    private String dp;
    private String fgmj,salePrice;
    private String xe;
    private String updateTime;
    private LoadingDialog progressDialog;
    private String newMainZW;//格式化后的主要作物
    /**
     * Kept as a field so that the loading dialog's cancel listener can reach the running save
     * task.
     */
    XiuGaiLss xiugaiLss;
    Gson gson;
    /**
     * An empty string means the matching checkbox is unchecked. initSave concatenates these fields
     * without null checks, so none of them may be null, or the text "null" would end up in the
     * request.
     */
    private String xm = "";
    private String sd = "";
    private String ym = "";
    private String hs = "";
    private String dd = "";
    private String sc = "";
    private String gs = "";
    private String qt = "";
    private String td = "";
    private String ds = "";
    private String yls = "";
    private String bml = "";
    private String BR = "";
    private String bj = "";
    private String ccj = "";
    private String zyj = "";
    private String ylm = "";
    private String ylb = "";
    private String ktl = "";
    private String birthday = "";

    /**
     * Filled by splitting the comma-separated crop and product extras; read only in initView to
     * preset the checkboxes.
     */
    private List<String> mainZwList = new ArrayList<>();
    private List<String> zycpList = new ArrayList<>();
    /**
     * Used as the request code for every permission request made in initPermission.
     */
    private int MY_ACCESS_COARSE_LOCATION = 0;//权限
    /**
     * xzLocationDu is the coordinate pair sent as Location. It starts from the intent extra and is
     * replaced only by a map result that carries both latitude and longitude.
     */
    private String xzLatitude,xzLongitude,xzLocationDu;
    /**
     * Sale unit label. initView sets the bagged label when the extra is empty, and the popup in
     * initGmType switches between the two labels.
     */
    private String ProductUnit="";

    /**
     * Maps each photo ImageView to the button that previews it. The button's tag holds the photo's
     * local path or URL, or null when there is no photo.
     */
    private Map<ImageView, Button> view_map = new HashMap<>();
    private Map<ImageView, Integer> code_map = new HashMap<>();//记录图片对应的request_code
    /**
     * Starts as "" for each image. Deleting a photo removes its key, so initSave then puts null,
     * and JSONObject drops a key whose value is null; an untouched photo is sent as "".
     */
    private Map<ImageView, String> view_photo = new HashMap<>();//记录图片对应的base64或上传后的ID

    private ImageView iv_dpzp, iv_xglss_yyzz, iv_xglss_sfzzp;
    private EditText mEtFzywy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiu_gai_lss);
        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);

        title.setText("修改零售商");
        title_right.setText("完成");
        title_right.setOnClickListener(onClick);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // Permissions are requested before the form is filled, and the form does not wait for the
        // user's answer.
        initPermission();
        // initVariable runs first so that the Gson instance and the loading dialog exist before
        // any handler can start a save.
        initVariable();
        initView();
    }

    /**
     * Permissions asked for by initPermission, in this order.
     */
    List<String> qxList = new ArrayList<>();
    /**
     * Shared with the birthday picker. It starts at the current date and afterwards holds the last
     * date picked, so the picker reopens there.
     */
    Calendar c = Calendar.getInstance();
    private void initPermission() {
        qxList.add(Manifest.permission.READ_PHONE_STATE);
        qxList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        qxList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        for (int i = 0; i < qxList.size(); i++) {
            // Only the first permission not yet granted is requested, and then the loop stops, so
            // a single call asks for at most one permission.
            if (ContextCompat.checkSelfPermission(myActivity, qxList.get(i)) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(myActivity, new String[]{qxList.get(i)}, MY_ACCESS_COARSE_LOCATION);
                break;
            }
        }
    }
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Binds the views, wires the shared listeners and copies the intent extras into the form. The
     * three photo maps are filled here and must hold the same three ImageViews, because the
     * handlers look each one up in the other maps.
     */
    private void initView() {
        mEtFzywy = (EditText) findViewById(R.id.et_fzywy);
        iv_dpzp = (ImageView) findViewById(R.id.iv_xglss_dpzp);
        iv_xglss_yyzz = (ImageView) findViewById(R.id.iv_xglss_yyzz);
        iv_xglss_sfzzp = (ImageView) findViewById(R.id.iv_xglss_sfzzp);

        btn_ck = (Button) findViewById(R.id.btn_xglss_ck);
        btn_xglss_yyzz = (Button) findViewById(R.id.btn_xglss_yyzz);
        btn_xglss_sfz = (Button) findViewById(R.id.btn_xglss_sfz);
        iv_xglss_yyzz.setOnClickListener(onClick);
        iv_xglss_sfzzp.setOnClickListener(onClick);
        btn_xglss_yyzz.setOnClickListener(onClick);
        btn_xglss_sfz.setOnClickListener(onClick);
        mEtFzywy.setOnClickListener(onClick);
        iv_dpzp.setOnLongClickListener(onLongClickListener);
        iv_xglss_yyzz.setOnLongClickListener(onLongClickListener);
        iv_xglss_sfzzp.setOnLongClickListener(onLongClickListener);
        // The same three images are keys in all three maps; onActivityResult and the long-press
        // handler rely on that.
        view_map.put(iv_dpzp, btn_ck);
        view_map.put(iv_xglss_yyzz, btn_xglss_yyzz);
        view_map.put(iv_xglss_sfzzp, btn_xglss_sfz);
        // Request codes for the gallery and camera results. onActivityResult finds the image by
        // matching these codes, so they must stay distinct from each other and from 1111.
        code_map.put(iv_dpzp, 101);
        code_map.put(iv_xglss_yyzz, 102);
        code_map.put(iv_xglss_sfzzp, 103);
        view_photo.put(iv_dpzp, "");
        view_photo.put(iv_xglss_yyzz, "");
        view_photo.put(iv_xglss_sfzzp, "");

        sv_all = getScr(R.id.sv_all);
        et_dh =getEt(R.id.et_xglss_dh);
        et_xglss_bydh =getEt(R.id.et_xglss_bydh);
        et_dp = getEt(R.id.et_xglss_dp);
        et_fgmj = getEt(R.id.et_xglss_fgmj);
        et_name = getEt(R.id.et_xglss_name);
        et_xe = getEt(R.id.et_xglss_xe);
        et_saleprice = (EditText) findViewById(R.id.et_xglss_saleprice);
        tv_saletype = (TextView) findViewById(R.id.tv_xglss_type);
        et_birthday = getEt(R.id.et_xglss_birthday);

        zet_wz =(ZdyEditText) findViewById(R.id.et_xglss_wz);
        cb_dd = getBox(R.id.cb_xglss_dd);
        cb_gs = getBox(R.id.cb_xglss_gs);
        cb_hs = getBox(R.id.cb_xglss_hs);
        cb_qt = getBox(R.id.cb_xglss_qt);
        cb_td = getBox(R.id.cb_xglss_td);
        cb_ds = getBox(R.id.cb_xglss_ds);
        cb_sc = getBox(R.id.cb_xglss_sc);
        cb_sd = getBox(R.id.cb_xglss_sd);
        cb_xm = getBox(R.id.cb_xglss_xm);
        cb_ym = getBox(R.id.cb_xglss_ym);
        cb_yls = getBox(R.id.cb_xglss_yls);
        cb_bml = getBox(R.id.cb_xglss_bml);
        cb_BR = getBox(R.id.cb_xglss_br);
        cb_bj = getBox(R.id.cb_xglss_bj);
        cb_ccj = getBox(R.id.cb_xglss_ccj);
        cb_zyj = getBox(R.id.cb_xglss_zyj);
        cb_ylm = getBox(R.id.cb_xglss_ylm);
        cb_ylb = getBox(R.id.cb_xglss_ylb);
        cb_ktl = getBox(R.id.cb_xglss_ktl);
        et_qt = getEt(R.id.et_xglss_qt);
        tv_lastUpdateTime =getTe(R.id.tv_xglss_scgxsj);
        // Keeps the scroll position at the top once the form is shown.
        sv_all.smoothScrollTo(0, 0);
        // TYPE_NULL keeps the soft keyboard away, so the address is set only through the map
        // screen and the birthday only through the date picker.
        zet_wz.setInputType(InputType.TYPE_NULL);
        et_birthday.setInputType(InputType.TYPE_NULL);
        et_birthday.setOnClickListener(onClick);
        iv_dpzp.setOnClickListener(onClick);
        tv_saletype.setOnClickListener(onClick);
        zet_wz.setOnClickListener(onClick);
        btn_ck.setOnClickListener(onClick);
        cb_dd.setOnClickListener(onClick);
        cb_gs.setOnClickListener(onClick);
        cb_hs.setOnClickListener(onClick);
        cb_qt.setOnClickListener(onClick);
        cb_sc.setOnClickListener(onClick);
        cb_sd.setOnClickListener(onClick);
        cb_xm.setOnClickListener(onClick);
        cb_ym.setOnClickListener(onClick);
        cb_yls.setOnClickListener(onClick);
        cb_bml.setOnClickListener(onClick);
        cb_BR.setOnClickListener(onClick);
        cb_bj.setOnClickListener(onClick);
        cb_ccj.setOnClickListener(onClick);
        cb_zyj.setOnClickListener(onClick);
        cb_td.setOnClickListener(onClick);
        cb_ds.setOnClickListener(onClick);
        cb_ylm.setOnClickListener(onClick);
        cb_ylb.setOnClickListener(onClick);
        cb_ktl.setOnClickListener(onClick);

        Intent intent = getIntent();
        String managerName = intent.getStringExtra("MyManagerName");
        String managerId = intent.getStringExtra("MyManagerID");
        mEtFzywy.setText(managerName);
        // The manager's ID is kept in the view tag. initSave sends it as MyManagerID, or "0" when
        // the tag is null.
        mEtFzywy.setTag(managerId);

        lssID =intent.getStringExtra("ID");
        xiugaiName = intent.getStringExtra("name");
        xiugaiPhone = intent.getStringExtra("phone");
        byxiugaiPhone = intent.getStringExtra("byphone");
        xiugaiDp = intent.getStringExtra("dp");

        String dpPhoto = intent.getStringExtra("photo");
        String yyzzPhoto = intent.getStringExtra("YYZZPhoto");
        String sfzPhoto = intent.getStringExtra("SFZPhoto");
        // An empty extra becomes a null tag, so later code needs only a null test; a non-null tag
        // means a photo exists.
        btn_ck.setTag(TextUtils.isEmpty(dpPhoto)? null:dpPhoto);
        btn_xglss_yyzz.setTag(TextUtils.isEmpty(yyzzPhoto)? null:yyzzPhoto);
        btn_xglss_sfz.setTag(TextUtils.isEmpty(sfzPhoto)? null:sfzPhoto);

        xiugaiLocation = intent.getStringExtra("location");
        xzLocationDu = intent.getStringExtra("latAndLonLocation");//获取地图定位的经纬度信息
        updateTime = intent.getStringExtra("lastUpdateTime");
        xiugaiZycp = intent.getStringExtra("zycp");
        xiugaiFgmj = intent.getStringExtra("fgmj");
        xiugaiXe = intent.getStringExtra("xe");
        xiugaiMainZw = intent.getStringExtra("mainZw");
        birthday = intent.getStringExtra("birthday");

        ProductUnit = intent.getStringExtra("saletype");
        salePrice =intent.getStringExtra("saleprice");

        if (TextUtils.isEmpty(ProductUnit)){
            ProductUnit = "袋装";
        }

        // A button whose tag holds a photo is made visible, and its image is loaded from the tag,
        // which here is the server value passed in the intent.
        for (Map.Entry<ImageView,Button> entry : view_map.entrySet()){
            if (entry.getValue().getTag() != null){
                entry.getValue().setVisibility(View.VISIBLE);
                GlideUtil.getInstance(myActivity).withNo((String) entry.getValue().getTag(),entry.getKey());
            }
        }

        // The extras are comma-separated lists; for example "a,b" gives two entries. Empty pieces
        // are skipped by the isEmpty checks below.
        if (!TextUtils.isEmpty(xiugaiMainZw)){
            String[] split = xiugaiMainZw.split(",");
            for (int i = 0; i < split.length; i++) {
                mainZwList.add(split[i]);
            }
        }
        if (!TextUtils.isEmpty(xiugaiZycp)) {
            String[] split = xiugaiZycp.split(",");
            for (int i = 0; i < split.length; i++) {
                zycpList.add(split[i]);
            }
        }

        // Each known product name checks its box and sets its field, so a later save keeps it.
        // Names that match no checkbox are not kept and are therefore left out of the next save.
        for (int i = 0; i < zycpList.size(); i++) {
            if(!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("芸乐收")){
                cb_yls.setChecked(true);
                yls = getResources().getString(R.string.yls);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("芸乐美")) {
                cb_ylm.setChecked(true);
                ylm = getResources().getString(R.string.ylm);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("芸乐宝")){
                cb_ylb.setChecked(true);
                ylb = getResources().getString(R.string.ylb);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("凯天力")){
                cb_ktl.setChecked(true);
                ktl = getResources().getString(R.string.ktl);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("保美乐")){
                cb_bml.setChecked(true);
                bml = getResources().getString(R.string.bml);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("BR")){
                cb_BR.setChecked(true);
                BR = getResources().getString(R.string.BR);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("宝剑")){
                cb_bj.setChecked(true);
                bj = getResources().getString(R.string.bj);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("除草剂")){
                cb_ccj.setChecked(true);
                ccj =getResources().getString(R.string.ccj);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("种衣剂")){
                cb_zyj.setChecked(true);
                zyj = getResources().getString(R.string.zyj);
            }

        }

        // Known crops check their box. Any other non-empty entry goes into the free-text field,
        // and each one overwrites the last, so only the final unmatched entry is shown.
        for (int i = 0; i < mainZwList.size(); i++) {
            if (!TextUtils.isEmpty(mainZwList.get(i))){
                if (mainZwList.get(i).equals("小麦")){
                    cb_xm.setChecked(true);
                    xm = getResources().getString(R.string.xm);
                }else if (mainZwList.get(i).equals("水稻")){
                    cb_sd.setChecked(true);
                    sd = getResources().getString(R.string.sd);
                }else if (mainZwList.get(i).equals("玉米")){
                    cb_ym.setChecked(true);
                    ym = getResources().getString(R.string.ym);
                }else if (mainZwList.get(i).equals("花生")){
                    cb_hs.setChecked(true);
                    hs = getResources().getString(R.string.hs);
                }else if (mainZwList.get(i).equals("大豆")) {
                    cb_dd.setChecked(true);
                    dd = getResources().getString(R.string.dd);
                }else if (mainZwList.get(i).equals("辣椒")) {
                    cb_sc.setChecked(true);
                    sc = getResources().getString(R.string.sc);
                }else if (mainZwList.get(i).equals("果树")) {
                    cb_gs.setChecked(true);
                    gs = getResources().getString(R.string.gs);
                }else if (mainZwList.get(i).equals("土豆")) {
                    cb_td.setChecked(true);
                    td = getResources().getString(R.string.td);
                }else if (mainZwList.get(i).equals("大蒜")){
                    cb_ds.setChecked(true);
                    ds = getResources().getString(R.string.ds);
                }else {
                    et_qt.setText(mainZwList.get(i));
                }
            }
        }

        // LastUpdateTime is displayed here and sent back unchanged in the save body.
        tv_lastUpdateTime.setText(updateTime);
        et_name.setText(xiugaiName);
        et_dh.setText(xiugaiPhone);
        et_xglss_bydh.setText(byxiugaiPhone);
        et_dp.setText(xiugaiDp);
        zet_wz.setText(xiugaiLocation);
        et_fgmj.setText(xiugaiFgmj);
        et_xe.setText(xiugaiXe);
        et_birthday.setText(birthday);
        et_saleprice.setText(salePrice);
        tv_saletype.setText(ProductUnit);
    }

    /**
     * First the target file for the camera, then the path of the last chosen photo; openPhoto and
     * onActivityResult both use it.
     */
    private String openPhoto ="";
    /**
     * Offers gallery or camera for the tapped image, using that image's request code from code_map
     * so the result can be routed back to it.
     */
    private void openPhoto(View v) {
        final int code = code_map.get(v);
        final ChoicePhotoDialog cpd = new ChoicePhotoDialog(this);
        cpd.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cpd.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent,code);
            }
        });
        cpd.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cpd.dismiss();
                // The camera writes to a new file named by a timestamp under the image directory.
                // Its path is stored in openPhoto because the result may arrive without data.
                String name = CommonClass.getDateTime2() + ".jpg";
                openPhoto = CommonClass.getImagePath() + File.separator +name;
                CommonClass.cameraMethod(XiuGaiLssActivity.this,code,openPhoto);
            }
        });
        cpd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns here and changes nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Map screen result: the address text plus latitude and longitude extras.
            case 1111:
                Bundle bundle = data.getExtras();
                String xzLocation =bundle.getString("xzLocation");//地址
                xzLatitude = bundle.getString("xzLatitude");//纬度
                xzLongitude = bundle.getString("xzLongitude");//经度
                // Coordinates are replaced only when both arrive, stored as "lon,lat" as AddLssActivity
                // and LssMapActivity use, for example "114.3,30.5". Otherwise the value from the intent is kept.
                if (!TextUtils.isEmpty(xzLatitude) && !TextUtils.isEmpty(xzLongitude)) {
                    xzLocationDu = xzLongitude + "," + xzLatitude;
                }
                // An empty address leaves the current text unchanged.
                if (!TextUtils.isEmpty(xzLocation)) zet_wz.setText(xzLocation);
                break;
            default:
                // Any other code is matched against code_map to find its image; the Integer value
                // is unboxed before it is compared with the int code.
                Iterator<Map.Entry<ImageView, Integer>> iterator = code_map.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<ImageView, Integer> entry = iterator.next();
                    if (entry.getValue() == requestCode) {
                        ImageView imgView = entry.getKey();
                        if (imgView == null) return;
                        if (view_map.containsKey(imgView)) {
                            Button btnPhoto = view_map.get(imgView);
                            if (btnPhoto == null) return;
                            // A gallery result carries a content URI, which is resolved to a file
                            // path. When data is null, the camera path already stored in openPhoto
                            // is used.
                            if (data != null) {
                                openPhoto = FileUtils.getPath(this,data.getData());//点击相册选择出来的相片
                            }
                            // The shop photo is kept only locally, as Base64, and sent with the
                            // save. Licence and ID photos go through upload and server recognition
                            // first.
                            if (imgView == iv_dpzp) {
                                btnPhoto.setTag(openPhoto);
                                btnPhoto.setVisibility(View.VISIBLE);
                                GlideUtil.getInstance(myActivity).withNo(new File(openPhoto),imgView);
                                view_photo.put(imgView, CommonClass.getBase64(myActivity, openPhoto));
                            } else {
                                initPhoto(btnPhoto,imgView,openPhoto);//上传并识别（身份证或营业执照）照片
                            }
                        }
                        // Stops after the first match, since each image has its own request code.
                        return;
                    }
                }
                break;
        }
    }

    //上传照片并识别图片信息（身份证，营业执照）
    private void initPhoto(final Button button, final ImageView imageView, final String path) {
        MessageRequest request = new MessageRequest("Sys/Utility.asmx/UploadPhoto");
        request.add("Img", CommonClass.getBase64(myActivity,path));
        request.add("UserId",CommonMethod_Share.getUserId(myActivity));

        new MyAsyncTask(myActivity,true,"正在上传照片...") {
            @Override
            protected void onSuccess(String json) {
                // The upload reply is '@'-separated, with the attachment ID first. An empty first
                // part means the upload failed.
                final String[] split = json.split("@");
                if(!TextUtils.isEmpty(split[0])){
                    if (imageView == iv_xglss_sfzzp) {
                        // Cleared before the check, so a failed recognition leaves no old number
                        // behind.
                        SFZNumber = "";
                        MessageRequest request = new MessageRequest("Prize/Prize.asmx/GetIDCardInfo");
                        request.add("AttrID", split[0]);
                        new MyAsyncTask(myActivity,true,"正在验证身份证...") {
                            @Override
                            protected void onSuccess(String json) {
                                String[] split1 = json.split("@");
                                // Recognition counts as successful only with exactly three
                                // '@'-separated parts, and the middle one is the number; for
                                // example "x@N@y" gives N.
                                if(split1.length == 3){
                                    SFZNumber = split1[1];
                                    button.setTag(path);
                                    button.setVisibility(View.VISIBLE);
                                    GlideUtil.getInstance(myActivity).withNo(new File(path),imageView);
                                    view_photo.put(imageView, split[0]);//记录图片与id的缓存
                                }else{
                                    ShowDialog.showToast(myActivity, "身份证验证失败,请重新拍摄");
                                }
                            }

                            // An error here leaves the photo state and the cleared number as they
                            // are.
                            @Override
                            protected void onError() {

                            }
                        }.execute(request);
                    }else if (imageView == iv_xglss_yyzz) {
                        YYZZNumber = "";
                        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetYYZZInfo");
                        request.add("AttrID", split[0]);
                        new MyAsyncTask(myActivity,true,"正在验证营业执照...") {
                            @Override
                            protected void onSuccess(String json) {
                                String[] split1 = json.split("@");
                                if(split1.length == 3){
                                    YYZZNumber = split1[1];
                                    button.setTag(path);
                                    button.setVisibility(View.VISIBLE);
                                    GlideUtil.getInstance(myActivity).withNo(new File(path),imageView);
                                    view_photo.put(imageView, split[0]);//记录图片与id的缓存
                                }else{
                                    ShowDialog.showToast(myActivity, "营业执照验证失败,请重新拍摄");
                                }
                            }

                            @Override
                            protected void onError() {

                            }
                        }.execute(request);
                    }
                }else {
                    ShowDialog.showToast(myActivity, "图片上传失败");
                }

            }

            @Override
            protected void onError() {

            }
        }.execute(request);

    }

    /**
     * Numbers read from the licence and ID photos, sent as YYZZNumber and SFZNumber. Each is reset
     * whenever its photo is re-uploaded or deleted.
     */
    private String YYZZNumber = "";
    private String SFZNumber = "";

    /**
     * A long press on a photo offers to delete it. On confirm the image goes back to the
     * placeholder, the preview button is hidden, and its tag and its view_photo entry are cleared.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Button button = view_map.get(v);
            String photo = (String) button.getTag();
            // With no photo, returning false leaves the long press unconsumed.
            if (photo == null){
                return false;
            }
            final ImageView imageView = (ImageView) v;
            if (!TextUtils.isEmpty(photo)) {
                AlertDialog.Builder build = new AlertDialog.Builder(XiuGaiLssActivity.this);
                build.setMessage("是否删除该张照片？");
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imageView.setImageResource(R.drawable.sctu);
                        button.setVisibility(View.GONE);
                        button.setTag(null);
                        view_photo.remove(imageView);
                        // The number read from a removed licence or ID photo goes with it.
                        if (imageView == iv_xglss_yyzz) YYZZNumber = "";
                        if (imageView == iv_xglss_sfzzp) SFZNumber = "";
                        dialog.dismiss();
                    }
                });
                build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                build.create().show();
            }
            // The long press is consumed, so it does not also count as a click that opens the
            // photo chooser.
            return true;
        }
    };

    /**
     * One listener serves every clickable view and tells them apart by identity. The checks are
     * separate ifs, but each view matches only one of them.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view == mEtFzywy) {
                // Picks the responsible staff member. The returned item JSON gives the name shown
                // in the field and the ID kept in its tag.
                BaseActivity.startActivityForResult(FzywyActivity.class, null, false, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent intent) {
                        FuZeUser fuZeUser = GsonUtil.GsonToBean(intent.getStringExtra("item"), FuZeUser.class);
                        mEtFzywy.setText(fuZeUser.FName);
                        mEtFzywy.setTag(fuZeUser.ID);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            if (view ==tv_saletype){
                initGmType(view);
            }

            // The picker's month is zero-based, so it is shown plus one; for example monthOfYear 2
            // appears as 3. The date is stored in c, so the picker opens there next time.
            if (view == et_birthday){
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        c.set(year,monthOfYear,dayOfMonth);
                        int month = c.get(Calendar.MONTH);
                        et_birthday.setText(c.get(Calendar.YEAR)+"-"+(month+1)+"-"+c.get(Calendar.DAY_OF_MONTH));
                    }
                };
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(XiuGaiLssActivity.this,listener,year,month,day);
                pickerDialog.show();
            }

            // Tapping an image opens the chooser even if it already holds a photo, and the new
            // photo replaces the old one.
            if (view == iv_dpzp || view == iv_xglss_yyzz || view == iv_xglss_sfzzp) {
                openPhoto(view);
            }

            if (view == btn_ck || view == btn_xglss_yyzz || view == btn_xglss_sfz) {
                if (view.getTag() != null) {
                    String path = (String) view.getTag();
                    if (!TextUtils.isEmpty(path) && !path.contains("http://")) {//图片路径
                        CameraCore.getLookPhoto(XiuGaiLssActivity.this, path, "file");
                    } else if (!TextUtils.isEmpty(path) && path.contains("http://")){//图片在服务器上
                        CameraCore.getLookPhoto(XiuGaiLssActivity.this,path,"http");
                    }
                }
            }
            if (view == title_right) {

                initSave();

            }
            // The result arrives in onActivityResult under request code 1111.
            if (view == zet_wz){
                Intent intent = new Intent();
                intent.setClass(XiuGaiLssActivity.this,LocationDemo.class);
                startActivityForResult(intent, 1111);
            }
            // A CheckBox toggles before its click listener runs, so isChecked already returns the
            // new state.
            if (view == cb_dd){
                if (cb_dd.isChecked()){
                    dd = getResources().getString(R.string.dd);
                }else {
                    dd = "";
                }
            }
            if (view == cb_gs){
                if (cb_gs.isChecked()){
                    gs = getResources().getString(R.string.gs);
                }else {
                    gs = "";
                }

            }
            if (view == cb_hs){
                if (cb_hs.isChecked()){
                    hs =getResources().getString(R.string.hs);
                }else {
                    hs = "";
                }

            }
            if (view == cb_qt){
                if (cb_qt.isChecked()){
                    qt =getResources().getString(R.string.qt);
                }else {
                    qt = "";
                }

            }
            if (view == cb_td){
                if (cb_td.isChecked()){
                    td =getResources().getString(R.string.td);
                }else {
                    td = "";
                }
            }
            if (view == cb_ds){
                if (cb_ds.isChecked()){
                    ds =getResources().getString(R.string.ds);
                }else {
                    ds = "";
                }
            }
            if (view == cb_sc){
                if (cb_sc.isChecked()){
                    sc =getResources().getString(R.string.sc);
                }else {
                    sc = "";
                }
            }
            if (view == cb_sd){
                if (cb_sd.isChecked()){
                    sd = getResources().getString(R.string.sd);
                }else {
                    sd = "";
                }

            }
            if (view == cb_xm){
                if (cb_xm.isChecked()){
                    xm =getResources().getString(R.string.xm);
                }else {
                    xm = "";
                }

            }
            if (view == cb_ym){
                if (cb_ym.isChecked()){
                    ym =getResources().getString(R.string.ym);
                }else {
                    ym = "";
                }
            }
            // yls, bml, ylm, ylb and ktl are mutually exclusive. Checking one while another is
            // checked unchecks it again and clears its field.
            if (view == cb_yls){
                if (cb_ylm.isChecked() || cb_bml.isChecked() || cb_ylb.isChecked() || cb_ktl.isChecked()){
                    ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行添加！");
                    cb_yls.setChecked(false);
                    yls ="";
                }else {
                    if (cb_yls.isChecked()){
                        yls =getResources().getString(R.string.yls);
                    }else {
                        yls = "";
                    }
                }
            }
            if (view == cb_bml) {
                if (cb_yls.isChecked() || cb_ylm.isChecked() || cb_ylb.isChecked() || cb_ktl.isChecked()){
                    ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行添加！");
                    cb_bml.setChecked(false);
                    bml = "";
                }else {
                    if (cb_bml.isChecked()){
                        bml =getResources().getString(R.string.bml);
                    }else {
                        bml = "";
                    }
                }
            }
            if (view == cb_ylm){
                if (cb_yls.isChecked() || cb_bml.isChecked() || cb_ylb.isChecked() || cb_ktl.isChecked()){
                    ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行添加！");
                    cb_ylm.setChecked(false);
                    ylm = "";
                }else {
                    if (cb_ylm.isChecked()){
                        ylm =getResources().getString(R.string.ylm);
                    }else {
                        ylm = "";
                    }
                }
            }
            if (view == cb_ylb){
                if (cb_yls.isChecked() || cb_bml.isChecked() || cb_ylm.isChecked() || cb_ktl.isChecked()){
                    ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行添加！");
                    cb_ylb.setChecked(false);
                    ylb = "";
                }else {
                    if (cb_ylb.isChecked()){
                        ylb =getResources().getString(R.string.ylb);
                    }else {
                        ylb = "";
                    }
                }
            }
            if (view == cb_ktl){
                if (cb_yls.isChecked() || cb_bml.isChecked() || cb_ylb.isChecked() || cb_ylm.isChecked()){
                    ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行添加！");
                    cb_ktl.setChecked(false);
                    ktl = "";
                }else {
                    if (cb_ktl.isChecked()){
                        ktl =getResources().getString(R.string.ktl);
                    }else {
                        ktl = "";
                    }
                }
            }
            // BR, bj, ccj and zyj are outside the exclusive group and can be combined freely.
            if (view == cb_BR){
                if (cb_BR.isChecked()){
                    BR =getResources().getString(R.string.BR);
                }else {
                    BR = "";
                }
            }
            if (view == cb_bj){
                if (cb_bj.isChecked()){
                    bj =getResources().getString(R.string.bj);
                }else {
                    bj = "";
                }
            }
            if (view == cb_ccj){
                if (cb_ccj.isChecked()){
                    ccj =getResources().getString(R.string.ccj);
                }else {
                    ccj = "";
                }
            }
            if (view == cb_zyj){
                if (cb_zyj.isChecked()){
                    zyj =getResources().getString(R.string.zyj);
                }else {
                    zyj = "";
                }

            }
        }
    };

    /**
     * Shows a drop-down under the unit label with two choices. Picking one updates both the label
     * and ProductUnit, which initSave sends.
     */
    private void initGmType(View v) {
        View popView = getLayoutInflater().inflate(R.layout.pop_win_saletype,null);
        final PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        TextView tv_type_pz = (TextView) popView.findViewById(R.id.tv_pop_pz);
        TextView tv_type_dz = (TextView) popView.findViewById(R.id.tv_pop_dz);
        tv_type_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_saletype.setText("瓶装");
                ProductUnit = "瓶装";
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_type_dz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_saletype.setText("袋装");
                ProductUnit="袋装";
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        popupWindow.showAsDropDown(v);
    }


    /**
     * Validates the form, builds the retailer JSON and starts XiuGaiLss. Any failed check shows a
     * toast and returns without sending anything.
     */
    protected void initSave() {
        try {
            // Name, phone and shop name are required.
            if (isViewEmptyToastHint(et_name, et_dh, et_dp)) return;

            if (!CommonClass.isMobileNO(getViewText(et_dh))) {
                ShowDialog.showToast(this, "电话格式错误，请重新输入！");
                return ;
            }
            // The backup phone is format-checked only when isViewEmptyToastHint reports it as
            // filled.
            if (!isViewEmptyToastHint(et_xglss_bydh)){
                if (!CommonClass.isMobileNO(getViewText(et_xglss_bydh))) {
                    ShowDialog.showToast(this, "备用电话格式错误，请重新输入！");
                    return ;
                }
            }
           // Checks all ten pairs of the five exclusive product fields. This catches cases the
           // checkbox handlers do not, such as initView presetting more than one of them from the
           // extras.
           if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(bml)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(ylm)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(ylb)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(ktl)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(ylm) && !TextUtils.isEmpty(bml)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(ylb) && !TextUtils.isEmpty(bml)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(ktl) && !TextUtils.isEmpty(bml)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(ylm) && !TextUtils.isEmpty(ylb)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(ylm) && !TextUtils.isEmpty(ktl)){
               ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
               return;
           }else if (!TextUtils.isEmpty(ylb) && !TextUtils.isEmpty(ktl)){
                ShowDialog.showToast(XiuGaiLssActivity.this,"前5种主营产品只能选择一个进行修改！");
                return;
            }else {
               name = CommonClass.getEditText(et_name);
               dp = CommonClass.getEditText(et_dp);
               phone = CommonClass.getEditText(et_dh);
               xiugaiLocation = CommonClass.getEditText(zet_wz);
               salePrice = CommonClass.getEditText(et_saleprice);
               // An empty price is sent as "0".
               if (TextUtils.isEmpty(salePrice)){
                   salePrice="0";
               }
               // The concatenation order sets the order of TheMainProduct. The last character is
               // removed, and with nothing selected the string stays empty.
               String zycp2 = yls + bml + BR + ccj + zyj + bj +ylm + ylb + ktl;
               if (!TextUtils.isEmpty(zycp2)) {
                   newZycp = zycp2.substring(0, zycp2.length() - 1);
               } else {
                   newZycp = "";
               }
               fgmj = CommonClass.getEditText(et_fgmj);
               xe = CommonClass.getEditText(et_xe);
               // Commas typed into the free-text crop are removed and one comma is appended, so
               // the entry stays a single item when the list is split on commas; for example "a,b"
               // becomes "ab,".
               String qt2 = CommonClass.getEditText(et_qt);
               if (!TextUtils.isEmpty(qt2)){
                   if (qt2.contains(",")){
                       qt2 = qt2.replace(",", "");
                       qt2 = qt2 + ",";
                   }else{
                       qt2 = qt2 + ",";
                   }
               }
               // Unlike the product list, the crop string keeps its last character.
               String zw = xm + sd + ym + hs + dd + sc + gs + qt + td + ds +qt2;
               newMainZW = zw;
               JSONObject item_info = new JSONObject();
               try {
                   item_info.put("AccountID", CommonMethod_Share.getAccountId(this));
                   item_info.put("WangDianID", CommonMethod_Share.getWangDianId(this));
                   item_info.put("MyManagerID", mEtFzywy.getTag() == null ? "0" : "" + mEtFzywy.getTag());
                   item_info.put("MyManagerName", getViewText(mEtFzywy));
                   item_info.put("ID", lssID);
                   item_info.put("Name", name);
                   item_info.put("ShopName", dp);
                   item_info.put("Tel", phone);
                   item_info.put("Tel2", et_xglss_bydh.getText().toString());//备用电话字段Tel2
                   // view_photo gives "" for an unchanged photo, Base64 for a new shop photo, the
                   // attachment ID for a new licence or ID photo, and null after deletion, which
                   // drops the key.
                   item_info.put("ShopPhoto", view_photo.get(iv_dpzp));
                   item_info.put("YYZZPhoto", view_photo.get(iv_xglss_yyzz));
                   item_info.put("SFZPhoto", view_photo.get(iv_xglss_sfzzp));
                   item_info.put("YYZZNumber", YYZZNumber);
                   item_info.put("SFZNumber", SFZNumber);
                   item_info.put("Birthday", CommonClass.getEditText(et_birthday));
                   item_info.put("LocationInfo", xiugaiLocation);
                   item_info.put("Location", xzLocationDu);
                   item_info.put("TheMainProduct", newZycp);
                   item_info.put("SalePrice", salePrice);
                   item_info.put("ProductUnit", ProductUnit);
                   item_info.put("CoverAreas", fgmj);
                   item_info.put("AnnualSales", xe);
                   item_info.put("TheMainCrop", newMainZW);
                   item_info.put("LastUpdateTime", updateTime);
                   item_info.put("LastUpdateUser", CommonMethod_Share.getWangDianOperatorName(this));
               } catch (Exception e) {
                   e.printStackTrace();
               }
               // IsAdd is "0" here, and the record is identified by the ID inside jsonInfo.
               MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveRetailer");
               request.add("AccountID", CommonMethod_Share.getAccountId(this));
               request.add("UserID", CommonMethod_Share.getUserId(this));
               request.add("AppType", "WD");
               request.add("IsAdd", "0");
               request.add("jsonInfo", item_info.toString());
               // Assigned before execute so that the cancel listener set in onPreExecute reaches
               // this task.
               xiugaiLss = new XiuGaiLss();
               xiugaiLss.execute(request);
           }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the save request off the main thread behind a cancellable loading dialog. A null
     * result, from an exception or from no reply, is reported as a timeout.
     */
    class XiuGaiLss extends AsyncTask<MessageRequest , Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception is swallowed and turned into a null result.
                return MyHttpReq.GetReturnMsg(params[0],XiuGaiLssActivity.this);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(XiuGaiLssActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the string "true". RESULT_OK is set before goback so
                    // that the launching screen receives it.
                    if (result.success.equals("true")) {
                        setResult(RESULT_OK);
                        goback(title_right);
                        ShowDialog.showToast(XiuGaiLssActivity.this, "修改成功");
                    } else {
                        // When the server refuses, its message is shown and the form stays open
                        // for changes.
                        ShowDialog.showToast(XiuGaiLssActivity.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        xiugaiLss.cancel(true);
                    }
                });
                progressDialog.setMsg("修改中...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
