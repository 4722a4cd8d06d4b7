/*
 * One past LX record for the history list: target, count text, scanner name, time and remark, with
 * its Store_LX_HistorySub rows in lstSub, which starts empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class Store_LX_HistoryInfo {
	public String LX_No = "";
	public String LX_Target = "";
	public String LX_Number = "";
	public String LX_ScanUserName = "";
	public String LX_ScanTime = "";
	public String Remark = "";
	public List<Store_LX_HistorySub> lstSub = new ArrayList<Store_LX_HistorySub>();
}
