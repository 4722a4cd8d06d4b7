/*
 * Holds one scanned contact sheet: header strings that default to empty, plus a list of detail
 * lines.
 */
package com.ixvoro.lvyeyuanwuliugenzong.message;

import java.util.ArrayList;
import java.util.List;

public class YX_LXSearch_Info
{
	public String LX_No = "";//联系单号
	public String LX_ScanTime = "";//扫描时间
	public String LX_ScanUser = "";//扫描人员
	public String LX_TargetID = "";//目标地点ID：
	public String LX_Target = "";//目标地点：
	public String LX_Number = "";//总件数
	public List<YX_LXSearch_Sub> lstSubInfo = new ArrayList<>();//联系单明细
    public String Remark = "";//备注
	
	/**
	 * This is a non-static inner class, so creating a detail line needs an enclosing
	 * YX_LXSearch_Info instance.
	 */
	public class YX_LXSearch_Sub
	{
		public String WLM = "";//物流码
		public String ProductName = "";//货品名称
        /**
         * The flag is a string that starts as "0".
         */
        public String IsDelete = "0";//是否删除
		
	}
}
