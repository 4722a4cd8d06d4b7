/*
 * Reply holder with success and message as strings, both null until filled.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FarmerYxResponse {
	public String success, message;
}
