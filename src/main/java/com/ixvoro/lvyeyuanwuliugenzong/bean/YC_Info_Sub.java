/*
 * One line of an abnormal-scan record: the scanned code and its type, and the parent record ID in
 * YC_No, which matches YC_Info_Main.YC_No. It also holds related return and transfer document
 * numbers and the handling result, all empty by default.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 异常扫码产品实体类
 */
public class YC_Info_Sub {

    public YC_Info_Sub() {
    }

    /**
     * 异常明细ID
     */
    public String ID = "";

    /**
     * 异常单ID
     */
    public String YC_No = "";

    /**
     * 物流码
     */
    public String WLM = "";

    /**
     * 物流码类型
     */
    public String WLMType = "";

    /**
     * 退货单号
     */
    public String LX_No_TH = "";

    /**
     * 调拨单号
     */
    public String LX_No_DB = "";

    /**
     * 处理结果
     */
    public String OpResult = "";

}
