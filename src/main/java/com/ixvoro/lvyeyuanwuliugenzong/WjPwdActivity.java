/*
 * Runs the forgotten-password flow. The user enters a phone number and asks for an SMS code, which
 * is requested from SendCheckCode, then sends the code to LoginBySms. On success the returned
 * operator record is saved to shared preferences. The app then either opens XgmmActivity to set a
 * new password, or, when the server returns a new-version URL, offers to download and install an
 * update. Both request tasks share one progressDialog. The download task sets apkpath, which
 * OpenAPK, initDialog and onActivityResult then read to install or show the package.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.WangDianOperator;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.CountDownButtonHelper;
import com.ixvoro.lvyeyuanwuliugenzong.util.DownLoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ScreenManager;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WjPwdActivity extends BaseActivity {
	private TextView title, tv_right;
	private RelativeLayout maintitle;

	private EditText et_phone, et_yzm;
	private Button btn_getyzm, btn_login;

	/**
	 * Shared by GetYzm and YzmLogin, so each task sets its own cancel listener in onPreExecute
	 * before showing it.
	 */
	private LoadingDialog progressDialog;
	Gson gson;
	/**
	 * Each task is kept in a field so that the dialog's cancel listener can reach the running
	 * instance and cancel it.
	 */
	GetYzm getYzm;
	YzmLogin yzmLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wj_pwd);

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("忘记密码");
		maintitle = getRela(R.id.main_title);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		title.setTextColor(getResources().getColor(R.color.white));
		tv_right.setVisibility(View.GONE);

		initVariable();
		initView();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		et_phone = getEt(R.id.et_wjpwd_phone);
		et_yzm = getEt(R.id.et_wjpwd_yzm);
		btn_getyzm = getBtn(R.id.btn_wjpwd_getyzm);
		btn_login = getBtn(R.id.btn_wjpwd_login);

		btn_getyzm.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
	}

	/**
	 * Buttons are told apart by identity. Getting a code needs only a non-empty phone field, and
	 * logging in needs only a non-empty code field; nothing else is checked before the request.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == btn_getyzm) {
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					initGetYzm();
				} else {
					ShowDialog.showToast(WjPwdActivity.this, "请输入手机号！");
				}
			}
			if (view == btn_login) {
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_yzm))) {
					initYzmLogin();
				} else {
					ShowDialog.showToast(WjPwdActivity.this, "请输入验证码！");
				}
			}
		}
	};

	/**
	 * A new task is created on every click because an AsyncTask instance can only be executed
	 * once.
	 */
	protected void initGetYzm() {
		MessageRequest msq = new MessageRequest("WLGZ/WLGZ.asmx/SendCheckCode");
		msq.add("UserName", CommonClass.getEditText(et_phone));
		getYzm = new GetYzm();
		getYzm.execute(msq);
	}

	/**
	 * Sends the phone, the SMS code, the app's version name and the mobiletype string resource, so
	 * the reply can carry both the operator data and any update info.
	 */
	protected void initYzmLogin() {
		MessageRequest msq = new MessageRequest("WLGZ/WLGZ.asmx/LoginBySms");
		msq.add("UserName", CommonClass.getEditText(et_phone));
		msq.add("SmsCheckCode", CommonClass.getEditText(et_yzm));
		msq.add("NowVersion", BuildConfig.VERSION_NAME);
		msq.add("mobiletype", getResources().getString(R.string.mobiletype));
		yzmLogin = new YzmLogin();
		yzmLogin.execute(msq);
	}

	/**
	 * Stores the operator ID under "User_Id"; the message argument is not used, like in the save
	 * methods below.
	 */
	private void saveData(String message, String UserId) {
		CommonMethod_Share.setToShare(this, "User_Id", UserId);
	}

	// 保存AccountID
	private void saveAccountId(String message, String accountID) {
		CommonMethod_Share.setToShare(this, "AccountID", accountID);
	}

	// 保存是否是管理员
	private void saveIsManager(String message, String isManager) {
		CommonMethod_Share.setToShare(this, "IsManager", isManager);
	}

	// 保存网点ID
	private void saveWangDianId(String message, String wangDianID) {
		CommonMethod_Share.setToShare(this, "WangDianId", wangDianID);
	}

	// 保存网点操作员姓名
	private void saveName(String message, String name) {
		CommonMethod_Share.setToShare(this, "WangDianOpretorName", name);
	}

	// 保存网点操作员手机号
	private void savePhone(String message, String phone) {
		CommonMethod_Share.setToShare(this, "WangDianOpretorPhone", phone);
	}

	/**
	 * Runs the code request off the main thread. Any exception in the request becomes null, which
	 * onPostExecute reports as a timeout alert.
	 */
	class GetYzm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], WjPwdActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse msg) {
			super.onPostExecute(msg);
			try {
				progressDialog.dismiss();
				if (msg == null) {
					ShowDialog.showAlert(WjPwdActivity.this, "访问超时，请重试！");
				} else {
					// On success the countdown helper takes over the button with the retry label;
					// its finish listener re-enables the button and restores the green background.
					// On failure the server's message is shown as a toast.
					if (msg.success.equals("true")) {
						CountDownButtonHelper helper = new CountDownButtonHelper(btn_getyzm, "重新获取验证码", 60, 1);
						helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

							@Override
							public void finish() {
								btn_getyzm.setEnabled(true);
								btn_getyzm.setBackgroundColor(getResources().getColor(R.color.green));
							}
						});
						helper.start();
					} else {
						ShowDialog.showToast(WjPwdActivity.this, msg.message);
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
				// Cancelling the shared dialog cancels this task through the getYzm field. A
				// cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is
				// shown.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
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

	class YzmLogin extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], WjPwdActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse msg) {
			super.onPostExecute(msg);
			try {
				progressDialog.dismiss();
				if (msg == null) {
					ShowDialog.showAlert(WjPwdActivity.this, "访问超时，请重试！");
				} else {
					if (msg.success.equals("true")) {

						// On success the message field holds the operator as JSON, which Gson maps
						// onto WangDianOperator.
						final WangDianOperator wdo = gson.fromJson(msg.message, WangDianOperator.class);

						// All operator fields are saved before branching, so both the password
						// screen and the update path start with the user's data stored.
						saveData(msg.message, wdo.ID);
						// 保存AccountID
						saveAccountId(msg.message, wdo.AccountID);
						// 保存是否是管理员
						saveIsManager(msg.message, wdo.IsManager);
						// 保存网点ID
						saveWangDianId(msg.message, wdo.WangDianID);
						// 保存网点操作员姓名
						saveName(msg.message, wdo.Name);
						// 保存网点操作员手机号
						savePhone(msg.message, wdo.Mobile);

						// An empty NewVersionUrl means no update. The code just typed is passed on
						// with flag "设置密码" so the next screen can set the password with it.
						if (wdo.NewVersionUrl.equals("")) {
							Intent intent = new Intent(WjPwdActivity.this, XgmmActivity.class);
							intent.putExtra("flag", "设置密码");
							intent.putExtra("yzm", CommonClass.getEditText(et_yzm));
							startActivity(intent);
						} else {
							final MyAlertDialog md = new MyAlertDialog(WjPwdActivity.this);
							md.setTitle("更新提示");
							md.setMessage("更新说明：" + wdo.NewVersionInfo);
							md.setPositiveButton("更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									md.dismiss();
									// The task is kept in dt so the download dialog's cancel
									// listener can cancel it.
									dt = new DownLoadTask();
									dt.execute(wdo.NewVersionUrl);
								}
							});
							md.setNegativeButton("不更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									md.dismiss();
									BaseActivity.setInt(MainActivity.class);
								}
							});
							md.show();
						}
					} else {
						ShowDialog.showToast(WjPwdActivity.this, msg.message);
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
						yzmLogin.cancel(true);
					}
				});
				progressDialog.setMsg("正在登录...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	DownLoadingDialog downLoadingDialog;

	/**
	 * Downloads the update package into CommonClass.getApkPath() as "<app_name>.apk", reports
	 * percent progress, and returns the file for onPostExecute to check.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			String url = params[0];
			File apkFile = null;
			OutputStream output = null;
			InputStream is = null;
			HttpURLConnection httpCon = null;
			try {
				// 下载为本地文件
				String appName = getString(R.string.app_name);
				String apkDir = CommonClass.getApkPath();
				String filePath = apkDir + File.separator + appName + ".apk";
				apkFile = new File(filePath);
				// Any earlier package with the same name is removed first, so a stale file is
				// never installed in place of the new download.
				if (apkFile.exists() && apkFile.isFile()) {
					apkFile.delete();
				}
				apkFile.createNewFile();

				URL url1 = new URL(url);
				httpCon = (HttpURLConnection) url1.openConnection();
				is = httpCon.getInputStream();
				// fileLength starts at 1, so dividing by it in the loop never divides by zero if
				// getContentLength throws.
				long fileLength = 1;
				try {
					fileLength = httpCon.getContentLength();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				output = new FileOutputStream(apkFile);
				byte data[] = new byte[1024 * 4];

				int bytesum = 0;
				int byteread = 0;
				// 读取安装包到本地
				while ((byteread = is.read(data)) != -1) {
					output.write(data, 0, byteread);
					bytesum += byteread;
					try {
						// Progress is bytes so far over the total, times 100. For example, 8192 of
						// 40960 bytes gives 20.
						publishProgress(((int) ((bytesum / (float) fileLength) * 100)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				output.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
				// A download cut off midway is no package: drop it, so it shows as failed
				if (apkFile != null) {
					apkFile.delete();
				}
			} finally {
				// The output stream is closed in its own try, so a failure there still lets the
				// input stream close and the connection disconnect.
				try {
					output.close();
				} catch (Exception e) {
					// 关闭流发生异常
					e.printStackTrace();
				}
				try {
					is.close();
					httpCon.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The file is returned even after a failed download. A file deleted in the catch has
			// length 0, so onPostExecute reports it as failed. Null is returned only when the
			// exception came before the File was created.
			return apkFile;
		}

		@Override
		protected void onPostExecute(File result) {
			try {
				downLoadingDialog.dismiss();
				// Null and an empty file are kept as separate cases: null gets the timeout alert
				// and an empty file gets the download-failed alert. Only a non-empty file goes on
				// to install.
				if (result == null) {
					// 请求服务器超时
					ShowDialog.showAlert(WjPwdActivity.this, "访问超时！请重试！");
				} else {
					if (result.length() == 0) {
						ShowDialog.showAlert(WjPwdActivity.this, "安装文件下载失败，请重试！");
					} else {
						// apkpath is the shared hand-off to OpenAPK and initDialog.
						apkpath = result.getPath();
						OpenAPK();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
				downLoadingDialog.setProValue(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				// A new dialog is made for each download. It can be cancelled with Back, which
				// cancels dt, but not by touching outside it.
				downLoadingDialog = new DownLoadingDialog(WjPwdActivity.this, "正在下载...\t\t0%");
				downLoadingDialog.setCancelable(true);
				downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// 返回键取消时执行的动作
							dt.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				downLoadingDialog.setCanceledOnTouchOutside(false);
				downLoadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	DownLoadTask dt;
	private String apkpath = "";

	/**
	 * From Android O on, installing needs the unknown-sources permission, checked with
	 * canRequestPackageInstalls. If it is allowed, the installer is opened on the content Uri from
	 * CommonClass.getUri with request code 908. If not, one choice shows the manual-install dialog
	 * and the other opens this package's unknown-sources settings with code 777.
	 */
	public void OpenAPK() {
		try {
			boolean isAllow = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				isAllow = getPackageManager().canRequestPackageInstalls();
			}
			if (isAllow) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				String type = "application/vnd.android.package-archive";
				Uri uri = CommonClass.getUri(myActivity, apkpath);
				intent.setDataAndType(uri, type);
				startActivityForResult(intent, 908);
			} else {
				ShowDialog.showTwoBtn(myActivity, "安装失败：", "手机安全限制，自动安装应用需要打开未知来源权限，请去设置中开启权限！", "取消", "设置权限",
						new ShowDialog.showTwoBtnfaec() {

							@Override
							public void Clickpos() {
								initDialog();
							}

							@Override
							public void Clickneg() {
								Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
										Uri.parse("package:" + myActivity.getPackageName()));
								startActivityForResult(intent1, 777);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows apkpath so the user can install the package by hand. Confirming calls ScreenManager's
	 * popAllActivityExceptOne.
	 */
	private void initDialog() {
		ShowDialog.showTwoBtn(myActivity, "安装提示", "自动安装失败，请选择安装包手动安装！安装包路径：" + apkpath, "确定", "", new ShowDialog.showTwoBtnfaec() {

			@Override
			public void Clickpos() {
				ScreenManager.getScreenManager().popAllActivityExceptOne();
			}

			@Override
			public void Clickneg() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 908) {
			ShowDialog.showTwoBtn(myActivity, "安装提示", "软件未安装成功，确定重新安装？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {

				@Override
				public void Clickpos() {
					OpenAPK();
				}

				@Override
				public void Clickneg() {
					initDialog();
				}
			});
		}
		if (requestCode == 777) {
			OpenAPK();
		}
	}
}
