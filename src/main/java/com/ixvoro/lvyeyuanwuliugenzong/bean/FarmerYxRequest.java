/*
 * Builds request parameters in two parallel forms, an okhttpfinal RequestParams and a
 * NameValuePair list, each seeded with a Sign value that is the MD5 of a fixed key.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import cn.finalteam.okhttpfinal.RequestParams;

import com.ixvoro.lvyeyuanwuliugenzong.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FarmerYxRequest {
	public RequestParams params;
	public List<NameValuePair> list;
	public String url = "", operate;

	/**
	 * Both containers get the same Sign so whichever one is sent carries it; operate is only
	 * stored.
	 */
	public FarmerYxRequest(String operate) {
		this.operate = operate;

		params = new RequestParams();
		params.addFormDataPart("Sign", MD5Util.MD5("YOUR_SIGN_KEY"));

		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("Sign", MD5Util.MD5("YOUR_SIGN_KEY")));
	}

	/**
	 * Appends to list only, so params keeps just Sign; a repeated key adds a second pair rather
	 * than replacing the first.
	 */
	public void add(String key, String value) {
		list.add(new BasicNameValuePair(key, value));
	}

}
