/*
 * One retailer reached by a WangDian SMS send, with display and real names and the farmer count as
 * a string.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class T_FarmerSms_WangDianSend_RetailerInfo {
	public String ID = "";// 零售商ID
	public String ShowName = "";// 零售商显示的名字
	public String Name="";//零售商本身真实名字信息
	public String SendFarmerCount = "";// 发送多少个农户
}
