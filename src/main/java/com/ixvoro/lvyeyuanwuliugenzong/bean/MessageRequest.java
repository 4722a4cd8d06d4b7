/*
 * Collects request key/value pairs in insertion order and signs them: getStringMap joins every
 * pair as key=value, appends a fixed key and a timestamp, hashes the joined string with MD5 and
 * stores the hash as Sign in the map it returns. The operate name travels alongside for toString
 * and getOperate.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import android.text.TextUtils;

import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageRequest {
	private String operate;
	/**
	 * Replaced by a LinkedHashMap in the constructor, which keeps pairs in the order add was
	 * called and so fixes the order of the signed string.
	 */
	private Map<String, String> stringMap = new HashMap<String, String>();

	public MessageRequest(String operate) {
		this.operate = operate;
		stringMap = new LinkedHashMap<String, String>();
	}

	/**
	 * Null or empty keys and values become empty strings; re-adding a key replaces its value but
	 * keeps its first position.
	 */
	public void add(String key, String value) {
		key = TextUtils.isEmpty(key) ? "" : key;
		value = TextUtils.isEmpty(value) ? "" : value;
		stringMap.put(key, value);
	}

	public Map<String, String> getStringMap() {
		// Example: after add("a","1") and add("b",null), pairs become a=1 and b=, then the key and
		// t entries, all joined by & before hashing.
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> entry : stringMap.entrySet()) {
			pairs.add(entry.getKey() + "=" + entry.getValue());
		}

		// The key and t pairs join the hashed string but are not put into the map; only the
		// resulting Sign is.
		pairs.add("key=YOUR_SIGN_KEY");
		pairs.add("t=" + CommonClass.getDateTime0());
		String sign = TextUtils.join("&", pairs);
		sign = MD5Util.MD5(sign);
		// Sign is written into the same map that is returned, so toString shows it afterwards.
		stringMap.put("Sign", sign);
		return stringMap;
	}

	public String getOperate() {
		return operate;
	}

	@Override
	public String toString() {

		// Lists the map's current entries in insertion order, prefixed by operate and a dashed
		// separator.
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> entry : stringMap.entrySet()) {
			list.add(entry.getKey() + "=" + entry.getValue());
		}

		return operate + "-----" + TextUtils.join("&", list);
	}
}
