/*
 * One introduced farmer on an introducer card, linked by MainID and IntroducFarmerID; equals
 * matches on Mobile only.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class T_FarmerIntroducCardSub {
	public long ID = 0;
	public long MainID = 0;
	public String IntroducFarmerID = "";// 介绍人ID
	public String FarmerID = "";// 被介绍人ID
	public String RealName = "";// 被介绍人的真实姓名
	public String Mobile = "";// 被介绍人工的电话号码
	public String Village = "";// 被介绍人所在的村
	public int Mu = 0;// 被介绍人亩数
	public int BuyCountAll;// 被介绍人购买总量
	public String ProductUnit = "";// 被介绍人购买的产品单位

	/**
	 * The cast runs first, so a non-card argument throws ClassCastException while null passes
	 * through it and returns false; otherwise the same instance or an equal Mobile gives true.
	 */
	@Override
	public boolean equals(Object obj) {// 按电话号码比较
		T_FarmerIntroducCardSub cardSub = (T_FarmerIntroducCardSub) obj;
		if (cardSub == null) {
			return false;
		}
		if (cardSub == this) {
			return true;
		}
		if (Mobile.equals(cardSub.Mobile)) {
			return true;
		}
		return false;
	}

}
