/*
 * Sets or changes the user's password, in the mode named by the "flag" extra. In change mode the
 * layout shows a verification-code row whose button calls initGetYzm. On success, that sends the
 * stored mobile number to SendCheckCode and starts a countdown helper on the button. The confirm
 * button validates the new password, plus the code in change mode, and initXgmm sends
 * UpdatePassword with the user id, code and new password on an Xgmm task. Both tasks share one
 * loading dialog. A successful update calls setInt with MainActivity.class, and failures show the
 * server message or a timeout alert.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.CountDownButtonHelper;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

public class XgmmActivity extends BaseActivity {
	private RelativeLayout maintitle;
	private TextView title, tv_right, tv_newmmtext;
	private EditText et_oldpwd, et_newpwd, et_qrnewpwd, et_yzm;
	private Button btn_sure, btn_getyzm;
	private LinearLayout ll_yzm;

	/**
	 * Selects the mode. When it is empty or matches neither mode string, no title is set, the
	 * views keep their layout visibility and the confirm button does nothing.
	 */
	private String flag;
	private LoadingDialog progressDialog;
	Gson gson;
	Xgmm xgmm;
	GetYzm getYzm;
	/**
	 * yzm comes from the intent. When it is non-empty it takes precedence over the typed code in
	 * initXgmm.
	 */
	private String userPhone, yzm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xgmm);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		// Read here, but initGetYzm fetches the mobile number again rather than using this field.
		userPhone = CommonMethod_Share.getMobile(this);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		yzm = intent.getStringExtra("yzm");
		if (!TextUtils.isEmpty(flag)) {
			if ("修改密码".equals(flag)) {
				title.setText("修改密码");
			} else if ("设置密码".equals(flag)) {
				title.setText("设置密码");
			}
		}
		title.setTextColor(getResources().getColor(R.color.white));
		// The title's right-hand text gets a listener but is hidden, and onClick only reacts to
		// btn_sure and btn_getyzm.
		tv_right.setText("确定");
		tv_right.setOnClickListener(onClick);
		tv_right.setVisibility(View.GONE);
		initVariable();
		initView();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		tv_newmmtext = getTe(R.id.tv_xgmm_text);
		et_oldpwd = getEt(R.id.et_xgmm_oldpwd);
		et_newpwd = getEt(R.id.et_xgmm_newpwd);
		et_qrnewpwd = getEt(R.id.et_xgmm_qrnewpwd);
		btn_sure = getBtn(R.id.btn_xgmm_sure);
		btn_getyzm = getBtn(R.id.btn_wjpwd_getyzm);
		et_yzm = getEt(R.id.et_wjpwd_yzm);
		ll_yzm = getLine(R.id.ll_yzm);
		// The old-password row is hidden in both modes. Only change mode shows the code row.
		if (!TextUtils.isEmpty(flag)) {
			if ("修改密码".equals(flag)) {
				tv_newmmtext.setVisibility(View.GONE);
				et_oldpwd.setVisibility(View.GONE);
				ll_yzm.setVisibility(View.VISIBLE);
			} else if ("设置密码".equals(flag)) {
				tv_newmmtext.setVisibility(View.GONE);
				et_oldpwd.setVisibility(View.GONE);
				ll_yzm.setVisibility(View.GONE);
			}
		}
		btn_sure.setOnClickListener(onClick);
		btn_getyzm.setOnClickListener(onClick);
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_sure) {
				if (!TextUtils.isEmpty(flag)) {
					// Change mode needs a new password, a matching confirmation and a code,
					// checked in that order. The first failed check is the only one reported.
					if ("修改密码".equals(flag)) {
						if (!TextUtils
								.isEmpty(CommonClass.getEditText(et_newpwd))) {
							if (!TextUtils.isEmpty(CommonClass
									.getEditText(et_qrnewpwd))) {
								if (CommonClass.getEditText(et_newpwd).equals(
										CommonClass.getEditText(et_qrnewpwd))) {
									if (!TextUtils.isEmpty(CommonClass
											.getEditText(et_yzm))) {
										initXgmm();
									} else {
										ShowDialog
												.showToast(XgmmActivity.this, "请输入验证码！");
									}
								} else {
									ShowDialog.showToast(XgmmActivity.this, "输入的新密码不一致！");
								}
							} else {
								ShowDialog.showToast(XgmmActivity.this, "请再次输入新密码！");
							}
						} else {
							ShowDialog.showToast(XgmmActivity.this, "请输入新密码！");
						}
					} else if ("设置密码".equals(flag)) {
						if (!TextUtils.isEmpty(CommonClass
								.getEditText(et_newpwd))) {
							if (!TextUtils.isEmpty(CommonClass
									.getEditText(et_qrnewpwd))) {

								if (CommonClass.getEditText(et_newpwd).equals(
										CommonClass.getEditText(et_qrnewpwd))) {
									initXgmm();
								} else {
									ShowDialog.showToast(XgmmActivity.this, "输入的新密码不一致！");
								}
							} else {
								ShowDialog.showToast(XgmmActivity.this, "请再次输入新密码！");
							}
						} else {
							ShowDialog.showToast(XgmmActivity.this, "请输入新密码！");
						}
					}

				}
			}

			// No checks guard this, so each tap sends another code request.
			if (v == btn_getyzm) {
				initGetYzm();
			}

		}

	};

	private void initXgmm() {
		// Use the code passed in the intent, otherwise the one typed in now
		String code = TextUtils.isEmpty(yzm) ? CommonClass.getEditText(et_yzm) : yzm;
		MessageRequest request = new MessageRequest(
				"WLGZ/WLGZ.asmx/UpdatePassword");
		request.add("UserId", CommonMethod_Share.getUserId(this));
		request.add("SmsCheckCode", code);
		// Only the new password is sent. The confirmation field is just compared in onClick, and
		// the old-password field is never read.
		request.add("NewPassword", CommonClass.getEditText(et_newpwd));
		// A new task per submission, since an AsyncTask runs only once.
		xgmm = new Xgmm();
		xgmm.execute(request);
	}

	protected void initGetYzm() {
		MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SendCheckCode");
		request.add("UserName", CommonMethod_Share.getMobile(this));

		getYzm = new GetYzm();
		getYzm.execute(request);
	}

	/**
	 * Sends the password update and reacts to the reply on the main thread.
	 */
	@SuppressWarnings("rawtypes")
	class Xgmm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], XgmmActivity.this);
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
				if (result == null) {
					ShowDialog.showAlert(XgmmActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						// The activity is not finished here, so it stays below whatever setInt
						// opens.
						setInt(MainActivity.class);
					} else {
						ShowDialog.showToast(XgmmActivity.this, result.message);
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
				// Both tasks share progressDialog, so each onPreExecute replaces the listener and
				// cancelling affects only the latest task.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						xgmm.cancel(true);
					}
				});
				progressDialog.setMsg("正在修改密码...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests a verification code and, on success, starts the resend countdown on the code
	 * button.
	 */
	@SuppressWarnings("rawtypes")
	class GetYzm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], XgmmActivity.this);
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
				if (result == null) {
					ShowDialog.showAlert(XgmmActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						// A new helper is created for each successful send. Its finish listener
						// re-enables the button and paints it green.
						CountDownButtonHelper helper = new CountDownButtonHelper(
								btn_getyzm, "重新获取验证码", 60, 1);
						helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

							@Override
							public void finish() {
								btn_getyzm.setEnabled(true);
								btn_getyzm.setBackgroundColor(getResources()
										.getColor(R.color.green));
							}
						});
						helper.start();
					} else {
						// On failure no countdown starts and the button stays as it was.
						ShowDialog.showToast(XgmmActivity.this, result.message);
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
						// Stored in a field so this listener can cancel the code request in
						// progress.
						getYzm.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取验证码...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
