/*
 * SMS template category with name, description, account scope, an all-WangDian flag and an in-use
 * flag, holding its templates in lstTpl.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerSmsTplType {
	public int ID;
	public String TplTypeName;
	public String TplTypeDesc;
	public String UseAccountID;
	public boolean UseAllWangDian;
	public int AddUser;
	public String AddTime;
	public boolean IsUse;

	public List<T_FarmerSmsTpl> lstTpl = new ArrayList<T_FarmerSmsTpl>();
}
