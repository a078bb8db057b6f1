/*
 * Holds one ticket order's details as mutable fields with plain getters and setters, and lets an
 * instance travel between Android components as a Parcelable. writeToParcel writes the fields in
 * one fixed sequence and CREATOR's createFromParcel reads them back by position in exactly that
 * sequence, so the two lists must always be changed together. That sequence is not the declaration
 * order: state and orderno come before amount, and failed comes near the end. PayresultActivity
 * fills an instance from a JSON reply through the setters and then reads it back to fill its
 * views.
 */
package com.braranex.ticket;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderDetail implements Parcelable {
	/**
	 * 日期
	 */
	private String date;
	/**
	 * 时间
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
	 * 起点站
	 */
	private String start;
	/**
	 * 终点站
	 */
	private String end;
	private String desplace;
	/**
	 * 车牌
	 */
	private String carnumber;
	/**
	 * 总价
	 */
	private float money;
	/**
	 * 车票数量
	 */
	private int amount;
	/**
	 * 订单状态
	 */
	private String state;
	/**
	 * 订单原因
	 */
	private String failed;
	/**
	 * 订单号 
	 */
	private String orderno;
	/**
	 * 取票码
	 */
	private String ticpass;
	/**
	 * 坐位
	 */
	private String seats;
	/**
	 *联系人
	 */
	private String linkname;
	/**
	 * 证件号
	 */
	private String cardId;
	/**
	 * 联系电话
	 */
	private String phone;
	
	/**
	 * 取票地址
	 */
	private String stationaddress;
	/**
	 * 错误信息提示
	 */
	private String message;
	/**
	 * 是否已支付
	 */
	private String ispay;
	/**
	 * Unlike price and money, which are floats, fee, insure and payment stay strings;
	 * PayresultActivity copies them unchanged from the JSON reply with getString.
	 */
	private String fee;
	private String insure;
	private String payment;
	/**
	 * 提交时间
	 */
	private String submittime;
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
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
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
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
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
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getFailed() {
			return failed;
		}
	public void setFailed(String failed) {
			this.failed = failed;
		}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getTicpass() {
		return ticpass;
	}
	public void setTicpass(String ticpass) {
		this.ticpass = ticpass;
	}
	public String getSeats() {
		return seats;
	}
	public void setSeats(String seats) {
		this.seats = seats;
	}
	public String getLinkname() {
		return linkname;
	}
	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getStationaddress() {
		return stationaddress;
	}
	public void setStationaddress(String stationaddress) {
		this.stationaddress = stationaddress;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getSubmittime() {
		return submittime;
	}
	public void setSubmittime(String submittime) {
		this.submittime = submittime;
	}
	public String getIspay() {
		return ispay;
	}
	public void setIspay(String ispay) {
		this.ispay = ispay;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getInsure() {
		return insure;
	}
	public void setInsure(String insure) {
		this.insure = insure;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	/**
	 * Returns 0 because every field is a String, float or int, so no file descriptor needs to be
	 * flagged.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes every field once, in positional order; flags is ignored. A null string field is
	 * allowed here, because writeString accepts null and readString returns it as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(time);
		// Price and money use writeFloat, so the reader must call readFloat at the same two
		// positions.
		dest.writeFloat(price);
		dest.writeString(cartype);
		dest.writeString(start);
		dest.writeString(end);
		dest.writeString(desplace);
		dest.writeString(carnumber);
		dest.writeFloat(money);
		// State and orderno go out before amount, not in declaration order; createFromParcel
		// mirrors exactly this position.
		dest.writeString(state);
		dest.writeString(orderno);
		dest.writeInt(amount);
		dest.writeString(ticpass);
		dest.writeString(seats);
		dest.writeString(linkname);
		dest.writeString(cardId);
		dest.writeString(phone);
		dest.writeString(stationaddress);
		// Failed is written after stationaddress even though it is declared next to state; moving
		// either side alone would shift every later value.
		dest.writeString(failed);
		dest.writeString(ispay);
		dest.writeString(fee);
		dest.writeString(insure);
		dest.writeString(payment);
		dest.writeString(submittime);
		dest.writeString(message);
	}
	/**
	 * Android finds this object through the static field named CREATOR when it rebuilds an
	 * OrderDetail from a Parcel.
	 */
	public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
		@Override
		public OrderDetail createFromParcel(Parcel source) {
			OrderDetail p = new OrderDetail();
			p.date = source.readString();
			p.time = source.readString();
			p.price = source.readFloat();
			p.cartype = source.readString();
			p.start = source.readString();
			p.end = source.readString();
			p.desplace = source.readString();
			p.carnumber = source.readString();
			p.money = source.readFloat();
			p.state = source.readString();
			p.orderno = source.readString();
			// This readInt pairs with the single writeInt; a string read at this slot would
			// misalign everything after it.
			p.amount = source.readInt();
			p.ticpass = source.readString();
			p.seats = source.readString();
			p.linkname = source.readString();
			p.cardId = source.readString();
			p.phone = source.readString();
			p.stationaddress = source.readString();
			p.failed = source.readString();
			p.ispay = source.readString();
			p.fee = source.readString();
			p.insure = source.readString();
			p.payment = source.readString();
			p.submittime = source.readString();
			p.message = source.readString();
			return p;
		}
		
		@Override
		public OrderDetail[] newArray(int size) {
			return new OrderDetail[size];
		}
	};
	
	
	
}
