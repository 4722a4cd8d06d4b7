/*
 * Stores login and session values in one private preferences file. Each value is DES-encrypted
 * through DESUtil on write and decrypted on read, so what sits in the file is only the encrypted
 * form and must be read back through getFrShare. Every getter here is a fixed-key call to
 * getFrShare.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoro.lvyeyuanwuliugenzong.bean.WangDianOperator;

public class CommonMethod_Share {

    /**
     * 获取登陆之后的内容
     */
    public static WangDianOperator getLogin(Context context) {
        // The decrypted text is JSON; when nothing was saved, it is the empty string that gets
        // handed to GsonUtil.
        String text = getFrShare(context, ComConstants.SHARE_LOGIN_TEXTE);
        return GsonUtil.GsonToBean(text, WangDianOperator.class);
    }

    /**
     * 读取并解密保存的值
     */
    public static String getFrShare(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG_New, Context.MODE_PRIVATE);
        // A missing key yields "". Both that case and a decode failure make the method return "",
        // so callers cannot tell an absent value from an unreadable one.
        String entext = sp.getString(key, "");
        String deText = "";
        if (entext != null && !entext.equals("")) {
            try {
                deText = DESUtil.decode(entext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deText;
    }

    /**
     * 加密并保存值
     */
    public static boolean setToShare(Context context, String key, String text) {
        SharedPreferences sp = context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG_New, Context.MODE_PRIVATE);
        String entext = "";
        // Null or empty text, or an encode failure, is stored as "". That overwrites any earlier
        // value and reads back as "".
        if (text != null && !text.equals("")) {
            try {
                entext = DESUtil.encode(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commit writes synchronously, and its boolean is what the caller gets back.
        return sp.edit().putString(key, entext).commit();
    }

    //当前用户
    public static String getUserId(Context context) {
        return getFrShare(context, ComConstants.User_Id);
    }

    //当前账户
    public static String getAccountId(Context context) {
        return getFrShare(context, ComConstants.AccountID);
    }

    /**
     * 当前操作人是否管理员
     */
    public static String getIsManager(Context context) {
        return getFrShare(context, ComConstants.IsManager);
    }

    //当前运作商ID
    public static String getWangDianId(Context context) {
        return getFrShare(context, ComConstants.WangDianId);
    }

    //当前运作商的名称
    public static String getWangDianOperatorName(Context context) {
        return getFrShare(context, ComConstants.WangDianOpretorName);
    }

    //当前运作商的号码
    public static String getWangDianOperatorPhone(Context context) {
        return getFrShare(context, ComConstants.WangDianOpretorPhone);
    }

    //当前运作商的号码
    public static String getWangDianUserName(Context context) {
        // This reads the same key as getWangDianOperatorPhone and getMobile, so all three return
        // the same string.
        return getFrShare(context, ComConstants.WangDianOpretorPhone);
    }

    //当前验证码
    public static String getCheckCode(Context context) {
        return getFrShare(context, ComConstants.CheckCode);
    }

    //手机号
    public static String getMobile(Context context) {
        return getFrShare(context, ComConstants.WangDianOpretorPhone);
    }

}
