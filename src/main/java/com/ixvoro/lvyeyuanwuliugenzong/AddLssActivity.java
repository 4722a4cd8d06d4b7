/*
 * Collects a new retailer's details on a form and posts them as one JSON record to a save
 * endpoint. onCreate titles the screen, asks for the first permission not yet granted, then wires
 * every view to one shared click listener. Photos come back through onActivityResult, which finds
 * the matching ImageView in three maps keyed by the photo views; the shop photo is kept as Base64,
 * while the licence and ID photos are uploaded and verified before their server ID and extracted
 * number are stored. Checkbox clicks fill string fields that initSave joins, and the AddLss task
 * sends the request and closes the screen with RESULT_OK on success.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AddLssActivity extends BaseActivity {

	private TextView title_right;

	private TextView title;

	private RelativeLayout maintitle;

	/**
	 * Each crop field holds its checkbox's resource string while checked and "" otherwise.
	 * initSave joins them in a fixed order and drops the final character of the result, just as it
	 * does for the comma it appends to the free-text entry.
	 */
	private String xm = "", sd = "", ym = "", hs = "", dd = "", sc = "", gs = "", qt = "";
	private String name = "", phone = "", dp = "", location = "";
	private String fgmj = "";
	private String xe = "";
	private String newZycp = "", newMainZW = "";
	/**
	 * Filled from the location screen's result. xzLocationDu is built as "longitude,latitude" and
	 * sent as Location.
	 */
	private String xzLatitude = "";
	private String xzLongitude = "";
	private String xzLocationDu = "";

	private EditText mEtFzywy;
	private ImageView iv_dpzp;
	private Button btn_ck;
	private Button btn_xglss_yyzz;
	private ImageView iv_xglss_yyzz;
	private Button btn_xglss_sfz;
	private ImageView iv_xglss_sfzzp;
	
	
	private CheckBox cb_BR;
	private CheckBox cb_bj;
	private CheckBox cb_bml;
	private CheckBox cb_ccj;
	private CheckBox cb_dd;
	private CheckBox cb_ds;
	private CheckBox cb_gs;
	private CheckBox cb_hs;
	private CheckBox cb_ktl;
	private CheckBox cb_qt;
	private CheckBox cb_sc;
	private CheckBox cb_sd;
	private CheckBox cb_td;
	private CheckBox cb_xm;
	private CheckBox cb_ylb;
	private CheckBox cb_ylm;
	private CheckBox cb_yls;
	private CheckBox cb_ym;
	private CheckBox cb_zyj;
	private EditText et_birthday;
	private EditText et_dh;
	private EditText et_dp;
	private EditText et_fgmj;
	private EditText et_name;
	private EditText et_qt;
	private EditText et_xe;
	private ZdyEditText zet_wz;

	/**
	 * Product fields follow the same checked-or-empty rule. yls, bml, ylm, ylb and ktl form a
	 * group in which the click listener lets only one be checked at a time.
	 */
	private String yls = "";
	private String bml = "";
	private String BR = "";
	private String bj = "";
	private String ccj = "";
	private String zyj = "";
	private String td = "";
	private String ds = "";
	private String ylm = "";
	private String ylb = "";
	private String ktl = "";

	private EditText et_saleprice;
	
	private String salePrice = "";

	private EditText et_tjlss_bydh;

	private TextView tv_lastUpdateTime;

	private TextView tv_saletype;

	/**
	 * Captured once in initView, shown on screen and sent unchanged as LastUpdateTime; it is not
	 * refreshed when save is pressed.
	 */
	private String updateTime;
	

	/**
	 * The same request code is used for every permission request.
	 */
	private int MY_ACCESS_COARSE_LOCATION = 0;


	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running save task.
	 */
	AddLss addLss;
	Gson gson;
	private LoadingDialog progressDialog;

	
	
	/**
	 * The default matches the popup's second option and is sent as ProductUnit unless the user
	 * picks the other option.
	 */
	private String ProductUnit = "袋装";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lss);

		title = getTe(R.id.title_text);
		title_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);

		title.setText("添加零售商");
		title_right.setText("保存");
		title_right.setOnClickListener(onClick);

		maintitle.setBackgroundColor(getResources().getColor(R.color.green));

		initPermission();
		initVariable();
		initView();
	}

	/**
	 * Asks for just the first permission in the list that is not granted, then stops. For example,
	 * if phone state is granted but coarse location is not, only coarse location is requested on
	 * this pass. qxList is appended to on each call.
	 */
	private void initPermission() {
		qxList.add(Manifest.permission.READ_PHONE_STATE);
		qxList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		qxList.add(Manifest.permission.ACCESS_FINE_LOCATION);

		for (int i = 0; i < qxList.size(); i++) {
			if (ContextCompat.checkSelfPermission(myActivity, qxList.get(i)) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(myActivity, new String[] { qxList.get(i) }, MY_ACCESS_COARSE_LOCATION);
				break;
			}

		}
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		
	}

	private void initView() {
		mEtFzywy = (EditText) findViewById(R.id.et_fzywy);
		iv_dpzp = (ImageView) findViewById(R.id.iv_tjlss_dpzp);
		iv_xglss_yyzz = (ImageView) findViewById(R.id.iv_xglss_yyzz);
		iv_xglss_sfzzp = (ImageView) findViewById(R.id.iv_xglss_sfzzp);
		btn_ck = (Button) findViewById(R.id.btn_addlss_ck);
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
		// The three maps link each photo view to its view button, its request code (101 shop, 102
		// licence, 103 ID) and its stored photo value. onActivityResult, openPhoto and the
		// long-click listener all look up their counterparts through these maps.
		view_map.put(iv_dpzp, btn_ck);
		view_map.put(iv_xglss_yyzz, btn_xglss_yyzz);
		view_map.put(iv_xglss_sfzzp, btn_xglss_sfz);

		code_map.put(iv_dpzp, 101);
		code_map.put(iv_xglss_yyzz, 102);
		code_map.put(iv_xglss_sfzzp, 103);

		// Each photo starts as an empty string, which initSave sends as the photo value when
		// nothing has been picked.
		view_photo.put(iv_dpzp, "");
		view_photo.put(iv_xglss_yyzz, "");
		view_photo.put(iv_xglss_sfzzp, "");

		
		et_dh = getEt(R.id.et_tjlss_dh);
		et_tjlss_bydh = getEt(R.id.et_tjlss_bydh);
		et_dp = getEt(R.id.et_tjlss_dp);
		et_fgmj = getEt(R.id.et_tjlss_fgmj);
		et_name = getEt(R.id.et_tjlss_name);
		et_xe = getEt(R.id.et_tjlss_xe);
		et_saleprice = (EditText) findViewById(R.id.et_tjlss_saleprice);
		tv_saletype = (TextView) findViewById(R.id.tv_tjlss_type);
		et_birthday = getEt(R.id.et_tjlss_birthday);
		zet_wz = (ZdyEditText) findViewById(R.id.et_tjlss_wz);

		// 种植作物
		cb_dd = getBox(R.id.cb_tjlss_dd);
		cb_gs = getBox(R.id.cb_tjlss_gs);
		cb_hs = getBox(R.id.cb_tjlss_hs);
		cb_qt = getBox(R.id.cb_tjlss_qt);
		cb_sc = getBox(R.id.cb_tjlss_sc);
		cb_sd = getBox(R.id.cb_tjlss_sd);
		cb_xm = getBox(R.id.cb_tjlss_xm);
		cb_ym = getBox(R.id.cb_tjlss_ym);
		cb_td = getBox(R.id.cb_tjlss_td);
		cb_ds = getBox(R.id.cb_tjlss_ds);

		// 主营产品
		cb_yls = getBox(R.id.cb_tjlss_yls);
		cb_bml = getBox(R.id.cb_tjlss_bml);
		cb_BR = getBox(R.id.cb_tjlss_br);
		cb_bj = getBox(R.id.cb_tjlss_bj);
		cb_ccj = getBox(R.id.cb_tjlss_ccj);
		cb_zyj = getBox(R.id.cb_tjlss_zyj);
		cb_ylm = getBox(R.id.cb_tjlss_ylm);
		cb_ylb = getBox(R.id.cb_tjlss_ylb);
		cb_ktl = getBox(R.id.cb_tjlss_ktl);

		et_qt = getEt(R.id.et_tjlss_qt);
		tv_lastUpdateTime = getTe(R.id.tv_tjlss_scgxsj);
		updateTime = CommonClass.getTime();
		tv_lastUpdateTime.setText(updateTime);

		// TYPE_NULL keeps the keyboard from opening; clicks on these fields open the location
		// screen and the date picker instead.
		zet_wz.setInputType(InputType.TYPE_NULL);
		et_birthday.setInputType(InputType.TYPE_NULL);

		iv_dpzp.setOnClickListener(onClick);
		et_birthday.setOnClickListener(onClick);
		tv_saletype.setOnClickListener(onClick);
		zet_wz.setOnClickListener(onClick);
		btn_ck.setOnClickListener(onClick);

		// Some crop boxes (ym, td, ds) are registered further down among the product boxes.
		// Registration order does not matter, because every box goes to the same listener.
		cb_dd.setOnClickListener(onClick);
		cb_gs.setOnClickListener(onClick);
		cb_hs.setOnClickListener(onClick);
		cb_qt.setOnClickListener(onClick);
		cb_sc.setOnClickListener(onClick);
		cb_sd.setOnClickListener(onClick);
		cb_xm.setOnClickListener(onClick);

		cb_yls.setOnClickListener(onClick);
		cb_bml.setOnClickListener(onClick);
		cb_BR.setOnClickListener(onClick);
		cb_bj.setOnClickListener(onClick);
		cb_ccj.setOnClickListener(onClick);
		cb_zyj.setOnClickListener(onClick);
		cb_ym.setOnClickListener(onClick);
		cb_td.setOnClickListener(onClick);
		cb_ds.setOnClickListener(onClick);

		cb_ylm.setOnClickListener(onClick);
		cb_ylb.setOnClickListener(onClick);
		cb_ktl.setOnClickListener(onClick);

	}

	/**
	 * The view must be one of the three keys in code_map, since its request code is unboxed from
	 * there. The positive button opens a gallery picker; the negative button opens the camera.
	 */
	private void openPhoto(View view) {
		final int code = code_map.get(view);

		final ChoicePhotoDialog cpd = new ChoicePhotoDialog(myActivity);
		cpd.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cpd.dismiss();
				Intent getImage = new Intent();
				getImage.setType("image/*");
				getImage.setAction(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);

				startActivityForResult(getImage, code);
			}
		});
		cpd.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cpd.dismiss();
				String currentTime = CommonClass.getDateTime2();

				String imageName = currentTime + ".jpg";
				String path = CommonClass.getImagePath();

				// The camera target path is stored in the shared field because onActivityResult
				// falls back to it when the returned Intent is null.
				openPhoto = path + File.separator + imageName;

				CommonClass.cameraMethod(myActivity, code, openPhoto);
			}
		});

		cpd.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, camera or location screen leaves every field as it was.
		if (resultCode == Activity.RESULT_OK) {

			// 1111 is the request code used when the location field is tapped. The coordinate
			// string is set only when both parts are present; for example, longitude 116.4 and
			// latitude 39.9 give "116.4,39.9". The address text is replaced only when it is
			// non-empty.
			if (requestCode == 1111) {
				Bundle bundle = data.getExtras();
				String xzLocation = bundle.getString("xzLocation");
				xzLatitude = bundle.getString("xzLatitude");
				xzLongitude = bundle.getString("xzLongitude");
				if (!TextUtils.isEmpty(xzLatitude) && !TextUtils.isEmpty(xzLongitude))
					xzLocationDu = xzLongitude + "," + xzLatitude;
				if (!TextUtils.isEmpty(xzLocation))
					zet_wz.setText(xzLocation);
			} else {
				// Any other request code is matched against the photo codes. For example, 102
				// finds iv_xglss_yyzz and then btn_xglss_yyzz. The method returns after the first
				// match, and codes that match nothing are ignored.
				Set<Map.Entry<ImageView, Integer>> entrySet = code_map.entrySet();
				for (Map.Entry<ImageView, Integer> entry : entrySet) {
					int value = entry.getValue();
					if (value == requestCode) {
						final ImageView imageView = entry.getKey();
						if (imageView == null)
							return;
						if (view_map.containsKey(imageView)) {
							Button button = view_map.get(imageView);
							if (button == null)
								return;
							// A gallery result carries a Uri, which is resolved to a file path.
							// Without data, the camera path saved in openPhoto is used.
							if (data != null) {
								Uri uri = data.getData();
								openPhoto = FileUtils.getPath(myActivity, uri);
							}
							// The shop photo is shown at once, and its Base64 text becomes the
							// stored value. The licence and ID photos are shown only after
							// initPhoto's server check succeeds.
							if (imageView == iv_dpzp) {
								button.setTag(openPhoto);
								button.setVisibility(View.VISIBLE);
								GlideUtil.getInstance(myActivity).withNo(new File(openPhoto), imageView);
								view_photo.put(imageView, CommonClass.getBase64(myActivity, openPhoto));
							} else
								initPhoto(button, imageView, openPhoto);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Uploads the image as Base64, then splits the reply on "@"; a non-empty first part is taken
	 * as the uploaded photo's ID. That ID is sent to a verification call chosen by the photo view.
	 * A reply with exactly three parts, such as "A@B@C", stores B as the number, tags the button
	 * with the path, shows the image and stores A as the photo value. Any other part count shows a
	 * toast and leaves the photo unset.
	 */
	private void initPhoto(final Button button,final ImageView imageView,final String path) {

		MessageRequest request = new MessageRequest("Sys/Utility.asmx/UploadPhoto");
		request.add("Img", CommonClass.getBase64(myActivity, path));
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		new MyAsyncTask(myActivity, true, "正在上传照片...") {

			@Override
			protected void onSuccess(String result) {
				final String[] split = result.split("@");
				if (!TextUtils.isEmpty(split[0])) {
					if (imageView == iv_xglss_sfzzp) {
						// The number is cleared before verifying, so a failed check does not leave
						// the number from an earlier photo.
						SFZNumber = "";
						MessageRequest request2 = new MessageRequest("Prize/Prize.asmx/GetIDCardInfo");
						request2.add("AttrID", split[0]);
						new MyAsyncTask(myActivity, true, "正在验证身份证...") {

							@Override
							protected void onSuccess(String result2) {
								String[] split2 = result2.split("@");
								if (split2.length == 3) {

									SFZNumber = split2[1];
									button.setTag(path);
									button.setVisibility(View.VISIBLE);
									GlideUtil.getInstance(myActivity).withNo(new File(path), imageView);

									// The stored value here is the upload ID, not Base64 as for
									// the shop photo.
									view_photo.put(imageView, split[0]);

								} else {
									ShowDialog.showToast(myActivity, "身份证验证失败,请重新拍摄");
								}
							}

							@Override
							protected void onError() {

							}
						}.execute(request2);

					} else if (imageView == iv_xglss_yyzz) {
						// Same flow as the ID card branch, but with the licence endpoint and
						// YYZZNumber.
						YYZZNumber = "";
						MessageRequest request2 = new MessageRequest("WLGZ/WLGZ.asmx/GetYYZZInfo");
						request2.add("AttrID", split[0]);
						new MyAsyncTask(myActivity, true, "正在验证营业执照...") {

							@Override
							protected void onSuccess(String result2) {
								String[] split2 = result2.split("@");
								if (split2.length == 3) {

									YYZZNumber = split2[1];
									button.setTag(path);
									button.setVisibility(View.VISIBLE);
									GlideUtil.getInstance(myActivity).withNo(new File(path), imageView);

									view_photo.put(imageView, split[0]);

								} else {
									ShowDialog.showToast(myActivity, "营业执照验证失败,请重新拍摄");
								}
							}

							@Override
							protected void onError() {

							}
						}.execute(request2);

					}
				}
				else{
					ShowDialog.showToast(myActivity, "图片上传失败");
				}
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Shows a drop-down under the tapped view with two unit options. Each option writes both the
	 * label and ProductUnit, then dismisses the popup.
	 */
	private void initGmType(View view) {
		
		View inflate = getLayoutInflater().inflate(R.layout.pop_win_saletype, null);
		final PopupWindow popupWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		
		TextView pz = (TextView) inflate.findViewById(R.id.tv_pop_pz);
		TextView dz = (TextView) inflate.findViewById(R.id.tv_pop_dz);

		
		pz.setOnClickListener(new OnClickListener() {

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

		dz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				tv_saletype.setText("袋装");
				ProductUnit = "袋装";
				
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
		// 这句代码必须有
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示PopupWindow
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Checks run in this order: name, phone and shop must be filled, then the phone must pass
	 * isMobileNO. The backup phone is format-checked only when the emptiness helper returns false
	 * for it. Any failed check returns before a request is built.
	 */
	protected void initSave() {
		try {
			if(isViewEmptyToastHint(new EditText[] { et_name, et_dh, et_dp }))
				return;
			
			if(!CommonClass.isMobileNO(getViewText(et_dh))){
				ShowDialog.showToast(this, "电话格式错误，请重新输入！");
				return;
			}
			
			if(!isViewEmptyToastHint(new EditText[] { et_tjlss_bydh })){
				if(!CommonClass.isMobileNO(getViewText(et_tjlss_bydh))){
					ShowDialog.showToast(this, "备用电话格式错误，请重新输入！");
					return;
				}
			}
			
			
			name = CommonClass.getEditText(et_name);
			dp = CommonClass.getEditText(et_dp);
			phone = CommonClass.getEditText(et_dh);
			location = CommonClass.getEditText(zet_wz);

			// Product strings are joined in a fixed order whatever order they were ticked in.
			String zycp = yls + bml + BR + bj + ccj + zyj + ylm + ylb + ktl;

			fgmj = CommonClass.getEditText(et_fgmj);
			xe = CommonClass.getEditText(et_xe);
			salePrice = CommonClass.getEditText(et_saleprice);
			
			// An empty price is sent as "0".
			if(TextUtils.isEmpty(salePrice))
				salePrice = "0";
			
			// Commas typed into the free-text entry are removed, and one comma is appended so it
			// ends like the checkbox strings. For example, "a,b" becomes "ab,", and the trim below
			// turns a lone "ab," into "ab".
			String qtStr = CommonClass.getEditText(et_qt);
			if(!TextUtils.isEmpty(qtStr)){
				if(qtStr.contains(",")){
					qtStr = qtStr.replace(",", "");
					qtStr += ",";
				}else{
					qtStr += ",";
				}
			}
			
			
			
			String mainZw = xm + sd + ym + hs + dd + sc + gs + qt + td + ds + qtStr;

			// Drops the last character of the joined crops. An empty join gives "" rather than
			// calling substring on it.
			if (!TextUtils.isEmpty(mainZw))
				newMainZW = mainZw.substring(0, mainZw.length() - 1);
			else
				newMainZW = "";

			if(!TextUtils.isEmpty(zycp)){
				newZycp = zycp.substring(0, zycp.length()-1);
			}else{
				newZycp = "";
			}
			
			JSONObject jb = new JSONObject();

			// If a put throws, the stack trace is printed and whatever was put so far is still
			// sent.
			try {
				jb.put("AccountID", CommonMethod_Share.getAccountId(this));
				jb.put("WangDianID", CommonMethod_Share.getWangDianId(this));
				// The tag is the manager ID set from FzywyActivity's result; "0" is sent when no
				// manager was picked.
				jb.put("MyManagerID", mEtFzywy.getTag()!=null?mEtFzywy.getTag()+"":"0");
				jb.put("MyManagerName", getViewText(mEtFzywy));
				// An empty ID together with IsAdd "1" below marks the record as new.
				jb.put("ID","");
				jb.put("Name", name);
				jb.put("ShopPhoto", view_photo.get(iv_dpzp));
				jb.put("YYZZPhoto", view_photo.get(iv_xglss_yyzz));
				jb.put("SFZPhoto", view_photo.get(iv_xglss_sfzzp));
				jb.put("YYZZNumber", YYZZNumber);
				jb.put("SFZNumber", SFZNumber);
				jb.put("ShopName", dp);
				jb.put("Birthday", CommonClass.getEditText(et_birthday));
				jb.put("Tel", phone);
				jb.put("Tel2", et_tjlss_bydh.getText().toString());
				jb.put("LocationInfo", location);
				jb.put("Location", xzLocationDu);
				jb.put("TheMainProduct", newZycp);
				jb.put("SalePrice", salePrice);
				jb.put("ProductUnit", ProductUnit);
				jb.put("CoverAreas", fgmj);
				jb.put("AnnualSales", xe);
				jb.put("TheMainCrop", newMainZW);
				jb.put("LastUpdateTime", updateTime);
				jb.put("LastUpdateUser", CommonMethod_Share.getWangDianOperatorName(this));

				

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The whole form travels as a single jsonInfo string beside the account, user and
			// app-type parameters.
			MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveRetailer");
			request.add("AccountID", CommonMethod_Share.getAccountId(this));
			request.add("UserID", CommonMethod_Share.getUserId(this));
			request.add("AppType", "WD");
			request.add("IsAdd", "1");
			request.add("jsonInfo", jb.toString());
			addLss = new AddLss();
			addLss.execute(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the save request off the main thread. doInBackground turns any exception into null,
	 * which onPostExecute reports as a timeout alert. onPreExecute shows the progress dialog, and
	 * cancelling that dialog cancels this task.
	 */
	class AddLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], AddLssActivity.this);
			} catch (Exception e) {
				return null;
			}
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
				if (null == result) {
					ShowDialog.showAlert(AddLssActivity.this, "访问超时，请重试！");
				} else {
					// Success is a string comparison with "true". On success the result is set
					// before goback, so the caller sees RESULT_OK; any other value shows the
					// server's message.
					if (result.success.equals("true")) {
						setResult(Activity.RESULT_OK);
						goback(title_right);
						ShowDialog.showToast(AddLssActivity.this, "添加成功");
					} else {
						ShowDialog.showToast(AddLssActivity.this, result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						addLss.cancel(true);
					}
				});
				progressDialog.setMsg("添加中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * One listener serves every clickable view. The checks are separate ifs rather than else-ifs,
	 * and each one matches only its own view.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mEtFzywy) {
				// The picked manager comes back as JSON in "item". Its name fills the field, and
				// its ID goes into the tag that initSave sends as MyManagerID.
				startActivityForResult(FzywyActivity.class, null, false, new ActivityResultCallback() {

					@Override
					public void onSuccess(Intent data) {
						FuZeUser fuZeUser = GsonUtil.GsonToBean(data.getStringExtra("item"), FuZeUser.class);
						mEtFzywy.setText(fuZeUser.FName);
						mEtFzywy.setTag(fuZeUser.ID);
					}

					@Override
					public void onError() {

					}
				});
			}

			if (v == tv_saletype) {
				initGmType(v);
			}

			if (v == iv_dpzp || v == iv_xglss_yyzz || v == iv_xglss_sfzzp) {
				openPhoto(v);
			}

			// View buttons carry the photo file path in their tag; a button without a tag does
			// nothing.
			if (v == btn_ck || v == btn_xglss_yyzz || v == btn_xglss_sfz) {
				if (v.getTag() == null)
					return;
				CameraCore.getLookPhoto(AddLssActivity.this, (String) v.getTag(), "file");
			}

			if (v == title_right) {
				initSave();
			}

			// The request code must match the 1111 check in onActivityResult.
			if (v == zet_wz) {
				Intent intent = new Intent();
				intent.setClass(AddLssActivity.this, LocationDemo.class);
				startActivityForResult(intent, 1111);
			}

			// Each crop box sets its field to its resource string when checked and to "" when
			// unchecked.
			if (v == cb_dd) {
				if (cb_dd.isChecked()) {
					dd = getResources().getString(R.string.dd);
				} else {
					dd = "";
				}
			}
			if (v == cb_gs) {
				if (cb_gs.isChecked()) {
					gs = getResources().getString(R.string.gs);
				} else {
					gs = "";
				}
			}
			if (v == cb_hs) {
				if (cb_hs.isChecked()) {
					hs = getResources().getString(R.string.hs);
				} else {
					hs = "";
				}
			}
			if (v == cb_qt) {
				if (cb_qt.isChecked()) {
					qt = getResources().getString(R.string.qt);
				} else {
					qt = "";
				}
			}
			if (v == cb_sc) {
				if (cb_sc.isChecked()) {
					sc = getResources().getString(R.string.sc);
				} else {
					sc = "";
				}
			}
			if (v == cb_sd) {
				if (cb_sd.isChecked()) {
					sd = getResources().getString(R.string.sd);
				} else {
					sd = "";
				}
			}
			if (v == cb_xm) {
				if (cb_xm.isChecked()) {
					xm = getResources().getString(R.string.xm);
				} else {
					xm = "";
				}
			}

			if (v == cb_ym) {
				if (cb_ym.isChecked()) {
					ym = getResources().getString(R.string.ym);
				} else {
					ym = "";
				}
			}

			if (v == cb_td) {
				if (cb_td.isChecked()) {
					td = getResources().getString(R.string.td);
				} else {
					td = "";
				}
			}

			if (v == cb_ds) {
				if (cb_ds.isChecked()) {
					ds = getResources().getString(R.string.ds);
				} else {
					ds = "";
				}
			}

			// yls is accepted only when ylm, bml, ylb and ktl are all unchecked. Otherwise a toast
			// is shown, the box is unchecked again, and yls keeps its old value. For example, with
			// ylm checked, tapping yls leaves yls as "".
			if (v == cb_yls) {
				if (!cb_ylm.isChecked() && !cb_bml.isChecked() && !cb_ylb.isChecked() && !cb_ktl.isChecked()) {
					if (cb_yls.isChecked()) {
						yls = getResources().getString(R.string.yls);
					} else {
						yls = "";
					}
				} else {
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_yls.setChecked(false);
				}
			}

			if (v == cb_bml) {
				if (!cb_yls.isChecked() && !cb_ylm.isChecked() && !cb_ylb.isChecked() && !cb_ktl.isChecked()) {
					if (cb_bml.isChecked()) {
						bml = getResources().getString(R.string.bml);
					} else {
						bml = "";
					}
				} else {
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_bml.setChecked(false);
				}

			}

			// The remaining products can be combined freely with any other box.
			if (v == cb_BR) {
				if (cb_BR.isChecked()) {
					BR = getResources().getString(R.string.BR);
				} else {
					BR = "";
				}

			}

			if (v == cb_bj) {
				if (cb_bj.isChecked()) {
					bj = getResources().getString(R.string.bj);
				} else {
					bj = "";
				}

			}

			if (v == cb_ccj) {
				if (cb_ccj.isChecked()) {
					ccj = getResources().getString(R.string.ccj);
				} else {
					ccj = "";
				}

			}
			if (v == cb_zyj) {
				if (cb_zyj.isChecked()) {
					zyj = getResources().getString(R.string.zyj);
				} else {
					zyj = "";
				}

			}

			// Same exclusion rule as yls, checked against the other four boxes in the group.
			if (v == cb_ylm) {
				if (!cb_yls.isChecked() && !cb_bml.isChecked() && !cb_ylb.isChecked() && !cb_ktl.isChecked()) {
					if (cb_ylm.isChecked()) {
						ylm = getResources().getString(R.string.ylm);
					} else {
						ylm = "";
					}
				} else {
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_ylm.setChecked(false);
				}
			}

			if (v == cb_ylb) {
				if (!cb_yls.isChecked() && !cb_bml.isChecked() && !cb_ylm.isChecked() && !cb_ktl.isChecked()) {
					if (cb_ylb.isChecked()) {
						ylb = getResources().getString(R.string.ylb);
					} else {
						ylb = "";
					}
				} else {
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_ylb.setChecked(false);
				}
			}

			if (v == cb_ktl) {
				if (!cb_yls.isChecked() && !cb_bml.isChecked() && !cb_ylb.isChecked() && !cb_ylm.isChecked()) {
					if (cb_ktl.isChecked()) {
						ktl = getResources().getString(R.string.ktl);
					} else {
						ktl = "";
					}
				} else {
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_ktl.setChecked(false);
				}
			}

			// The picker opens on the date held in c. Because c is a field, it shows the last
			// picked date. Calendar months are 0-based, so one is added, and the text is
			// year-month-day with no zero padding.
			if (v == et_birthday) {
				DatePickerDialog.OnDateSetListener dataListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
						int month = c.get(Calendar.MONTH) + 1;
						et_birthday.setText(c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH));
					}
				};
				DatePickerDialog datePickerDialog = new DatePickerDialog(AddLssActivity.this, dataListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

				datePickerDialog.show();
			}
		}
	};
	/**
	 * Shared between the camera launch in openPhoto and the photo handling in onActivityResult.
	 */
	private String openPhoto = "";
	Calendar c = Calendar.getInstance();

	private Map<ImageView, Button> view_map = new HashMap<>();
	private Map<ImageView, Integer> code_map = new HashMap<>();
	/**
	 * Holds, per photo view, the value sent on save: Base64 for the shop photo, or the upload ID
	 * for the licence and ID photos.
	 */
	private Map<ImageView, String> view_photo = new HashMap<>();
	/**
	 * Permission names to check, filled by initPermission.
	 */
	List<String> qxList = new ArrayList<>();
	/**
	 * Numbers returned by the verification calls; each is reset when its photo is re-uploaded or
	 * deleted.
	 */
	private String YYZZNumber = "";
	private String SFZNumber = "";

	/**
	 * The long-pressed view must be a key in view_map, as the three photo views are. With no path
	 * tag, the press is not consumed and no dialog opens.
	 */
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final Button button = view_map.get(v);
			if (button.getTag() == null)
				return false;

			final ImageView imageView = (ImageView) v;
			if (!TextUtils.isEmpty((String) button.getTag())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
				builder.setMessage("是否删除该张照片？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting restores the placeholder image, hides and untags the view
						// button, and removes the stored photo value.
						imageView.setImageResource(R.drawable.sctu);
						button.setVisibility(View.GONE);
						button.setTag(null);
						view_photo.remove(imageView);
						// The number read from a removed licence or ID photo goes with it.
						if (imageView == iv_xglss_yyzz)
							YYZZNumber = "";
						if (imageView == iv_xglss_sfzzp)
							SFZNumber = "";
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

			// The long press is consumed, so it does not also count as a click that opens the photo
			// chooser.
			return true;
		}
	};

}
