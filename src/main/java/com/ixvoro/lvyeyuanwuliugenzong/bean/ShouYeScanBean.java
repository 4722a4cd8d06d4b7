package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * This one count field serves all four screens noted below and defaults to zero.
 */
public class ShouYeScanBean {
	public int SacnCount;
	// 门店接收，待接收总数  SacnCount
	// 仓库接收，待接收总数 SacnCount
	// 中转仓扫描，待接收总数 SacnCount
	// 中转仓扫描,今日已接总数 SacnCount
}
