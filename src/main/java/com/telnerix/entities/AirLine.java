/*
 * Maps the airline table through xUtils annotations, with code as the primary key. Rows flagged
 * precisionballairline hold the precision-ball airline search history.
 */
package com.telnerix.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 航线entity. 历史记录存在表airline, precisionballairline为1的行是精准球航线查询的历史.
 */
@Table(name = "airline")
public class AirLine {
	/** 航线代码, 主键 */
	@Id
	private String code;
	/** 航线名称 */
	@Column(column = "name")
	private String name;
	/** 精准球-航线历史判断 */
	@Column(column = "precisionballairline")
	private boolean precisionballairline;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks the row before saving so it is stored as precision-ball history.
	 */
	public void setPrecisionballairline(boolean precisionballairline) {
		this.precisionballairline = precisionballairline;
	}
}
