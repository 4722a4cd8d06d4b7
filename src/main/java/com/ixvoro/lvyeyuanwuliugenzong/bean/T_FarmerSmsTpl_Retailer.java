package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class T_FarmerSmsTpl_Retailer {
	/**
	 * 模版ID
	 */
	public int ID;
	/**
	 * 零售商ID
	 */
	public int UserID=0;
	/**
	 * 类型 1,零售商， 2，经理
	 */
	public String UserType="1";
	/**
	 * 短信模版
	 */
	public String TplContent;
	/**
	 * 添加的时间
	 */
	public String AddTime;
}
