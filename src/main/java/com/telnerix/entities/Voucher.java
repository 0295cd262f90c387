package com.telnerix.entities;

/**
 * 运费券entity. voucher/needGold为整数文本; status: NOTUSE 未使用, HASUSE 已使用, 其他为已过期.
 */
public class Voucher {
	private String voucherId;
	private String voucher;
	private String needGold;
	private String startDate;
	private String endDate;
	private String description;
	private String status;

	public String getVoucherId() {
		return voucherId;
	}

	public String getVoucher() {
		return voucher;
	}

	public String getNeedGold() {
		return needGold;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}
}
