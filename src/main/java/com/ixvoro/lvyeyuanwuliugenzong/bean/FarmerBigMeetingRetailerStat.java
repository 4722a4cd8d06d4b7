/*
 * Per-retailer totals within one big meeting: farmer count, purchase count and Mu, all integers
 * starting at zero.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FarmerBigMeetingRetailerStat {
	public int RetailerID=0;
	public String Name="";
	public int FarmerCount=0;
	public int BuyCount=0;
	public int MuCount=0;
}
