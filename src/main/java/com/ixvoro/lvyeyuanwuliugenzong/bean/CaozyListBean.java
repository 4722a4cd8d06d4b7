/*
 * Wraps a list of WangDianOperator entries under a single result field, which stays null until
 * setResult is called.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.List;

public class CaozyListBean {
	private List<WangDianOperator> result;

	public void setResult(List<WangDianOperator> result) {
		this.result = result;
	}

	public List<WangDianOperator> getResult() {
		return result;
	}

}
