/*
 * Collects a typed reason for an exception on one logistics record and submits it as feedback.
 * onCreate sets up the title bar, creates the loading dialog, wires the cancel and submit buttons,
 * and reads LX_No and WangDianName from the launching Intent. Submit runs initTj, which checks the
 * text and packs it with operator details from CommonMethod_Share into a JSON string. It then
 * starts TjFkInfo to post that string off the UI thread. When the server reports success, the
 * activity returns RESULT_OK to its caller and closes; otherwise it stays open and shows a
 * message.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONObject;

public class YiChangFanKuiActivity extends BaseActivity {

	private RelativeLayout maintitle;
	private TextView title;
	private TextView title_right;

	private EditText et_ycyy;// 异常原因

	private Button btn_qx;// 取消
	private Button btn_tj;// 提交

	Gson gson;
	private LoadingDialog progressDialog;
	/**
	 * Both are copied from the launching Intent in initData and end up in the feedback JSON; an
	 * Intent without these extras leaves them null.
	 */
	private String LX_No;
	private String WangDianName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yi_chang_fan_kui);
		title = getTe(R.id.title_text);
		title_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		title.setText("异常反馈");
		title_right.setText("");
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		// progressDialog must exist before any submit, because TjFkInfo's callbacks use it without
		// a null check.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_ycyy = getEt(R.id.et_ycfk_yy);

		btn_qx = getBtn(R.id.btn_ycfk_qx);
		btn_tj = getBtn(R.id.btn_ycfk_tj);

		btn_qx.setOnClickListener(onClick);
		btn_tj.setOnClickListener(onClick);
	}

	private void initData() {
		Intent intent = getIntent();
		LX_No = intent.getStringExtra("LX_No");
		WangDianName = intent.getStringExtra("WangDianName");
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_qx) {// 取消
				goback(btn_qx);
			}
			if (v == btn_tj) {// 提交
				initTj();
			}
		}
	};

	// ===========提交===========
	TjFkInfo tjFkInfo;

	protected void initTj() {
		// Blank or whitespace-only input stops here with a toast, so no request is built.
		if (!(et_ycyy.getText().toString().trim().equals(""))
				&& et_ycyy.getText().toString() != null) {

			String Content = CommonClass.getEditText(et_ycyy);
			String AddTime = CommonClass.getTime();
			JSONObject json = new JSONObject();
			try {
				// An empty ID goes with a new record; Content is the field text and AddTime the
				// current time from CommonClass.
				json.put("ID", "");
				json.put("Content", Content);
				json.put("LX_No", LX_No);
				json.put("WangDianID", CommonMethod_Share.getWangDianId(YiChangFanKuiActivity.this));
				json.put("WangDianName", WangDianName);
				json.put("OperatorName",
						CommonMethod_Share.getWangDianOperatorName(YiChangFanKuiActivity.this));
				json.put("OperatorTel", CommonMethod_Share
						.getWangDianOperatorPhone(YiChangFanKuiActivity.this));
				json.put("AddTime", AddTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The whole feedback object travels as one string parameter, jsonInfo, next to the
			// account, outlet, app-type and user identifiers.
			MessageRequest msg = new MessageRequest(
					"WLGZ/WLGZ.asmx/SaveFeedback");
			msg.add("AccountID",
					CommonMethod_Share.getAccountId(YiChangFanKuiActivity.this));
			msg.add("WangDianID",
					CommonMethod_Share.getWangDianId(YiChangFanKuiActivity.this));
			msg.add("AppType", "WD");
			msg.add("UserID",
					CommonMethod_Share.getUserId(YiChangFanKuiActivity.this));
			msg.add("jsonInfo", json.toString());
			// The task is kept in a field so the loading dialog's cancel listener can reach and
			// cancel it.
			tjFkInfo = new TjFkInfo();
			tjFkInfo.execute(msg);
		} else {
			ShowDialog.showToast(YiChangFanKuiActivity.this, "请输入异常原因！");
		}
	}

	class TjFkInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq
						.GetReturnMsg(params[0], YiChangFanKuiActivity.this);
			} catch (Exception e) {
				// Any exception from the HTTP call becomes null, which onPostExecute reports as a
				// timeout.
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				// Only the exact string "true" counts as success; for example "false" or "True"
				// both lead to the failure toast.
				if (response == null) {
					ShowDialog.showAlert(YiChangFanKuiActivity.this, "访问超时，请重试！");
				} else if (response.success.equals("true")) {
					// RESULT_OK is set before finish() so the calling activity's onActivityResult
					// sees the submission as done.
					setResult(RESULT_OK);
					ShowDialog.showToast(YiChangFanKuiActivity.this, "提交成功");
					YiChangFanKuiActivity.this.finish();
				} else {
					ShowDialog.showToast(YiChangFanKuiActivity.this, "提交失败，请重试！");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Cancelling the dialog cancels the running task with interruption, so
				// onPostExecute is not called for it.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								tjFkInfo.cancel(true);
							}
						});
				progressDialog.setMsg("提交中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
