/*
 * One code-check detail line: the code, its type, a submit flag meant to be "0" or "1", and a
 * message. IsCanSubmit starts empty, which is neither of those values.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 物流码校验明细
 */
public class YC_Check_WLM_Sub {

    public YC_Check_WLM_Sub() {
    }

    /**
     * 物料码
     */
    public String WLM = "";

    /**
     * 物料码类型
     */
    public String WLMType = "";

    /**
     * 是否可以提交 0-不可提交，1-可以提交
     */
    public String IsCanSubmit = "";

    /**
     * 处理信息
     */
    public String Info = "";

}
