/*
 * A Serializable value object with 24 String fields, each behind a plain getter and setter, plus a
 * toString that prints them all. It covers a shipment's route, contact details, cargo and
 * container counts, status and the grab-related quote fields. No method validates, parses or
 * derives a value. Every field starts as null until a setter is called.
 */
package com.telnerix.entities;

import java.io.Serializable;

public class Entrust implements Serializable {
	/**
	 * Fixed at 1, so the serialized form stays readable after fields are added; fields missing
	 * from an older stream deserialize as null.
	 */
	private static final long serialVersionUID = 1L;
	private String shipmentId;
	private String consigner;
	private String startPort;
	private String endPort;
	private String contactName;
	private String contactTel;
	/**
	 * Held as free text with no format enforced; ordering or comparing dates needs parsing by the
	 * caller.
	 */
	private String date;
	private String cargoType;
	private String cargoDesc;
	/**
	 * The container counts, count, grossWeight and volume are all text, so arithmetic needs
	 * parsing first and non-numeric input is stored without complaint.
	 */
	private String gp20Count;
	private String gp40Count;
	private String hq40Count;
	private String count;
	private String grossWeight;
	private String volume;
	/**
	 * Any string is accepted; this class defines no fixed set of status values.
	 */
	private String status;
	/**
	 * The grab fields are independent strings; nothing here keeps grabQuotedId, grabQuotedStatus
	 * and grabQuotedCount consistent, so callers set them together.
	 */
	private String grabCompanyName;
	private String grabEmail;
	private String grabPhone;
	private String currency;
	private String lastHour;
	private String grabQuotedCount;
	private String grabQuotedStatus;
	private String grabQuotedId;

	/**
	 * Each accessor stores or returns the reference directly with no checks, and null is accepted
	 * for every field.
	 */
	public String getShipmentId() {
		return shipmentId;
	}

	public void setShipmentId(String shipmentId) {
		this.shipmentId = shipmentId;
	}

	public String getConsigner() {
		return consigner;
	}

	public void setConsigner(String consigner) {
		this.consigner = consigner;
	}

	public String getStartPort() {
		return startPort;
	}

	public void setStartPort(String startPort) {
		this.startPort = startPort;
	}

	public String getEndPort() {
		return endPort;
	}

	public void setEndPort(String endPort) {
		this.endPort = endPort;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCargoType() {
		return cargoType;
	}

	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}

	public String getCargoDesc() {
		return cargoDesc;
	}

	public void setCargoDesc(String cargoDesc) {
		this.cargoDesc = cargoDesc;
	}

	public String getGp20Count() {
		return gp20Count;
	}

	public void setGp20Count(String gp20Count) {
		this.gp20Count = gp20Count;
	}

	public String getGp40Count() {
		return gp40Count;
	}

	public void setGp40Count(String gp40Count) {
		this.gp40Count = gp40Count;
	}

	public String getHq40Count() {
		return hq40Count;
	}

	public void setHq40Count(String hq40Count) {
		this.hq40Count = hq40Count;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(String grossWeight) {
		this.grossWeight = grossWeight;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGrabCompanyName() {
		return grabCompanyName;
	}

	public void setGrabCompanyName(String grabCompanyName) {
		this.grabCompanyName = grabCompanyName;
	}

	public String getGrabEmail() {
		return grabEmail;
	}

	public void setGrabEmail(String grabEmail) {
		this.grabEmail = grabEmail;
	}

	public String getGrabPhone() {
		return grabPhone;
	}

	public void setGrabPhone(String grabPhone) {
		this.grabPhone = grabPhone;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getLastHour() {
		return lastHour;
	}

	public void setLastHour(String lastHour) {
		this.lastHour = lastHour;
	}

	public String getGrabQuotedCount() {
		return grabQuotedCount;
	}

	public void setGrabQuotedCount(String grabQuotedCount) {
		this.grabQuotedCount = grabQuotedCount;
	}

	public String getGrabQuotedStatus() {
		return grabQuotedStatus;
	}

	public void setGrabQuotedStatus(String grabQuotedStatus) {
		this.grabQuotedStatus = grabQuotedStatus;
	}

	public String getGrabQuotedId() {
		return grabQuotedId;
	}

	public void setGrabQuotedId(String grabQuotedId) {
		this.grabQuotedId = grabQuotedId;
	}

	/**
	 * Static accessor for the serialization id, the same value for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Concatenates all 24 fields in declaration order; null fields print as the text null, and
		// contact name, phone and email appear in full in the output.
		return "Entrust [shipmentId=" + shipmentId + ", consigner="
				+ consigner + ", startPort=" + startPort + ", endPort="
				+ endPort + ", contactName=" + contactName + ", contactTel="
				+ contactTel + ", date=" + date + ", cargoType=" + cargoType
				+ ", cargoDesc=" + cargoDesc + ", gp20Count=" + gp20Count
				+ ", gp40Count=" + gp40Count + ", hq40Count=" + hq40Count
				+ ", count=" + count + ", grossWeight=" + grossWeight
				+ ", volume=" + volume + ", status=" + status
				+ ", grabCompanyName=" + grabCompanyName + ", grabEmail="
				+ grabEmail + ", grabPhone=" + grabPhone + ", currency="
				+ currency + ", lastHour=" + lastHour + ", grabQuotedCount="
				+ grabQuotedCount + ", grabQuotedStatus=" + grabQuotedStatus
				+ ", grabQuotedId=" + grabQuotedId + "]";
	}

}
