/*
 * Header of one FC record: who scanned it, when and at which WangDian, with per-type counts held
 * as strings, plus the FC_Info_Sub rows it contains.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class FC_Info_Main {
	public String FC_No="";
	public String LX_ScanTime="";
	public String LX_ScanUser="";
	public String LX_ScanUserName="";
	public String LX_ScanUserType="";
	public String LX_ScanWangDianID="";
	public String LX_ScanWangDian="";
	public String LX_NumberA="";
	public String LX_NumberC="";
	public String LX_NumberB="";
	/**
	 * Starts as an empty list; each FC_Info_Sub carries FC_No back to this header.
	 */
	public List<FC_Info_Sub> lstSubInfo=new ArrayList<FC_Info_Sub>();
	public String Remark="";
}
