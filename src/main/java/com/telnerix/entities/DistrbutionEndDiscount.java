package com.telnerix.entities;

/**
 * 分销明细 / 优惠券明细 的一行 (类名拼写与接口一致).
 */
public class DistrbutionEndDiscount {
	/** 订舱人 */
	private String name;
	/** 订舱日期 */
	private String date;
	/** 订舱量(TEU) */
	private String bookingSpace;
	/** 优惠券创建时间 */
	private String createDate;
	/** 优惠券金额(USD) */
	private String voucher;
	/** 说明 */
	private String description;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getBookingSpace() {
		return bookingSpace;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getVoucher() {
		return voucher;
	}

	public String getDescription() {
		return description;
	}
}
