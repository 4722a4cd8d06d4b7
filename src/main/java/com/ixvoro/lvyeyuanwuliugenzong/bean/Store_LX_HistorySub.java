/*
 * One WLM row of a history record; IsDelete is a string flag that starts as "0".
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class Store_LX_HistorySub {
	public String WLM = "";
	public String ProductName = "";
	public String IsDelete = "0";
}
