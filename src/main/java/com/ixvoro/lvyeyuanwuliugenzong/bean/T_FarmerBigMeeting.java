/*
 * Big meeting header with owner ids, name, place, time, totals and state, holding one
 * T_FarmerBigMeetingSub per retailer in lstRetailer.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerBigMeeting {
	public long ID;
	public int AccountID;
	public int WangDianID;
	public int AddUserId;
	public String AddTime;
	public String MeetingName;
	public String MeetingAddr;
	public String MeetingTime;
	public int RetailerCount;
	/**
	 * Only AllFarmerCount gets an explicit zero; the other ints are zero by default anyway, and
	 * none of the totals is computed from lstRetailer here.
	 */
	public int AllFarmerCount = 0;
	public int AllBuyCount;
	public int AllMu;
	public int AllConvertBagCount;
	public String State = "";
	public List<T_FarmerBigMeetingSub> lstRetailer = new ArrayList<T_FarmerBigMeetingSub>();
	public String WangDianName = "";// 本地临时增加，不在服务器表中存在
}
