/*
 * Serializable retailer profile with shop details, last-update stamp and farmer totals, all
 * strings defaulting to empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and adding or
 * removing fields changes it.
 */
@SuppressWarnings("serial")
public class FarmerRetailerInfo implements Serializable {
	public String AccountID = "";
	public String ID = "";
	public String Tel = "";
	public String ShopName = "";
	public String Name = "";
	public String ShopPhoto = "";
	public String Location = "";
	public String LocationInfo = "";
	public String TheMainProduct = "";
	public String CoverAreas = "";
	public String AnnualSales = "";
	public String TheMainCrop = "";
	
	public String WangDianID = "";
	public String LastUpdateTime = "";
	public String LastUpdateUser = "";
	
	/**
	 * Farmer totals are held as strings, not numbers, so any arithmetic needs parsing first.
	 */
	public String Farmer_AllCount="";
	public String Farmer_AllMu="";
	public String Farmer_AllBuyCount="";
}
