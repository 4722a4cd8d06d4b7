/*
 * Introducer card: meeting and retailer context, the introducing farmer's details and purchase
 * totals, and the introduced farmers in lstFarmer. equals compares cards by Mobile alone, so list
 * lookups treat two cards with the same number as one.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerIntroducCard {
	public long ID = 0;
	public String AccountID = "";
	public String WangDianID = "";
	public String MeetingName = "";
	public String MeetingType = "";// 1:小会,2:大会
	public String MeetingId = "";// 服务器的大会ID
	public String RetailerName = "";
	public String RetailerID = "";
	public String AddUserType = "";
	public String AddUserID = "";
	public String AddTime = "";

	public String IntroducFarmerID = "";// 介绍人ID
	public String RealName = "";// 介绍人的真实姓名
	public String Mobile = "";// 介绍人工的电话号码
	public String Village = "";// 介绍人所在的村
	public int Mu = 0;// 介绍人亩数
	public int BuyCount = 0;// 介绍人购买总量
	public String ProductUnit = "";// 介绍人购买的产品单位
	public int ConvertBagCount = 0;// 购买大豆种子总量化成标准包的数量

	public int AllFarmerCount=0;//所有被介绍的农户数量
	public int AllMu=0;//所有被介绍的农户的耕地亩数
	/**
	 * Starts empty; AllFarmerCount and AllMu are separate fields, not computed from this list
	 * here.
	 */
	public List<T_FarmerIntroducCardSub> lstFarmer = new ArrayList<T_FarmerIntroducCardSub>();

	/**
	 * Returns true for the same instance or an equal Mobile and false for null; ID, name and
	 * meeting play no part, so List.contains and indexOf match on phone number only.
	 */
	@Override
	public boolean equals(Object obj) {// 按电话号码比较
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// The cast assumes the argument is a T_FarmerIntroducCard; any other type throws
		// ClassCastException.
		T_FarmerIntroducCard tObj = (T_FarmerIntroducCard) obj;

		if (tObj.Mobile.equals(Mobile)) {
			return true;
		}

		return false;

	}

}
