/*
 * Serializable retailer profile: contact, shop, location, manager, products, soybean-seed pricing,
 * update stamp, and licence and ID card photo paths and numbers; nearly every string defaults to
 * empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and changing fields
 * changes it.
 */
@SuppressWarnings("serial")
public class RetailerInfo implements Serializable {
	public String AccountID = "";
	public String ID = "";// RetailerID
	public String Tel = "";
	public String Tel2 = "";
	public String ShopName = "";
	public String Name = "";
	public String ShopPhoto = "";
	public String Location = "";
	public String LocationInfo = "";
	/**
	 * MyManagerID and MyManagerName have no initializer and start null, unlike the rest.
	 */
	public String MyManagerID;// 零售商的带班经理ID
	public String MyManagerName;// 零售商的带班经理姓名
	public String Birthday = "";// 零售商生日

	public String TheMainProduct = "";// 主营产品
	public String CoverAreas = "";// 覆盖区域
	public String AnnualSales = "";// 年销售量
	public String TheMainCrop = "";// 主要作物
	public String WangDianID = "";
	public String LastUpdateTime = "";
	public String LastUpdateUser = "";

	/**
	 * Price and unit are strings; any arithmetic on the price needs parsing first.
	 */
	public String SalePrice = "";// 大豆种子平均售价
	public String ProductUnit = "";// 大豆种子单位

	public String YYZZPhoto = "";// 营业执照的图片地址
	public String SFZPhoto = "";// 身份证的图片地址

	public String YYZZNumber = "";// 营业执照的编号
	public String SFZNumber = "";// 身份证的编号
}
