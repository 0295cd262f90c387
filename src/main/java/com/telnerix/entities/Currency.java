package com.telnerix.entities;

/**
 * 货币entity, 也用于计费单位列表 (code, name).
 */
public class Currency {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
