/*
 * Plain data holder for one feedback record: the text entered, the outlet it came from, and the
 * operator's name and phone. Every field is a public string that starts empty rather than null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 意见反馈
 *
 */
public class WLGZ_Feedback {

    public WLGZ_Feedback() {
    }

    /**
     * ID
     */
    public String ID = "";

    /**
     * LX_NO
     */
    public String LX_No = "";

    /**
     * 反馈内容
     */
    public String Content = "";

    /**
     * 网点ID
     */
    public String WangDianID = "";

    /**
     * 网点名称
     */
    public String WangDianName = "";

    /**
     * 操作人姓名
     */
    public String OperatorName = "";

    /**
     * 操作人手机号
     */
    public String OperatorTel = "";

    /**
     * 添加时间
     */
    public String AddTime = "";
}
