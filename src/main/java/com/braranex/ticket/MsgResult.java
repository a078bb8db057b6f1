/*
 * Pairs a status text with a result object, passed in a Message.
 */
package com.braranex.ticket;

public class MsgResult {
	public String MsgTitle;
	public Object MsgObj;
	
}
