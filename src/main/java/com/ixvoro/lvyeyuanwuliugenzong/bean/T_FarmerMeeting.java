/*
 * Single meeting record for one retailer with owner ids, add info, farmer, buy, bag and Mu totals,
 * state and its purchase rows in lstFarmer.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerMeeting {
	public long ID;
	public int AccountID;
	public String MeetingName = "";
	public int WangDianID;
	public int RetailerID;
	public String RetailerName = "";
	public int AddUserId;
	public String AddUserType;
	public String AddTime;
	public int FarmerCount;
	public int AllBuyCount;
	public int AllConvertBagCount;
	public int AllMu;
	public String State;

	/**
	 * Starts empty; the totals above are stored values, not sums taken from this list here.
	 */
	public List<T_FarmerBuyRecords_Meeting> lstFarmer = new ArrayList<T_FarmerBuyRecords_Meeting>();
}
