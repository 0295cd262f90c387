package com.telnerix.entities;

/**
 * 排行 / 上下线 的一行. grade为"注册会员"或其他等级.
 */
public class Ranking {
	private String name;
	private String grade;
	private String date;
	private String bookingSpace;
	private String gold;
	private String voucher;

	public String getName() {
		return name;
	}

	public String getGrade() {
		return grade;
	}

	public String getDate() {
		return date;
	}

	public String getBookingSpace() {
		return bookingSpace;
	}

	public String getGold() {
		return gold;
	}

	public String getVoucher() {
		return voucher;
	}
}
