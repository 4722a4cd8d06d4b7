/*
 * WLM lookup result with type info, target and a timeline of wlmInfo entries.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.List;

public class Lxcx_wlm_info_bean {
	/**
	 * Only the last three names get initializers; WLM and ProductName start null.
	 */
	public String WLM, ProductName, WLMType = "", WLMTypeInfo = "",
			WLMTarget = "";// 这个要当成json来解析
	public List<wlmInfo> lstSub;

	public class wlmInfo {
		public String Time, Info;
	}
}
