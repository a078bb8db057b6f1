/*
 * Holds the constants that the activities share: server endpoint strings, Intent extra keys,
 * visibility values and Handler message codes. Screens write and read each other's Intent extras
 * under the CurQuery and CurChoose keys, so a value put by one screen is found by the next. Worker
 * threads tag their Handler messages with MsgId codes, and the UI-thread handler switches on those
 * codes.
 */
package com.braranex.ticket;

public class SysConfig {
	public static final String DESKEY = "CHANGEME";
	/**
	 * The request endpoints share one handler and differ only in the action query parameter;
	 * TicketViewActivity posts its JSON bus query to QueryBusSvrUrl.
	 */
	public static final String RegSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=Regmember";
	public static final String LogonSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=Logon";
	public static final String QueryEndSiteSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=QuerySite";
	public static final String QueryBusSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=QueryBus";
	public static final String SubOrderSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=BuildOrder";
	public static final String CheckOrderSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=OrderResult";
	public static final String QueryOrderSvrUrl = "http://tickets.example:88/ajax/wireHandler.ashx?action=GetMyOrders";
	public static final String ChkUpdateSvrUrl = "http://tickets.example:88/ajax/wirechkApp.ashx";
	/**
	 * 可见性
	 */
	public static final int VISUAL_VISABLE = 0;// 可见，View.VISIBLE
	public static final int VISUAL_INVISABLE = 4;// 不可见，但没有破坏布局
	public static final int VISUAL_GONE = 8;// 消失不可见，但是彻底破坏了原有的布局
	/**
	 * 查询全局
	 */
	public static final String CurQueryEndSite = "CurQueryEndSite";
	public static final String CurQueryStartSite = "CurQueryStartSite";
	public static final String CurQueryTravelDate = "CurQueryTravelDate";
	public static final String CurChooseTicket = "CurChooseTicket";
	public static final String CurTicketOrderSN = "CurTicketOrderSN";
	/**
	 * 银联支付
	 */
	public static final String PAA_SERVER_URL = "http://tickets.example:88/ajax/wireHandler.ashx?action=GetUPPayTN";
	/**
	 * 消息ID
	 */
	public final class MsgId {
		/**
		 * MsgOK is a marker string, not a message id: a worker sets a result title to it on
		 * success, and the handler treats any other title as an error text to show.
		 */
		public static final String MsgOK = "MsgOK";
		public static final int QUIT = 4;
		public static final int REG = 5;
		public static final int LOGIN = 6;
		public static final int SEARCH_END = 7;
		public static final int SEARCH_BUS = 8;		
		public static final int BUILD_ORDER = 9;
		public static final int CHECK_ORDER = 10;
		public static final int QUERY_ORDER = 11;
		public static final int CHK_UPDATE = 12;
		public static final int DO_CHK_UPDATE = 13;
		public static final int DOWNFILE_UPDATE = 14;
		public static final int SUBUPPAYTN_ORDER = 19;
	}

}
