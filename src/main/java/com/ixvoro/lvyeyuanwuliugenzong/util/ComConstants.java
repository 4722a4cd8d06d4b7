/*
 * Holds string keys used across the app. CommonMethod_Share uses SHARE_LOGIN_TAG_New as the name
 * of its private preferences file and several of the other constants as keys inside it, and the
 * values stored under them are encrypted.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

/**
 * 常用的变量信息
 */

public class ComConstants {


    /**
     * 配置文件参数
     **/
    public final static String IP_ADDR = "IP_ADDR";         //ip地址
    public final static String PORT_ADDR = "PORT_ADDR";      //端口号
    public final static String HTTP_Name = "HTTP_Name";        //网络请求名字

    public final static String HTTP_Name_Tag = "HTTP_Name_Tag";        //网络请求名字

    public final static String CheckCode = "CheckCode";    //验证码

    public final static String IsManager = "IsManager";        //是否管理员

    /**
     * 传递value值
     **/
    public final static String WangDianOpretorName = "WangDianOpretorName";//当前运作商名称

    /**
     * Three getters in CommonMethod_Share read this one key: the operator phone, the user name and
     * the mobile number.
     */
    public final static String WangDianOpretorPhone = "WangDianOpretorPhone";//当前运作商号码

    public final static String WangDianId = "WangDianId";//当前运作商ID

    public final static String AccountID = "AccountID";//当前运作商信息

    public final static String User_Id = "User_Id";//当前用户ID

    /**
     * The value saved under this key is the login record as JSON, which
     * CommonMethod_Share.getLogin parses into a WangDianOperator.
     */
    public static final String SHARE_LOGIN_TEXTE = "SHARE_LOGIN_TEXTE";//登录信息

    /**
     * This is the name of the preferences file, not a key inside it, so renaming it leaves every
     * value saved earlier unreachable.
     */
    public static final String SHARE_LOGIN_TAG_New = "SHARE_LOGIN_TAG_New";//登录信息

    public static final String Login_Name = "Login_Name"; //登录名

    public static final String Login_Pwd = "Login_Pwd";//登录密码

    public static final String Network_Line = "Network_Line";//网络是否正常，wifi or gprs

    /**
     * 指令常量信息
     */

    //来源单位ID
    public static final String GML_XSDW = "GML_XSDW";

    //多次处置
    public static final String DNH_CZ = "DNH_CZ";

    //订单号编码开关
    public static final String NHGL_ORDER = "NHGL_ORDER";

    public static final String LSS_ID = "LSS_ID";



}
