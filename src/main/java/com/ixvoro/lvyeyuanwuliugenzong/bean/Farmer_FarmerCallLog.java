/*
 * One phone call record between a user's number and a farmer's, with state, error text, hold and
 * fee times and an order id; no field has an initializer, so strings start null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class Farmer_FarmerCallLog {
	public long ID;
	public int WangDianID;
	public int AccountID;
	public int RetailerID;
	public int FarmerID;
	public String CallTime;
	public String MyMobile;
	public String CallMobile;
	public String State;
	public String ErrMsg;
	public int HoldTime;
	public int FeeTime;
	public String StartTime;
	public String EndTime;
	public String OrderId;
}
