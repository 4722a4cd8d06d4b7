/*
 * Plain holder for one outlet: owning account, ID, name and contact person, as public strings that
 * start empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 网点信息
 */
public class WangDianInfo {

    public WangDianInfo() {
    }

    /**
     * 用户表的ID
     */
    public String AccountID = "";

    /**
     * ID
     */
    public String ID = "";

    /**
     * 网点名称
     */
    public String Name = "";

    /**
     * 联系人
     */
    public String ManagerName = "";
}
