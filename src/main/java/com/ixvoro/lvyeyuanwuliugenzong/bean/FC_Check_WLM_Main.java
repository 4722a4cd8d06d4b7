/*
 * Collects FC_Check_WLM_Sub results into three lists, one per category described on its field;
 * each list starts empty rather than null, so callers can add to it without a null check.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class FC_Check_WLM_Main {
	//A: 仓库内不存在的物流码
	public List<FC_Check_WLM_Sub> lstSub_A=new ArrayList<FC_Check_WLM_Sub>();
	//B: 该物流码不是中转仓物流码（A、C），没有发车记录
	public List<FC_Check_WLM_Sub> lstSub_B=new ArrayList<FC_Check_WLM_Sub>();
	//C: 该物流码已经发货过，不允许重复发货
	public List<FC_Check_WLM_Sub> lstSub_C=new ArrayList<FC_Check_WLM_Sub>();
}
