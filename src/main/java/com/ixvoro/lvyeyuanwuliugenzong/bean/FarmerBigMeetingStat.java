/*
 * Totals for one big meeting, with meeting details, overall counts and one
 * FarmerBigMeetingRetailerStat per retailer in lstRetailerStat.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class FarmerBigMeetingStat {
	public int ID=0; //MeetingID 重要！！！
	public String MeetingName="";
	public String MeetingAddr="";
	public String MeetingTime="";
	public int RetailerCount=0;
	public int FarmerCount=0;
	public int BuyCount=0;
	public int MuCount=0;
	/**
	 * Starts empty; RetailerCount is a separate field and is not derived from this list's size
	 * here.
	 */
	public List<FarmerBigMeetingRetailerStat> lstRetailerStat=new ArrayList<FarmerBigMeetingRetailerStat>();
}
