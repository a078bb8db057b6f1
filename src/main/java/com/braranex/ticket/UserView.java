/*
 * Holder for a logged-in user's login name, contact details, ID number and numeric index, each
 * returned exactly as set.
 */
package com.braranex.ticket;

/*
 * 功能描述：登录用户信息
 */
public class UserView {
	/**
	 * 登录名称
	 */
	private String usrName;
	/**
	 * 姓名
	 */
	private String linkName;
	/**
	 * 电话号码
	 */
	private String phone;
	/**
	 * 联系地址
	 */
	private String address;
	/**
	 * 身份证号
	 */
	private String idCard;
	/**
	 * 用户索引号
	 */
	private int usrId;
	public String getUsrName() {
		return usrName;
	}
	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}
	public String getLinkName() {
		return linkName;
	}
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public int getUsrId() {
		return usrId;
	}
	/**
	 * usrId stays 0 until set, because int fields default to zero.
	 */
	public void setUsrId(int usrId) {
		this.usrId = usrId;
	}
}
