/*
 * Plain data holder for one notice: account, title, body, time added and the account that added
 * it, all public strings that start empty rather than null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 通知公告
 *
 */
public class WLGZ_Notice {

    public WLGZ_Notice() {
    }

    /**
     * 用户ID
     */
    public String AccountID = "";

    /**
     * ID
     */
    public String ID = "";

    /**
     * Title
     */
    public String Title = "";

    /**
     * Content
     */
    public String Content = "";

    /**
     * AddTime
     */
    public String AddTime = "";

    /**
     * 操作人账号
     */
    public String AddUser = "";
}
