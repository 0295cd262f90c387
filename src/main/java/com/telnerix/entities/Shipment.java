/*
 * Describes one scheduled sailing as text: identifiers for the period, carrier, vessel and voyage,
 * start and end ports with codes and names, cutoff and etd dates with their weekdays, eta, a day
 * count and transit details. Each field is read and written through a plain getter and setter with
 * no validation, conversion or link between fields, so any value that could follow from another
 * must be filled in by the caller. toString prints every field for logging.
 */
package com.telnerix.entities;

public class Shipment {
	private String shippingPeriodId;
	private String carrierCode;
	private String vesselName;
	private String voyage;
	private String voyageLine;
	/**
	 * Count kept as text; no numeric parsing or range check happens here.
	 */
	private String containerCount;
	private String stopDock;
	
	private String startPortCode;
	private String startPortName;
	
	private String cutoffDate;
	/**
	 * Weekday is stored beside the date and not computed from it, so updating cutoffDate alone
	 * leaves this value stale.
	 */
	private String cutoffDateWeekDay;
	private String etd;
	private String etdWeekDay;
	
	/**
	 * Separate from cutoffDate and etd and not built from them here, so all three must be set
	 * together when they change.
	 */
	private String cutoffAndEtd;
	
	private String endPortCode;
	private String endPortName;
	
	private String eta;
	
	/**
	 * Day count is a string; nothing here checks it against etd and eta.
	 */
	private String days;
	
	/**
	 * A String rather than a boolean, so callers test it by text comparison, and null means it was
	 * never set.
	 */
	private String isTransit;
	
	/**
	 * Independent of isTransit; setting one neither changes nor clears the other.
	 */
	private String transitHubPort;

	public String getShippingPeriodId() {
		return shippingPeriodId;
	}

	public void setShippingPeriodId(String shippingPeriodId) {
		this.shippingPeriodId = shippingPeriodId;
	}

	public String getCarrierCode() {
		return carrierCode;
	}

	public void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
	}

	public String getVesselName() {
		return vesselName;
	}

	public void setVesselName(String vesselName) {
		this.vesselName = vesselName;
	}

	public String getVoyage() {
		return voyage;
	}

	public void setVoyage(String voyage) {
		this.voyage = voyage;
	}

	public String getVoyageLine() {
		return voyageLine;
	}

	public void setVoyageLine(String voyageLine) {
		this.voyageLine = voyageLine;
	}

	public String getContainerCount() {
		return containerCount;
	}

	public void setContainerCount(String containerCount) {
		this.containerCount = containerCount;
	}

	public String getStopDock() {
		return stopDock;
	}

	public void setStopDock(String stopDock) {
		this.stopDock = stopDock;
	}

	public String getStartPortCode() {
		return startPortCode;
	}

	public void setStartPortCode(String startPortCode) {
		this.startPortCode = startPortCode;
	}

	public String getStartPortName() {
		return startPortName;
	}

	public void setStartPortName(String startPortName) {
		this.startPortName = startPortName;
	}

	public String getCutoffDate() {
		return cutoffDate;
	}

	public void setCutoffDate(String cutoffDate) {
		this.cutoffDate = cutoffDate;
	}

	public String getCutoffDateWeekDay() {
		return cutoffDateWeekDay;
	}

	public void setCutoffDateWeekDay(String cutoffDateWeekDay) {
		this.cutoffDateWeekDay = cutoffDateWeekDay;
	}

	public String getEtd() {
		return etd;
	}

	public void setEtd(String etd) {
		this.etd = etd;
	}

	public String getEtdWeekDay() {
		return etdWeekDay;
	}

	public void setEtdWeekDay(String etdWeekDay) {
		this.etdWeekDay = etdWeekDay;
	}

	public String getCutoffAndEtd() {
		return cutoffAndEtd;
	}

	public void setCutoffAndEtd(String cutoffAndEtd) {
		this.cutoffAndEtd = cutoffAndEtd;
	}

	public String getEndPortCode() {
		return endPortCode;
	}

	public void setEndPortCode(String endPortCode) {
		this.endPortCode = endPortCode;
	}

	public String getEndPortName() {
		return endPortName;
	}

	public void setEndPortName(String endPortName) {
		this.endPortName = endPortName;
	}

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getIsTransit() {
		return isTransit;
	}

	public void setIsTransit(String isTransit) {
		this.isTransit = isTransit;
	}
	
	public String getTransitHubPort() {
		return transitHubPort;
	}

	public void setTransitHubPort(String transitHubPort) {
		this.transitHubPort = transitHubPort;
	}

	/**
	 * Output is headed ShipmentDetail rather than the class name, so log searches must look for
	 * that label; every field follows, unset ones as null.
	 */
	@Override
	public String toString() {
		return "ShipmentDetail [shippingPeriodId=" + shippingPeriodId
				+ ", carrierCode=" + carrierCode + ", vesselName=" + vesselName
				+ ", voyage=" + voyage + ", voyageLine=" + voyageLine
				+ ", containerCount=" + containerCount + ", stopDock="
				+ stopDock + ", startPortCode=" + startPortCode
				+ ", startPortName=" + startPortName + ", cutoffDate="
				+ cutoffDate + ", cutoffDateWeekDay=" + cutoffDateWeekDay
				+ ", etd=" + etd + ", etdWeekDay=" + etdWeekDay
				+ ", cutoffAndEtd=" + cutoffAndEtd + ", endPortCode="
				+ endPortCode + ", endPortName=" + endPortName + ", eta=" + eta
				+ ", days=" + days + ", isTransit=" + isTransit
				+ ", transitHubPort=" + transitHubPort + "]";
	}

	
	
}
