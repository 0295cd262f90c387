/*
 * Maps the company table through xUtils annotations, with code as the primary key and name as a
 * column.
 */
package com.telnerix.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 船代公司entity (公司查询), 选过的公司存在表company作为历史.
 */
@Table(name = "company")
public class Company {
	/** 公司代码, 主键 */
	@Id
	private String code;
	/** 公司名称 */
	@Column(column = "name")
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
