package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoro.lvyeyuanwuliugenzong.bean.WangDianOperator;

/**
 * Reads and writes DES-encoded strings in the SHARE_LOGIN_TAG_New preferences file. Getters return
 * "" when the key is missing or empty, or when decoding throws.
 */
public class CommonMethod_Share {

    /**
     * 获取登陆之后的内容
     */
    public static WangDianOperator getLogin(Context context) {
        // With nothing saved, text is "" and is still handed to the parser.
        String text = getFrShare(context, ComConstants.SHARE_LOGIN_TEXTE);
        WangDianOperator operator = GsonUtil.GsonToBean(text, WangDianOperator.class);
        return operator;
    }

    /**
     * 读取并解密保存的值
     */
    public static String getFrShare(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG_New, context.MODE_PRIVATE);
        String entext = "";
        String deText = "";
        entext = sp.getString(key, "");
        // Empty stored values skip decoding, which matches setToShare storing "" for null or empty
        // input.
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
        SharedPreferences sp = context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG_New, context.MODE_PRIVATE);
        String entext = "";
        // Null or empty text, or a failed encode, is saved as "". This overwrites the key's old
        // value rather than keeping it.
        if (text != null && !text.equals("")) {
            try {
                entext = DESUtil.encode(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commit() writes synchronously and returns whether the write succeeded.
        boolean commit = sp.edit().putString(key, entext).commit();
        return commit;
    }

    //当前用户
    public static String getUserId(Context context) {
        String FrShare = getFrShare(context, ComConstants.User_Id);
        return FrShare;
    }

    //当前账户
    public static String getAccountId(Context context) {
        String FrShare = getFrShare(context, ComConstants.AccountID);
        return FrShare;
    }

    /**
     * 获取当前车辆司机
     */
    public static String getIaManager(Context context) {
        String FrShare = getFrShare(context, ComConstants.IsManager);
        return FrShare;
    }

    //当前运作商ID
    public static String getWangDianId(Context context) {
        String FrShare = getFrShare(context, ComConstants.WangDianId);
        return FrShare;
    }

    //当前运作商的名称
    public static String getWangDianOperatorName(Context context) {
        String FrShare = getFrShare(context, ComConstants.WangDianOpretorName);
        return FrShare;
    }

    //当前运作商的号码
    public static String getWangDianOperatorPhone(Context context) {
        String FrShare = getFrShare(context, ComConstants.WangDianOpretorPhone);
        return FrShare;
    }

    //当前运作商的号码
    public static String getWangDianUserName(Context context) {
        String FrShare = getFrShare(context, ComConstants.WangDianOpretorPhone);
        return FrShare;
    }

    //当前验证码
    public static String getCheckCode(Context context) {
        String FrShare = getFrShare(context, ComConstants.CheckCode);
        return FrShare;
    }

    //手机号
    public static String getMobile(Context context) {
        // Reads the same key as getWangDianOperatorPhone.
        String FrShare = getFrShare(context, ComConstants.WangDianOpretorPhone);
        return FrShare;
    }

}
