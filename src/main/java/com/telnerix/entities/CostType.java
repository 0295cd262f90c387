package com.telnerix.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 杂费类型entity. cache为1的行是杂费类型的历史记录.
 */
@Table(name = "costtype")
public class CostType {
	/** 杂费代码, 主键 */
	@Id
	private String code;
	/** 杂费名称 */
	@Column(column = "name")
	private String name;
	/** 历史记录判断 */
	@Column(column = "cache")
	private boolean cache;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}
}
