/*
 * Base activity that asks for runtime permissions after first showing an explanation.
 * requestPermission keeps only the permissions not yet granted and, if any remain, shows
 * MyPermissionsDialog; the dialog's positive action sends the system request.
 * onRequestPermissionsResult handles only the code from the latest requestPermission call. When
 * some permissions were denied, it shows the dialog again in its second form, for just those
 * permissions.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.ixvoro.lvyeyuanwuliugenzong.util.MyPermissionsDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 权限申请基类：未授权的权限先弹出说明对话框，点击"下一步"后再向系统申请；
 * 有权限被拒绝时再次弹出对话框（去设置/退出）。
 */
public class MyPermissionsActivity extends FragmentActivity {

    /**
     * 对话框中显示的权限说明（key为权限名称，value为用途）
     */
    private LinkedHashMap<String, String> permissionInfo;
    /**
     * 通过requestPermission发起的请求码，其他地方直接申请权限的结果不在这里处理
     */
    private int permissionRequestCode = -1;

    /**
     * 申请权限
     *
     * @param perms       需要的权限
     * @param info        对话框中显示的权限说明
     * @param requestCode 请求码
     */
    public void requestPermission(String[] perms, LinkedHashMap<String, String> info, int requestCode) {
        // Each call overwrites both fields, so the result handler uses only the latest request's
        // text and code.
        permissionInfo = info;
        permissionRequestCode = requestCode;
        List<String> notGranted = new ArrayList<String>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(perm);
            }
        }
        // When everything is already granted, no dialog is shown and no result callback follows,
        // so callers must not wait for one.
        if (notGranted.size() > 0) {
            showPermissionsDialog(notGranted.toArray(new String[notGranted.size()]), requestCode, true);
        }
    }

    /**
     * 显示权限说明对话框
     *
     * @param isOne true:首次申请（下一步）；false:被拒绝后（去设置/退出）
     */
    private void showPermissionsDialog(final String[] perms, final int requestCode, boolean isOne) {
        MyPermissionsDialog dialog = new MyPermissionsDialog(this);
        dialog.setList(permissionInfo);
        dialog.setIsOne(isOne);
        dialog.setshowAlertDialog(new MyPermissionsDialog.showAlertDialog() {
            @Override
            public void onPositive() {
                ActivityCompat.requestPermissions(MyPermissionsActivity.this, perms, requestCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code, including ones from direct requestPermissions calls
        // in subclasses, are left to their callers.
        if (requestCode != permissionRequestCode) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        // Denied permissions are collected by index; for example, if two are requested and one is
        // refused, the dialog is shown again for that one only.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.size() > 0) {
            showPermissionsDialog(denied.toArray(new String[denied.size()]), requestCode, false);
        }
    }
}
