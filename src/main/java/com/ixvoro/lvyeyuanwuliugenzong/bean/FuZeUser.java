/*
 * Person entry with a numeric ID and three name strings, which start null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FuZeUser {
	public int ID;
	public String Name, FullName, FName;
}
