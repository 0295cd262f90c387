package com.telnerix.entities;

/**
 * 积分兑换礼品entity.
 */
public class Gift {
	/** 礼品id */
	private String gId;
	private String name;
	/** 所需积分(整数文本) */
	private String golden;
	/** 已兑换数量 */
	private String count;
	/** 礼品图片地址 */
	private String imageUrl;

	public String getgId() {
		return gId;
	}

	public String getName() {
		return name;
	}

	public String getGolden() {
		return golden;
	}

	public String getCount() {
		return count;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
