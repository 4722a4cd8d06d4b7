/*
 * One retailer's part of a big meeting, tied to it by MeetingId, with read and submit times, a
 * confirm flag and its farmer purchase rows.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerBigMeetingSub {
	public long ID;
	public long MeetingId;
	public int RetailerID;
	public String RetailerName;
	public String RetailerTel;
	public String ReadTime;
	public String SubmitTime;
	/**
	 * A string flag starting at "0"; the strings without initializers start null.
	 */
	public String IsConfirm = "0";
	public int AllBuyCount;
	public int AllMu;
	public int AllConvertBagCount;
	public List<T_FarmerBuyRecords_Meeting> lstFarmer = new ArrayList<T_FarmerBuyRecords_Meeting>();
}
