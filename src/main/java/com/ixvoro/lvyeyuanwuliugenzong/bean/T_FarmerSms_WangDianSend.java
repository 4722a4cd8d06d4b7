/*
 * One WangDian SMS send: sender, content, recipient counts, audit state and remark, plus the
 * retailers it went to in lstRetailer.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerSms_WangDianSend {
	public long ID = 0;// 主键自动增长
	public int AccountID = 0;
	public int WangDianID = 0;// 所在网点
	public int UserID = 0;// 成员ID
	public String UserType = "";// 成员类型
	public String MsgContent = "";// 信息内容
	public int SendToUserCount = 0;// 已发送的用户数量
	public String SendToTop5UserName = "";// 发送的前5个零售商名称
	/**
	 * AddTime is the only string without an initializer and starts null.
	 */
	public String AddTime;// 发信息的时间
	public int SendToFarmerCount=0;//发送的农户总数
	public int AuditState=0;//审核的状态
	public String AuditRemark="";//审核不通过的备注信息
	
	/**
	 * Starts empty; SendToUserCount is stored separately, not taken from this list's size here.
	 */
	public List<T_FarmerSms_WangDianSend_RetailerInfo> lstRetailer = new ArrayList<T_FarmerSms_WangDianSend_RetailerInfo>();
}
