/*
 * Reply holder with success and message as strings, both null until assigned.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class MessageResponse {
	public String success, message;
}
