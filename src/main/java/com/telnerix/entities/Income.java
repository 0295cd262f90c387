package com.telnerix.entities;

/**
 * 积分收支记录 (goldlog/list 的一行).
 */
public class Income {
	// 字段名与服务端替身一致: changeGold, description, createDate
	/** 积分变动 */
	private String changeGold;
	/** 变动原因 */
	private String description;
	/** 时间 */
	private String createDate;

	public String getChangeGold() {
		return changeGold;
	}

	public String getDescription() {
		return description;
	}

	public String getCreateDate() {
		return createDate;
	}
}
