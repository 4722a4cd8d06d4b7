/*
 * WLM lookup result with product name and a lstSub of time and info pairs; lstSub starts null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.List;

public class LX_SearchInfo {
	public String WLM = "";
	public String ProductName = "";
	public List<wlm_info> lstSub;

	/**
	 * Non-static inner class, so each instance is tied to an enclosing LX_SearchInfo.
	 */
	public class wlm_info {
		public String Time, Info;
	}
}
