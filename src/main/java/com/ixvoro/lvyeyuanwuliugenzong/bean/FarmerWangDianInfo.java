/*
 * One WangDian with its manager name and retailer, farmer and Mu counts, every value kept as a
 * string.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FarmerWangDianInfo {
	public String FItemID="";
	public String FName="";
	public String ManagerName="";
	
	public String RetailerCount="";
	public String FarmerCount="";
	public String MuCount="";
}
