/*
 * Parcelable, so a ticket can travel as an Intent extra. Its 14 fields are flattened and restored
 * in one fixed order. Remaining seats are held as text, while the price is a float and the ticket
 * count an int.
 */
package com.braranex.ticket;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 功能描述：班次车票，在查询、预订与确认订单之间传递
 */
public class Ticket implements Parcelable {
	/**
	 * 乘车日期
	 */
	private String date;
	/**
	 * 发车时间
	 */
	private String time;
	/**
	 * 价格
	 */
	private float price;
	/**
	 * 车型
	 */
	private String cartype;
	/**
	 * 出发站名
	 */
	private String start;
	/**
	 * 出发站编号
	 */
	private String startId;
	/**
	 * 到达站名
	 */
	private String end;
	/**
	 * 到达站编号
	 */
	private String endId;
	/**
	 * 目的地
	 */
	private String desplace;
	/**
	 * 车牌
	 */
	private String carnumber;
	/**
	 * 剩余票数
	 */
	private String surplus;
	/**
	 * 大约里程数
	 */
	private String miles;
	/**
	 * 发车日期
	 */
	private String desdate;
	/**
	 * 车票数量
	 */
	private int amount;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getStartId() {
		return startId;
	}
	public void setStartId(String startId) {
		this.startId = startId;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getEndId() {
		return endId;
	}
	public void setEndId(String endId) {
		this.endId = endId;
	}
	public String getDesplace() {
		return desplace;
	}
	public void setDesplace(String desplace) {
		this.desplace = desplace;
	}
	public String getCarnumber() {
		return carnumber;
	}
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
	public String getSurplus() {
		return surplus;
	}
	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}
	public void setMiles(String miles) {
		this.miles = miles;
	}
	public void setDesdate(String desdate) {
		this.desdate = desdate;
	}
	public int getAmount() {
		return amount;
	}
	/**
	 * The count is stored as given, with no check for zero or negative values.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout. createFromParcel must read the same 14 values with the
		// same types in the same order, or later fields come back shifted or garbled. Null strings
		// survive, because writeString stores null and readString returns it.
		dest.writeString(date);
		dest.writeString(time);
		dest.writeFloat(price);
		dest.writeString(cartype);
		dest.writeString(start);
		dest.writeString(startId);
		dest.writeString(end);
		dest.writeString(endId);
		dest.writeString(desplace);
		dest.writeString(carnumber);
		dest.writeString(surplus);
		dest.writeString(miles);
		dest.writeString(desdate);
		dest.writeInt(amount);
	}
	public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
		@Override
		public Ticket createFromParcel(Parcel source) {
			// Reads straight into the private fields, which the nested creator class can reach.
			Ticket p = new Ticket();
			p.date = source.readString();
			p.time = source.readString();
			p.price = source.readFloat();
			p.cartype = source.readString();
			p.start = source.readString();
			p.startId = source.readString();
			p.end = source.readString();
			p.endId = source.readString();
			p.desplace = source.readString();
			p.carnumber = source.readString();
			p.surplus = source.readString();
			p.miles = source.readString();
			p.desdate = source.readString();
			p.amount = source.readInt();
			return p;
		}
		@Override
		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
	};
}
