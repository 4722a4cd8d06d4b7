/*
 * Sync payload of a key, a JSON string and a check code, all empty by default.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class SyncData {
	public String Key="";
	public String JsonData="";
	public String CheckCode="";
}
