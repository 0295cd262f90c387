package com.telnerix.entities;

/**
 * 消息中心的一条消息.
 */
public class MessageCenter {
	/** 标题 */
	private String name;
	/** 来源 */
	private String laiyuan;
	private String date;
	/** 是否允许删除, 默认允许 */
	private boolean canRemove = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLaiyuan() {
		return laiyuan;
	}

	public void setLaiyuan(String laiyuan) {
		this.laiyuan = laiyuan;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isCanRemove() {
		return canRemove;
	}
}
