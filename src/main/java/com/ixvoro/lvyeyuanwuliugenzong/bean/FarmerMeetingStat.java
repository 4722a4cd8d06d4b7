/*
 * Aggregate counts across meetings plus the T_FarmerMeeting list they cover; counts start at zero
 * and the list starts empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class FarmerMeetingStat {
	public int MeetingCount=0;
	public int FarmerCount=0;
	public int BuyCount=0;
	public int MuCount=0;
	public List<T_FarmerMeeting> lstMeeting=new ArrayList<T_FarmerMeeting>();
}
