/*
 * Per-retailer row of a search result, pairing retailer identity and shop name with its
 * WLM_C_Count kept as a string.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FC_Search_C_Retailer {
	public String RetailerID="";
	public String RetailerName="";
	public String RetailerShopName="";
	public String WLM_C_Count="";
}
