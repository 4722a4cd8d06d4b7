/*
 * Header of one abnormal-scan record: its ID, when and by whom the scan was made, the scanner's
 * role, the outlet, a count, a remark, and the YC_Info_Sub lines it owns. LX_Number is a string,
 * and nothing here keeps it in step with lstSubInfo's size.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常
 */
public class YC_Info_Main {

    public YC_Info_Main() {
    }

    /**
     * 异常单ID
     */
    public String YC_No = "";

    /**
     * 扫码时间
     */
    public String LX_ScanTime = "";

    /**
     * 扫码人ID
     */
    public String LX_ScanUser = "";

    /**
     * 扫码人姓名
     */
    public String LX_ScanUserName = "";

    /**
     * 扫码人角色 1-主站，2-网点
     */
    public String LX_ScanUserType = "";

    /**
     * 扫码网点
     */
    public String LX_ScanWangDianID = "";
    /**
     * Outlet name, paired with LX_ScanWangDianID above; both start empty.
     */
    public String LX_ScanWangDian = "";

    /**
     * 数量
     */
    public String LX_Number = "";

    /**
     * 异常扫码产品列表
     */
    public List<YC_Info_Sub> lstSubInfo = new ArrayList<>();

    /**
     * 备注
     */
    public String Remark = "";

}
