/*
 * Links one staff member under an account to the WangDianInfo entries in lstWangDian, which starts
 * empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class StaffWangDian {
	public String AccountID="";
	public String StaffID="";
	public String StaffName="";
	public List<WangDianInfo> lstWangDian=new ArrayList<WangDianInfo>();
}
