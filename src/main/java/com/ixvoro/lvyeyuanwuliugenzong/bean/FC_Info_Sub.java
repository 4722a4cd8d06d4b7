/*
 * One WLM row inside an FC record, linked to its header through FC_No; every field defaults to an
 * empty string.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FC_Info_Sub {
	public String ID="";
	public String FC_No="";
	public String WLM="";
	public String WLMType="";
}
