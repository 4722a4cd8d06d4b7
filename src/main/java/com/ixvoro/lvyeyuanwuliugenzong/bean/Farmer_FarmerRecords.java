/*
 * Farmer profile with ownership ids, contact, Mu, purchase totals and add and update audit fields,
 * carrying its call log, buy log and last SMS.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

/*
 * 农户信息表
 */
public class Farmer_FarmerRecords {
	public int RetailerID;
	public int AccountID;
	public int WangDianID;
	public String FarmerID = "";
	public String RealName = "";
	public String Mobile = "";
	public String Village = "";
	public String Remark = "";
	public int Mu;
	public int BuyCountAll;
	public int LastUpdateUserID;
	/**
	 * LastUpdateTime and AddTime have no initializer and start null, unlike the neighbouring
	 * strings set to empty.
	 */
	public String LastUpdateTime;
	public int LastUpdateSource;
	public String LastUpdateUserType = "";
	public int AddUserID;
	public String AddTime;
	public int AddSource;
	public String AddUserType = "";
	public String HashCode = "";
	public int Score;
	public int TelCount;
	public int SendSmsCount;
	/**
	 * The two history lists and LastSmsInfo are created up front, so on a new record they are
	 * empty rather than null.
	 */
	public List<Farmer_FarmerCallLog> lstCallLog = new ArrayList<Farmer_FarmerCallLog>();
	public List<T_FarmerBuyRecords> lstBuyLog = new ArrayList<T_FarmerBuyRecords>();
	public FarmerLastSendSmsInfo LastSmsInfo = new FarmerLastSendSmsInfo();
}
