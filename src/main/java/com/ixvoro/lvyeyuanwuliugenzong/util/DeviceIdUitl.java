/*
 * Produces a two-element device identifier array. From Build.VERSION_CODES.Q on, both entries hold
 * the same random UUID, which is kept in a private preference and mirrored in a hidden file so
 * either copy can restore the other. Below that level, the entries are the IMEI and IMSI from
 * TelephonyManager, read only when READ_PHONE_STATE is granted. getDevicesDir chooses where the
 * mirror file lives, and saveDeviceID and readDeviceID write and read it as UTF-8 text.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class DeviceIdUitl {

    /**
     * 文件初始化
     */
    private static final String DEVICES_FILE_NAME = ".DEVICES";
    /**
     * This relative path is placed under the external storage root when storage is mounted, or
     * under the app's files directory otherwise.
     */
    private static final String DEVICES_DIR = "alipay/cache/devices";
    public static final String DeviceIdUitlDeviceId = "DeviceIdUitlDeviceId";

    public static String[] getDevicesID(Context context) {
        // Both entries stay null when the permission is missing.
        String[] str = new String[2];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SharedPreferences sp = context.getSharedPreferences(DeviceIdUitlDeviceId, Context.MODE_PRIVATE);
                String preference = sp.getString(DeviceIdUitlDeviceId, "");
                //文件
                String fileReadDeviceID = readDeviceID(context);
                // There are four cases. If both are empty, a new UUID is made and written to the
                // file. If only the preference is set, the file is rewritten from it. If only the
                // file is set, the preference is restored from it. If both are set, the preference
                // wins even when the file differs, and the file is left as it is.
                if (TextUtils.isEmpty(preference) && TextUtils.isEmpty(fileReadDeviceID)) {
                    //生成设备ID
                    preference = UUID.randomUUID().toString();
                }
                if (!TextUtils.isEmpty(preference) && TextUtils.isEmpty(fileReadDeviceID)) {
                    //写入文件
                    saveDeviceID(context, preference);
                    fileReadDeviceID = preference;
                }

                if (TextUtils.isEmpty(preference) && !TextUtils.isEmpty(fileReadDeviceID)) {
                    //自愈 重新写入！
                    preference = fileReadDeviceID;
                }
                str[0] = preference;

                str[1] = preference;

                //重新写入！
                sp.edit().putString(DeviceIdUitlDeviceId, preference).commit();

            } else {

                TelephonyManager mTm = null;
                String imei = "";
                String imsi = "";
                mTm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                // Without the permission, a dialog is shown and an array of two nulls is returned;
                // the dialog's button only dismisses it.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    final MyAlertDialog myAlertDialog = new MyAlertDialog(context);
                    myAlertDialog.setTitle("权限缺失");
                    myAlertDialog.setMessage("请授予相关权限，获取设备ID");
                    myAlertDialog.setPositiveButton("下载新版本", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myAlertDialog.dismiss();
                        }
                    });
                    myAlertDialog.show();
                    return str;
                }
                // Either value can be null, for example getSubscriberId when no SIM is present.
                imei = mTm.getDeviceId();
                imsi = mTm.getSubscriberId();
                str[0] = imei;
                str[1] = imsi;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception discards partly filled values and returns an array of two nulls.
            str = new String[2];
        }
        return str;
    }

    /**
     * 写入文件
     *
     * @param context
     * @param deviceid
     */
    public static void saveDeviceID(Context context, String deviceid) {
        File file = getDevicesDir(context);
        try {
            // Opening the stream truncates any existing file, so the file holds only the latest
            // ID; closing the writer also closes the stream.
            FileOutputStream fso = new FileOutputStream(file);
            OutputStreamWriter ow = new OutputStreamWriter(fso, "UTF-8");
            ow.write(deviceid);
            ow.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件读取设备ID，失败时返回空串
     */
    public static String readDeviceID(Context context) {
        File file = getDevicesDir(context);
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream fis;
            fis = new FileInputStream(file);
            InputStreamReader input = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(input);
            int tempbyte;
            // Reads one character at a time to the end of the stream, so the whole file is
            // returned. Since saveDeviceID writes no newline, a saved ID reads back unchanged. A
            // missing file throws and the method returns "".
            while ((tempbyte = br.read()) > -1) {
                char temp = (char) tempbyte;
                sb.append(temp);
            }
            br.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取目录
     *
     * @param context
     * @return
     */
    private static File getDevicesDir(Context context) {
        // The storage state is checked on each call, so a save and a later read can reach
        // different files if the mount state changed in between.
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File devices;
        if (externalStorageAvailable) {

            devices = new File(Environment.getExternalStorageDirectory(), DEVICES_DIR);
            if (!devices.exists()) {
                devices.mkdirs();
            }
            return new File(devices, DEVICES_FILE_NAME);
        } else {
            devices = new File(context.getFilesDir(), DEVICES_DIR);
            if (!devices.exists()) {
                devices.mkdirs();
            }
            return new File(devices, DEVICES_FILE_NAME);
        }
    }
}
