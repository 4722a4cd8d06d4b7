/*
 * Content and send time of the most recent SMS, both strings defaulting to empty.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class FarmerLastSendSmsInfo {
	public String SmsContent="";
	public String SendTime="";
}
