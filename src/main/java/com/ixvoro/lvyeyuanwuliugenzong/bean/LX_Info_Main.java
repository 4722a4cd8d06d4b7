/*
 * Serializable LX header matching LXJL_data field for field, plus a uuid string; its LX_Info_Sub
 * rows are kept in lstSubInfo.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LX_Info_Main implements Serializable {
	public String LX_No = "";
	public String LX_ScanTime = "";
	public String LX_ScanUser = "";
	public String Remark = "";
	public String LX_TargetID = "";
	public String LX_Target = "";// 举例:中转仓
	public String LX_Number = "";// 举例: 共20件
	public List<LX_Info_Sub> lstSubInfo = new ArrayList<LX_Info_Sub>();
	/**
	 * Defaults to empty; nothing in this class fills it.
	 */
	public String uuid = "";
}
