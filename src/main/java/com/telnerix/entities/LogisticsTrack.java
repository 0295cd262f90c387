package com.telnerix.entities;

/**
 * 运单跟踪的一个节点.
 */
public class LogisticsTrack {
	/** 事件 */
	private String event;
	/** 地点 */
	private String location;
	/** 实际时间 */
	private String actualDate;
	/** 预计时间 */
	private String estimatedDate;

	public String getEvent() {
		return event;
	}

	public String getLocation() {
		return location;
	}

	public String getActualDate() {
		return actualDate;
	}

	public String getEstimatedDate() {
		return estimatedDate;
	}
}
