/*
 * Meeting id, type, name, place and time; the type is a string and ID starts at zero.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

public class IntroducMeetingInfo {
	public int ID=0;
	public String MeetingType="";
	public String MeetingName="";
	public String MeetingAddr="";
	public String MeetingTime="";
}
