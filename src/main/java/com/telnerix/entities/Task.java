package com.telnerix.entities;

/**
 * 用户任务及其进度 (task/progress 的一行).
 */
public class Task {
	// 字段名与服务端替身一致: taskName, description, gold, finishCount, totalCount
	private String taskName;
	private String description;
	/** 完成可得积分 */
	private String gold;
	/** 已完成次数 */
	private String finishCount;
	/** 总次数 */
	private String totalCount;

	public String getTaskName() {
		return taskName;
	}

	public String getDescription() {
		return description;
	}

	public String getGold() {
		return gold;
	}

	public String getFinishCount() {
		return finishCount;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
