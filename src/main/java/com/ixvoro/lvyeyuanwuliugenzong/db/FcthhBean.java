/*
 * A LitePal record for one scanned logistics code, where the user name, code text and scan time
 * persist as columns. Only Code can be read back here; UserName and Time are set and never read in
 * this class. The three transient fields carry a server check result that callers set after a
 * check and read when showing or submitting.
 */
package com.ixvoro.lvyeyuanwuliugenzong.db;

import org.litepal.crud.LitePalSupport;

/**
 * 返厂退换货扫描的物流码（本地表，按 UserName 区分用户，按 Time 排序）。
 * WLMType、Info、IsCanSubmit 是服务器检测后的结果，只在内存中，不存库。
 */
public class FcthhBean extends LitePalSupport {

    private String UserName;
    private String Code;
    /**
     * Stored as text, so any ordering by this column is string ordering; only a fixed-width,
     * year-first format keeps that equal to time order.
     */
    private String Time;

    private transient String WLMType;
    private transient String Info;
    private transient String IsCanSubmit;

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getWLMType() {
        return WLMType;
    }

    public void setWLMType(String WLMType) {
        this.WLMType = WLMType;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getIsCanSubmit() {
        return IsCanSubmit;
    }

    public void setIsCanSubmit(String isCanSubmit) {
        IsCanSubmit = isCanSubmit;
    }
}
