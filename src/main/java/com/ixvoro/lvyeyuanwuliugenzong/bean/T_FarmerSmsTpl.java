/*
 * One SMS template with its type id, text, adder, add time and in-use flag.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class T_FarmerSmsTpl {
	public int ID;
	public int TplTypeID;
	public String TplContent;
	public int AddUser;
	public String AddTime;
	public boolean IsUse;
}
