/*
 * Runs the login screen: it checks the typed account and password, stores them, sends a login
 * request on a background task, and on success saves the operator's details and goes to
 * MainActivity. A successful login can also offer an update. The update path downloads the package
 * with a second background task, then launches the installer or sends the user to the
 * unknown-sources permission page. Both tasks report back on the UI thread, which drives the
 * dialogs. Fields shared across these steps are apkpath, set after a download and read by OpenAPK,
 * and the two task and dialog references, which the cancel listeners use.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import java.util.LinkedHashMap;

/**
 * Most settings live in the store behind CommonMethod_Share, keyed by string names. Those keys are
 * how this screen's steps and later launches pass values between one another.
 */
public class LoginActivity extends BaseActivity {

    private EditText et_password, et_username;
    private Button btn_login;
    private TextView tv_wjpwd, tv_xlqh;
    private RelativeLayout rel_ts;
    private LoadingDialog progressDialog;
    /**
     * Holds the running login task, so the progress dialog's cancel listener can cancel it.
     */
    StartLogin startLogin;
    /**
     * Holds the running download task, so the download dialog's cancel listener can cancel it.
     */
    DownLoadTask dt;
    Gson gson;

    /**
     * One listener serves all four clickable views and compares the clicked view against each
     * field. The views must be assigned in initView before any click arrives.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_xlqh) {
                // Toggles the stored line label between its two values; any other stored value is
                // left unchanged.
                if ("移动联通".equals(tv_xlqh.getText().toString())) {
                    CommonMethod_Share.setToShare(LoginActivity.this, "HTTP_Name", "省外电信");
                } else if ("省外电信".equals(tv_xlqh.getText().toString())) {
                    CommonMethod_Share.setToShare(LoginActivity.this, "HTTP_Name", "移动联通");
                }
                // Re-reads the stored label so the text and colour of tv_xlqh follow the new
                // choice.
                initData();
                ShowDialog.showToast(myActivity, "线路切换成功");
            }

            // Storing a non-empty tag makes initData keep this hint hidden on later calls, until a
            // timeout failure shows it again.
            if (v == rel_ts) {
                rel_ts.setVisibility(View.GONE);
                CommonMethod_Share.setToShare(LoginActivity.this, "HTTP_Name_Tag", "HTTP_Name_Tag");
            }

            if (v == btn_login) {
                // The account and password are saved before the request is sent, so initData
                // refills them on the next visit even if the login fails.
                if (initYz() && CommonClass.NetWorkStatus(LoginActivity.this)) {
                    // 保存账号密码
                    CommonMethod_Share.setToShare(LoginActivity.this, "Login_Name", CommonClass.getEditText(et_username));
                    CommonMethod_Share.setToShare(LoginActivity.this, "Login_Pwd", CommonClass.getEditText(et_password));
                    initLogin();
                }
            }

            if (v == tv_wjpwd) {
                setInt(WjPwdActivity.class);
            }
        }
    };

    // apk下载后的保存路径
    private String apkpath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVariable and initView must run before initData, which writes to the views and the
        // gson and dialog fields they set up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        initVariable();
        initView();
        initPermission();
        initData();
    }

    // 权限处理
    private void initPermission() {
        // The LinkedHashMap keeps insertion order, so the label-to-reason pairs stay in the order
        // they are added here.
        LinkedHashMap<String, String> permissionInfo = new LinkedHashMap<String, String>();
        permissionInfo.put("存储权限", "软件更新/保存文档/照片等文件");
        permissionInfo.put("电话权限", "读取手机识别码/软件版本等信息");
        permissionInfo.put("相机权限", "拍摄照片/录像");
        permissionInfo.put("位置权限", "获取位置信息");
        // Passes five permissions, the reason map and request code 2 to the base class's
        // requestPermission.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, permissionInfo, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a stored address entered elsewhere is kept, while an empty one
        // falls back to the built-in default.
        initAddr();
    }

    private void initAddr() {
        String name = CommonMethod_Share.getFrShare(LoginActivity.this, "IP_ADDR");
        String pt = CommonMethod_Share.getFrShare(LoginActivity.this, "PORT_ADDR");
        // Only an empty IP decides the default; if the IP is set, the port is written back as it
        // is, even when it is empty.
        if (name.equals("")) {
            CommonMethod_Share.setToShare(LoginActivity.this, "IP_ADDR", "203.0.113.10");
            CommonMethod_Share.setToShare(LoginActivity.this, "PORT_ADDR", "70");
        } else {
            CommonMethod_Share.setToShare(LoginActivity.this, "IP_ADDR", name);
            CommonMethod_Share.setToShare(LoginActivity.this, "PORT_ADDR", pt);
        }

    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(LoginActivity.this);
    }

    private void initView() {
        et_password = (EditText) findViewById(R.id.et_login_password);
        et_username = (EditText) findViewById(R.id.et_login_username);
        btn_login = (Button) findViewById(R.id.login_dl);
        tv_wjpwd = getTe(R.id.tv_login_wjpwd);
        rel_ts = findViewById(R.id.rel_ts);
        tv_xlqh = findViewById(R.id.tv_xlqh);
        btn_login.setOnClickListener(onClick);
        tv_wjpwd.setOnClickListener(onClick);
        tv_xlqh.setOnClickListener(onClick);
        rel_ts.setOnClickListener(onClick);
    }

    private void initData() {
        // The line-switch hint shows until its tag has been stored by tapping it.
        if (TextUtils.isEmpty(CommonMethod_Share.getFrShare(this, "HTTP_Name_Tag"))) {
            rel_ts.setVisibility(View.VISIBLE);
        } else {
            rel_ts.setVisibility(View.GONE);
        }

        String s = CommonMethod_Share.getFrShare(this, "HTTP_Name");
        // An empty stored label is written back as the first label, so the toggle in onClick
        // always finds one of its two values afterwards.
        if (TextUtils.isEmpty(s) || "移动联通".equals(s)) {
            tv_xlqh.setText("移动联通");
            CommonMethod_Share.setToShare(this, "HTTP_Name", "移动联通");
            tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_ydlt));
        } else {
            tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_swdx));
            tv_xlqh.setText(s);
        }

        // 读取保存的账号密码
        String name = CommonMethod_Share.getFrShare(this, "Login_Name");
        // Credentials come from the values saved on the last login click; empty ones leave the
        // fields as they are.
        String pwd = CommonMethod_Share.getFrShare(this, "Login_Pwd");

        if (!TextUtils.isEmpty(name)) {
            et_username.setText(name);
        }
        if (!TextUtils.isEmpty(pwd)) {
            et_password.setText(pwd);
        }
    }

    // 返回键弹出退出提示
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished by default and the
        // exit dialog decides instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ShowDialog.showExit(LoginActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 登录
    private void initLogin() {
        // Builds the request for the Login service path with the typed credentials, the app's
        // VERSION_NAME and the device type. The server can then compare the version and return
        // update fields.
        MessageRequest mr = new MessageRequest("WLGZ/WLGZ.asmx/Login");
        mr.add("username", CommonClass.getEditText(et_username));
        mr.add("password", CommonClass.getEditText(et_password));
        // 当前版本
        mr.add("NowVersion", BuildConfig.VERSION_NAME);
        // 当前设备是安卓手机
        mr.add("mobiletype", "android");
        startLogin = new StartLogin();
        startLogin.execute(mr);
    }

    /**
     * 验证登录信息
     */
    private boolean initYz() {
        // Each check trims nothing and only rejects an exactly empty field. Account is checked
        // first, so with both empty only the account toast shows.
        try {
            if (getEtText(et_username).equals("")) {
                ShowDialog.showToast(LoginActivity.this, "请输入账号");
                return false;
            }
            if (getEtText(et_password).equals("")) {
                ShowDialog.showToast(LoginActivity.this, "请输入密码");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores the whole JSON reply together with the operator ID.
     */
    private void saveData(String message, String userId) {
        CommonMethod_Share.setToShare(LoginActivity.this, "SHARE_LOGIN_TEXTE", message);
        CommonMethod_Share.setToShare(LoginActivity.this, "User_Id", userId);
    }

    // 保存账号ID
    private void saveAccountId(String message, String accountId) {
        CommonMethod_Share.setToShare(LoginActivity.this, "AccountID", accountId);
    }

    // 保存是否是管理员
    private void saveIsManager(String message, String isManager) {
        CommonMethod_Share.setToShare(LoginActivity.this, "IsManager", isManager);
    }

    // 保存网点ID
    private void saveWangDianId(String message, String wangDianId) {
        CommonMethod_Share.setToShare(LoginActivity.this, "WangDianId", wangDianId);
    }

    // 保存姓名
    private void saveName(String message, String name) {
        CommonMethod_Share.setToShare(LoginActivity.this, "WangDianOpretorName", name);
    }

    // 保存手机号
    private void savePhone(String message, String phone) {
        CommonMethod_Share.setToShare(LoginActivity.this, "WangDianOpretorPhone", phone);
    }

    /**
     * 登录请求
     */
    class StartLogin extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        /**
         * Runs the request off the UI thread. Any exception becomes a null result, which
         * onPostExecute reports as a network or timeout alert.
         */
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], LoginActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * If the task is cancelled from the progress dialog, AsyncTask calls this instead of
         * onPostExecute, so no result dialog or navigation follows.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse response) {
            super.onPostExecute(response);
            try {
                // The dialog is dismissed first, so it closes on every outcome, including when
                // parsing throws further down.
                progressDialog.dismiss();
                // A null result is reported by rechecking connectivity: offline gives the
                // no-network alert, otherwise a timeout alert.
                if (response == null) {
                    if (!CommonClass.NetWorkStatus(LoginActivity.this)) {
                        ShowDialog.showAlert(LoginActivity.this, "当前无网络，请检查网络设置后重试！");
                    } else {
                        ShowDialog.showAlert(LoginActivity.this, "访问超时，请重试！");
                    }

                } else {//请求网络成功
                    // The success field is compared as the string "true". The message then holds
                    // the operator JSON that is parsed into WangDianOperator.
                    if (response.success.equals("true")) {
                        // 登录成功，解析Json
                        WangDianOperator operator = gson.fromJson(response.message, WangDianOperator.class);
                        // 保存登录信息
                        saveData(response.message, operator.ID);
                        // Each operator field is saved under its own key, for use by later
                        // screens.
                        saveAccountId(response.message, operator.AccountID);
                        saveIsManager(response.message, operator.IsManager);
                        saveWangDianId(response.message, operator.WangDianID);
                        saveName(response.message, operator.Name);
                        savePhone(response.message, operator.Mobile);

                        // 判断是否有可升级版本
                        if (operator.NewVersionUrl.equals("")) {
                            // An empty update URL means no new version, so the app goes straight
                            // to MainActivity.
                            setInt(MainActivity.class);
                        } else {
                            // 提示更新，"0"时允许不更新
                            MyAlertDialog md = new MyAlertDialog(LoginActivity.this);
                            // The dialog always gets an update button that starts DownLoadTask on
                            // the given URL.
                            md.setTitle("更新提示");
                            md.setMessage("更新说明：" + operator.NewVersionInfo);
                            md.setPositiveButton("更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    md.dismiss();
                                    dt = new DownLoadTask();
                                    dt.execute(operator.NewVersionUrl);
                                }
                            });

                            // A skip button is added only when the update level is "0"; for any
                            // other level only the update button is set.
                            if ("0".equals(operator.NewVersionUpdateLeve)) {
                                md.setNegativeButton("不更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        md.dismiss();
                                        setInt(MainActivity.class);
                                    }
                                });
                            }
                            md.show();

                        }

                    } else {
                        // A failure message containing the network-timeout phrase re-shows the
                        // line-switch hint, so the user can try the other line.
                        if (response.message.contains("访问网络超时")) {
                            rel_ts.setVisibility(View.VISIBLE);
                            ShowDialog.showAlert(LoginActivity.this, "请点击右下方切换网络");
                        } else {
                            ShowDialog.showAlert(LoginActivity.this, response.message);
                        }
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
                // Cancelling the progress dialog cancels startLogin with interruption allowed.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startLogin.cancel(true);
                    }
                });

                progressDialog.setMsg("正在登录...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void OpenAPK() {
        // Before Android 8.0 the install permission is taken as granted; from 8.0 on it is read
        // from canRequestPackageInstalls.
        try {
            // 是否有安装未知来源应用的权限
            boolean haveInstallPermission = true;
            // 8.0版本及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            }
            if (haveInstallPermission) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置标记

                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The package URI comes from CommonClass.getUri with the path saved in apkpath and
                // the APK MIME type. Request code 908 routes the return to onActivityResult.
                intent.setDataAndType(CommonClass.getUri(myActivity, apkpath), "application/vnd.android.package-archive"); // 设置类型
                startActivityForResult(intent, 908);

            } else {
                // Without the permission, Clickpos falls back to the manual-install notice.
                // Clickneg opens this app's unknown-sources page with code 777, and the return
                // from that page retries OpenAPK.
                ShowDialog.showTwoBtn(myActivity, "安装失败：", "手机安全限制，自动安装应用需要打开未知来源权限，请去设置中开启权限！", "取消", "设置权限", new ShowDialog.showTwoBtnfaec() {
                    @Override
                    public void Clickpos() {
                        initDialog();
                    }

                    @Override
                    public void Clickneg() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + myActivity.getPackageName()));
                        startActivityForResult(intent, 777);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        // Shows the downloaded package path so the user can install it by hand. Its confirm action
        // calls ScreenManager's popAllActivityExceptOne.
        ShowDialog.showTwoBtn(myActivity, "安装提示", "自动安装失败，请选择安装包手动安装！安装包路径：" + apkpath, "确定", "", new ShowDialog.showTwoBtnfaec() {
            @Override
            public void Clickpos() {
                // 关闭其余活动
                ScreenManager.getScreenManager().popAllActivityExceptOne();
            }

            @Override
            public void Clickneg() {

            }
        });
    }

    // 从安装界面或权限设置返回后再次处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 从安装界面返回，提示重新安装
        if (requestCode == 908) {
            // Any return from the installer (code 908) asks whether to retry, whatever the
            // resultCode. Confirm calls OpenAPK again and cancel shows the manual-install notice.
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

        // Back from the permission page, OpenAPK checks the permission again, so a refusal leads
        // back to its two-button dialog.
        if (requestCode == 777) {
            OpenAPK();
        }
    }

    // 下载app
    class DownLoadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... params) {
            // Downloads the URL into a file named after the app inside CommonClass.getApkPath. It
            // returns that file, or null if the path could not be built.
            String url = params[0];

            OutputStream os = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            File file = null;
            int downloaded;
            // Length defaults to 1 and stays 1 if getContentLength throws, so the progress
            // division still has a divisor.
            long fileLength = 1;
            try {
                String filename = getString(R.string.app_name);
                file = new File(CommonClass.getApkPath() + File.separator + filename + ".apk");
                // 删除旧的安装包
                if (file.exists() && file.isFile()) {
                    // Any earlier package is removed so the new download starts from an empty
                    // file.
                    file.delete();
                }

                file.createNewFile();
                URL apkUrl = new URL(url);
                conn = (HttpURLConnection) apkUrl.openConnection();
                is = conn.getInputStream();
                fileLength = 1;
                try {
                    fileLength = conn.getContentLength();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                os = new FileOutputStream(file);
                downloaded = 0;
                // Copies in 4 KB chunks and counts the bytes written for progress.
                byte[] buf = new byte[1024 * 4];
                int ch;
                while ((ch = is.read(buf)) != -1) {
                    os.write(buf, 0, ch);
                    downloaded += ch;

                    try {
                        // Percent is downloaded divided by length, times 100. For example, 2048 of
                        // 8192 bytes gives 25.
                        this.publishProgress((int) (((float) downloaded / fileLength) * 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                os.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
                // A download cut off midway is no package: drop it, so it shows as failed
                if (file != null) {
                    file.delete();
                }
            } finally {
                try {
                    // Each close is wrapped on its own, so a stream left null by an earlier
                    // failure does not stop the connection from being disconnected.
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    is.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After a failure the file is deleted but still returned, so onPostExecute sees a
            // length of 0 and reports a failed download.
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                // A null file means the path step failed before the download began, which is shown
                // as a timeout. A zero-length file means the download failed.
                downLoadingDialog.dismiss();
                if (file != null) {
                    if (file.length() == 0) {
                        ShowDialog.showAlert(LoginActivity.this, "安装文件下载失败，请重试！");
                    } else {
                        // The path is stored before OpenAPK because OpenAPK, the retry in
                        // onActivityResult and initDialog all read apkpath.
                        apkpath = file.getPath();
                        OpenAPK();
                    }
                } else {
                    ShowDialog.showAlert(LoginActivity.this, "访问超时！请重试！");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // Shows the same percent value as text and on the progress bar.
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
                // The dialog is created fresh for each download and kept in the shared field that
                // onProgressUpdate and onPostExecute use.
                downLoadingDialog = new DownLoadingDialog(LoginActivity.this, "正在下载...\t\t0%");
                downLoadingDialog.setCancelable(true);
                // Cancelling by back press cancels dt. AsyncTask then skips onPostExecute, so no
                // install is attempted.
                downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            dt.cancel(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Touches outside are ignored, so the download is only cancelled on purpose.
                downLoadingDialog.setCanceledOnTouchOutside(false);
                downLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Assigned in DownLoadTask.onPreExecute; it is null until the first download starts.
     */
    DownLoadingDialog downLoadingDialog;
}
