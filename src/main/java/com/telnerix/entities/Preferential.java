/*
 * Holds one priced offer as string fields: start, end and hub port codes, carrier code, departure
 * values, three container prices with a currency, and the offering company's name, email and
 * phone. Each field is read and written only through a plain getter and setter, with no checks or
 * conversion, so fields stay null until set and callers must parse any number or date themselves.
 * The class is Serializable so an instance can be written out whole, and toString prints every
 * field.
 */
package com.telnerix.entities;

import java.io.Serializable;

public class Preferential implements Serializable{
	/**
	 * Fixed version number for Java serialization; changing it makes data serialized with the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5809782578272943999L;
	private String priceId;
	private String teu;
	private String bookingTeu;
	private String startPortCode;
	private String endPortCode;

	private String carrierCode;
	private String etd;
	private String days;
	/**
	 * Prices are kept as text exactly as set; nothing here checks that they are numeric or tied to
	 * the currency, so a value like "1200" must be parsed by the caller.
	 */
	private String gp20Price;
	private String gp40Price;
	private String hq40Price;
	private String currency;
	private String hubPortCode;
	private String voyageLine;
	
	/**
	 * Stored apart from etd and never derived from it, so setting etd leaves this value unchanged
	 * and callers must keep the two consistent.
	 */
	private String cutoffAndEtd;
	
	private String endDate;
	private String description;
	
	/**
	 * Contact details of the offering company; toString prints them along with every other field.
	 */
	private String companyName; 
	private String companyEmail; 
	private String companyPhone;
	public String getPriceId() {
		return priceId;
	}
	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}
	public String getTeu() {
		return teu;
	}
	public void setTeu(String teu) {
		this.teu = teu;
	}
	public String getBookingTeu() {
		return bookingTeu;
	}
	public void setBookingTeu(String bookingTeu) {
		this.bookingTeu = bookingTeu;
	}
	public String getStartPortCode() {
		return startPortCode;
	}
	public void setStartPortCode(String startPortCode) {
		this.startPortCode = startPortCode;
	}

	public String getEndPortCode() {
		return endPortCode;
	}
	public void setEndPortCode(String endPortCode) {
		this.endPortCode = endPortCode;
	}
	public String getCarrierCode() {
		return carrierCode;
	}
	public void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
	}
	public String getEtd() {
		return etd;
	}
	public void setEtd(String etd) {
		this.etd = etd;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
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
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getHubPortCode() {
		return hubPortCode;
	}
	public void setHubPortCode(String hubPortCode) {
		this.hubPortCode = hubPortCode;
	}
	public String getVoyageLine() {
		return voyageLine;
	}
	public void setVoyageLine(String voyageLine) {
		this.voyageLine = voyageLine;
	}
	public String getCutoffAndEtd() {
		return cutoffAndEtd;
	}
	public void setCutoffAndEtd(String cutoffAndEtd) {
		this.cutoffAndEtd = cutoffAndEtd;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public String getCompanyEmail() {
		return companyEmail;
	}
	public void setCompanyEmail(String companyEmail) {
		this.companyEmail = companyEmail;
	}
	
	public String getCompanyPhone() {
		return companyPhone;
	}
	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}
	
	/**
	 * Static accessor for the serialization constant; it returns the same value regardless of
	 * instance and plays no part in serialization itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Joins every field in declaration order; unset fields print as the text null, so a fresh
	 * instance shows priceId=null, teu=null and so on.
	 */
	@Override
	public String toString() {
		return "Preferential [priceId=" + priceId + ", teu=" + teu
				+ ", bookingTeu=" + bookingTeu + ", startPortCode="
				+ startPortCode + ", endPortCode=" + endPortCode
				+ ", carrierCode=" + carrierCode + ", etd=" + etd + ", days="
				+ days + ", gp20Price=" + gp20Price + ", gp40Price="
				+ gp40Price + ", hq40Price=" + hq40Price + ", currency="
				+ currency + ", hubPortCode=" + hubPortCode + ", voyageLine="
				+ voyageLine + ", cutoffAndEtd=" + cutoffAndEtd + ", endDate="
				+ endDate + ", description=" + description + ", companyName="
				+ companyName + ", companyEmail=" + companyEmail
				+ ", companyPhone=" + companyPhone + "]";
	}
	
	
}
