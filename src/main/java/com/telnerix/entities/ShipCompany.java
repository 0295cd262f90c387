/*
 * Maps a company record to the local table shipcompany through xUtils database annotations, with
 * the string code as primary key, a name and four boolean flags.
 */
package com.telnerix.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="shipcompany")
public class ShipCompany {
	/**
	 * The string code is the primary key, so it must be set before the object is stored.
	 */
	@Id
	private String code;
	/**
	 * The Java field is name but the table column is username, so raw selectors and where clauses
	 * must use username.
	 */
	@Column(column="username")
	private String name;
	/**
	 * Booleans default to false, so a freshly built, unsaved company has every flag off.
	 */
	@Column(column="shipmentstart")
    private boolean shipmentStart;
	@Column(column="freightratestart")
    private boolean freightrateStart;
	@Column(column="orderstart")
    private boolean orderStart;
	@Column(column="precisionballstart")
	private boolean precisionBallStart;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isShipmentStart() {
		return shipmentStart;
	}
	public void setShipmentStart(boolean shipmentStart) {
		this.shipmentStart = shipmentStart;
	}
	public boolean isFreightrateStart() {
		return freightrateStart;
	}
	public void setFreightrateStart(boolean freightrateStart) {
		this.freightrateStart = freightrateStart;
	}
	public boolean isOrderStart() {
		return orderStart;
	}
	public void setOrderStart(boolean orderStart) {
		this.orderStart = orderStart;
	}

	/** 是否开启船东端精确到球算价服务的客户端 */
	public boolean isPrecisionBallStart() {
		return precisionBallStart;
	}
	public void setPrecisionBallStart(boolean precisionBallStart) {
		this.precisionBallStart = precisionBallStart;
	}
	@Override
	public String toString() {
		return "ShipCompany [code=" + code + ", name=" + name
				+ ", shipmentStart=" + shipmentStart + ", freightrateStart="
				+ freightrateStart + ", orderStart=" + orderStart
				+ ", precisionBallStart=" + precisionBallStart + "]";
	}
	
}
