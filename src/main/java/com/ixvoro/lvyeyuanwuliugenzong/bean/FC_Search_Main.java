/*
 * Search result holding three counts as strings, a list of FC_Info_Main records and a list of
 * per-retailer rows; both lists start empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class FC_Search_Main {
	public String WLM_A_Count="";
	public String WLM_B_Count="";
	public String WLM_C_Count="";
	public List<FC_Info_Main> lstSub_A =new ArrayList<FC_Info_Main>();
	public List<FC_Search_C_Retailer> lstSub_B=new ArrayList<FC_Search_C_Retailer>();
}
