/*
 * One checked WLM entry with its type, submit flag and message, all held as strings that default
 * to empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FC_Check_WLM_Sub {
	public String WLM="";
	public String WLMType="";
	public String IsCanSubmit="";
	public String Info="";
}
