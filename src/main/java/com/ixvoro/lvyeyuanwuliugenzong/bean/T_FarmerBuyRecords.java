/*
 * Farmer purchase record with the same fields as Farmer_FarmerBuyRecords; Farmer_FarmerRecords
 * uses this type for its lstBuyLog.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/*
 * 农户购买记录表
 */
public class T_FarmerBuyRecords {
	public long ID;
	public int WangDianID;
	public int AccountID;
	/**
	 * String fields have no initializer and start null.
	 */
	public String FarmerID;
	public String RealName;
	public String Mobile;
	public String Village;
	public int Mu;
	public int BuyCount;
	public String ProductUnit;
	public int ConvertBagCount;
	public String AddTime;
	public int RetailerID;
	public boolean IsUpdateFarmer;// true:已经修改过的，false:没有修改过的
}
