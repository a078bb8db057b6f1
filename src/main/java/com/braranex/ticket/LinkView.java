/*
 * Plain holder for a ticket contact's name, phone, address and ID number. Its setters store values
 * unchanged, with no validation.
 */
package com.braranex.ticket;

/*
 * 功能描述：取票联系人信息
 */
public class LinkView {
	/**
	 * 联系人姓名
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
}
