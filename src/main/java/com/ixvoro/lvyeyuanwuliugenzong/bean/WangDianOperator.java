/*
 * Holds one outlet operator's account and login details, along with fields that describe an
 * available app update and a rule-check flag, all as public strings. Every field starts empty
 * except NewVersionUpdateLeve, which starts at "0", the optional-update level. An object that was
 * not filled from server data therefore carries that optional level.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 网点操作人
 */
public class WangDianOperator {

    public WangDianOperator() {
    }

    /**
     * 用户表的ID
     */
    public String AccountID = "";

    /**
     * 网点ID
     */
    public String WangDianID = "";

    /**
     * ID
     */
    public String ID = "";

    /**
     * 操作人名称
     */
    public String Name = "";

    /**
     * 职务
     */
    public String Duty = "";

    /**
     * 操作人手机号
     */
    public String Mobile = "";

    /**
     * 操作人密码
     */
    public String Password = "";

    /**
     * 是否管理员
     */
    public String IsManager = "";


    /**
     * New版本地址
     */
    public String NewVersionUrl = "";

    /**
     * New版本描述
     */
    public String NewVersionInfo = "";

    /**
     * New版本升级级别
     */
    public String NewVersionUpdateLeve = "0";
    // 0为有新版本可以选择更新，1为强制更新

    /**
     * 是否读取配置参数
     */
    public String CheckWLMRule = "";
}
