/*
 * Carries one quoted price for a shipment as strings: the shipment and quote ids, the quoting
 * company's name, email and phone, a currency with three container prices, and a status, all set
 * and read through plain accessors.
 */
package com.telnerix.entities;

/**
 * 船东已报价的信息
 */
public class Quote {
	private String shipmentId;
	private String grabQuotedId;

	private String grabCompanyName;
	private String grabEmail;
	private String grabPhone;
	
	/**
	 * Currency applies to the three price fields below; none of them is parsed or checked here.
	 */
	private String currency;
	private String gp20Price;
	private String gp40Price;
	private String hq40Price;
	
	/**
	 * Status is free text and no set of allowed values is enforced, so comparisons must match
	 * exactly what the producer stored.
	 */
	private String status;
	
	public String getShipmentId() {
		return shipmentId;
	}
	public void setShipmentId(String shipmentId) {
		this.shipmentId = shipmentId;
	}
	public String getGrabQuotedId() {
		return grabQuotedId;
	}
	public void setGrabQuotedId(String grabQuotedId) {
		this.grabQuotedId = grabQuotedId;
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
	public String getGp20Price() {
		return gp20Price;
	}
	public void setGp20Price(String gp20Price) {
		this.gp20Price = gp20Price;
	}
	public String getGp40Price() {
		return gp40Price;
	}
	public void setGp40Price(String gp40Price) {
		this.gp40Price = gp40Price;
	}
	public String getHq40Price() {
		return hq40Price;
	}
	public void setHq40Price(String hq40Price) {
		this.hq40Price = hq40Price;
	}
		
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Unlike Preferential this class is not Serializable; toString prints each field, with unset
	 * ones shown as null.
	 */
	@Override
	public String toString() {
		return "Quote [shipmentId=" + shipmentId + ", grabQuotedId="
				+ grabQuotedId + ", grabCompanyName=" + grabCompanyName
				+ ", grabEmail=" + grabEmail + ", grabPhone=" + grabPhone
				+ ", currency=" + currency + ", gp20Price=" + gp20Price
				+ ", gp40Price=" + gp40Price + ", hq40Price=" + hq40Price
				+ ", status=" + status + "]";
	}
	
	
}
