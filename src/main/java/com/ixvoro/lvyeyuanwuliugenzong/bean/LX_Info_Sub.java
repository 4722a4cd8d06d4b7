/*
 * One WLM row of an LX record, linked through LX_No, with the product name; serializable so it can
 * travel inside its header.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.io.Serializable;

public class LX_Info_Sub implements Serializable {
	public String ID = "";
	public String LX_No = "";
	public String WLM = "";
	public String ProductName = "";
}
