/*
 * Edits an existing farmer record: onCreate reads the current values from the launching intent's
 * extras and initView copies them into the form. The confirm button's listener checks the fields
 * before initXg builds a SaveFarmer request and runs it on an XgDnh task. The task shows the
 * loading dialog, sends the request off the main thread, and on a "true" success puts the edited
 * values into a result intent with RESULT_OK and finishes. Otherwise it shows the server message,
 * or a timeout alert when no response came back.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

public class XgDnhActivity extends BaseActivity {

	private RelativeLayout maintitle;
	private TextView title, tv_right;
	private EditText et_phone, et_ms, et_cz, et_name, et_remark;
	private Button btn_sure;

	/**
	 * The empty defaults are replaced in onCreate by getStringExtra, which yields null for an
	 * absent extra. remark is also the value handed back to the caller on success.
	 */
	private String hyName = "", hyPhone = "", hyCz = "", hyID = "",
			lssID = "", remark = "";
	private int hyMs = 0;
	private LoadingDialog progressDialog;
	Gson gson;
	/**
	 * Held in a field so the loading dialog's cancel listener, set in onPreExecute, can reach and
	 * cancel the running task.
	 */
	XgDnh xgDnh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xg_dnh);
		Intent intent = getIntent();
		hyName = intent.getStringExtra("hyName");
		hyPhone = intent.getStringExtra("hyPhone");
		hyCz = intent.getStringExtra("hyCz");
		// An absent extra gives 0, which initView shows as "0" in the area field.
		hyMs = intent.getIntExtra("hyMs", 0);
		hyID = intent.getStringExtra("hyID");
		lssID = intent.getStringExtra("lssID");
		remark = intent.getStringExtra("remark");
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		title.setTextColor(getResources().getColor(R.color.white));
		title.setText("修改农户档案");
		tv_right.setVisibility(View.GONE);
		initVariable();
		initView();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		btn_sure = getBtn(R.id.btn_xg_sure);
		et_phone = getEt(R.id.et_xg_phone);
		et_name = getEt(R.id.et_xg_name);
		et_cz = getEt(R.id.et_xg_cz);
		et_ms = getEt(R.id.et_xg_ms);
		et_remark = getEt(R.id.et_xg_remark);
		et_name.setText(hyName);
		et_phone.setText(hyPhone);
		et_cz.setText(hyCz);
		et_ms.setText(String.valueOf(hyMs));
		// Only a non-empty remark is copied in, so an absent one leaves the field as the layout
		// defines it.
		if(!TextUtils.isEmpty(remark)) {
			et_remark.setText(remark);
		}
		btn_sure.setOnClickListener(onClick);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported, as a toast. For example,
	 * a valid phone with an empty village stops at the village check and sends nothing.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_sure) {
				if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入手机号！");
				} else if (!CommonClass.isMobileNO(CommonClass
						.getEditText(et_phone))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入正确格式的手机号！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入姓名！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入村庄！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入亩数！");
				} else if (!CommonClass.getEditText(et_ms).matches("\\d{1,9}")) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入正确的亩数！");
				} else if (Integer.parseInt(CommonClass.getEditText(et_ms)) > 10000) {
					// The negative button continues with the save. The positive button clears the
					// area field and restores its hint so the user can retype.
					new AlertDialog.Builder(XgDnhActivity.this)
							.setMessage("请核对新增农户的亩数")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											initXg();
										}
									})
							.setPositiveButton("亩数错误",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											et_ms.setText("");
											et_ms.setHint("种地亩数");
										}
									}).create().show();
				} else {
					initXg();
				}
			}

		}

	};

	/**
	 * Builds the request from the form's current text, so the values sent are whatever the user
	 * left after validation.
	 */
	protected void initXg() {
		MessageRequest request = new MessageRequest(
				"FarmerRecords/Farmer.asmx/SaveFarmer");
		request.add("AppType", "WD");
		request.add("AccountID", CommonMethod_Share.getAccountId(this));
		request.add("UserID", CommonMethod_Share.getUserId(this));
		request.add("RetailerID", lssID);
		request.add("FarmerID", hyID);
		request.add("FarmerMobile", CommonClass.getEditText(et_phone));
		request.add("FarmerRealName", CommonClass.getEditText(et_name));
		request.add("FarmerVillage", CommonClass.getEditText(et_cz));
		if (!TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
			request.add("FarmerMu", CommonClass.getEditText(et_ms));
		} else {
			request.add("FarmerMu", String.valueOf(0));
		}
		// A cleared remark field keeps the remark from the intent. The same value is both sent and
		// returned to the caller.
		if (!TextUtils.isEmpty(CommonClass.getEditText(et_remark))) {
			remark = CommonClass.getEditText(et_remark);
		}
		request.add("Remark", remark);

		// A fresh task is created on each save because an AsyncTask instance can be executed only
		// once.
		xgDnh = new XgDnh();
		xgDnh.execute(request);

	}

	class XgDnh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], XgDnhActivity.this);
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
				// Dismissed first so the dialog closes whatever the outcome.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(XgDnhActivity.this, "访问超时，请重试！");
				} else {
					// Success is the literal string "true". Any other value shows the server's
					// message and keeps the screen open.
					if (result.success.equals("true")) {
						Intent intent = new Intent();
						intent.putExtra("hyName", CommonClass.getEditText(et_name));
						intent.putExtra("hyPhone", CommonClass.getEditText(et_phone));
						intent.putExtra("hyCz", CommonClass.getEditText(et_cz));
						// Parsed back to an int to match the int extra that onCreate reads with
						// getIntExtra.
						intent.putExtra("hyMs",
								Integer.parseInt(CommonClass.getEditText(et_ms)));
						intent.putExtra("remark", remark);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ShowDialog.showToast(XgDnhActivity.this, result.message);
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
				// Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead
				// of onPostExecute, so no result is handled.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						xgDnh.cancel(true);
					}
				});
				progressDialog.setMsg("正在修改...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
