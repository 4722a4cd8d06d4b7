/*
 * Farmer purchase row from a meeting, adding MeetingMainID and MeetingType to the usual buy-record
 * fields, which are declared in a different order.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class T_FarmerBuyRecords_Meeting {
	public int AccountID;
	public String AddTime;
	public long MeetingMainID;
	public int MeetingType;// 1:单户上传,2:大会模式
	public int BuyCount;
	public String FarmerID;
	public long ID;
	public boolean IsUpdateFarmer;
	public String Mobile;
	public int Mu;
	public String ProductUnit;
	public String RealName;
	public int RetailerID;
	public String Village;
	public int WangDianID;
	public int ConvertBagCount;
}
