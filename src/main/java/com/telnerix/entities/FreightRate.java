/*
 * A mutable holder for one freight rate quote: carrier, route and transit port, container prices,
 * currency, validity dates and the quoting company's contacts. Each field is a String with a plain
 * getter and setter. toString prints them all. Unlike Entrust it does not implement Serializable,
 * so it cannot pass through Java serialization as is.
 */
package com.telnerix.entities;

/**
 * 运费实体类
 *
 */

public class FreightRate {
	/**
	 * Every field stays null until its setter runs, and no field is required by this class.
	 */
	private String shippingPriceId;		 // 运费信息 id
	private String carrierCode;        // 船公司代码
	private String cutoffAndEtd;       // cutoffAndEtd
	private String voyageLine;         // 航线
	private String transitHubPort;     // 经转港口
	/**
	 * The voyage length is kept as text, so sorting or comparing by days needs parsing by the
	 * caller.
	 */
	private String days;         // 航程
	/**
	 * The three prices are strings kept apart from currency; any total or comparison must parse
	 * them and check that both rates use the same currency.
	 */
	private String gp20Price;          // 20GP运费
	private String gp40Price;          // 40GP运费
	private String hq40Price;          // 40HQ运费
	private String currency;  // 货币类型
	private String startPortName;         // 起始港
	private String endPortName;           // 目的港
	/**
	 * Both validity dates are plain strings; this class never checks their format or that
	 * startDate comes before endDate.
	 */
	private String startDate;           // 运费有效期开始时间
	private String endDate;             // 运费有效期结束时间
	private String shippingAgent;       // 船代
	private String description;         // 描述
	private String companyName;         // 航运公司名称
	private String companyEmail;        // 航运公司邮箱
	private String companyPhone;        // 航运公司电话

	/**
	 * Each accessor stores or returns the reference directly, without copying, trimming or
	 * validation.
	 */
	public String getShippingPriceId() {
		return shippingPriceId;
	}

	public void setShippingPriceId(String shippingPriceId) {
		this.shippingPriceId = shippingPriceId;
	}

	public String getCarrierCode() {
		return carrierCode;
	}

	public void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
	}

	public String getCutoffAndEtd() {
		return cutoffAndEtd;
	}

	public void setCutoffAndEtd(String cutoffAndEtd) {
		this.cutoffAndEtd = cutoffAndEtd;
	}

	public String getVoyageLine() {
		return voyageLine;
	}

	public void setVoyageLine(String voyageLine) {
		this.voyageLine = voyageLine;
	}

	public String getTransitHubPort() {
		return transitHubPort;
	}

	public void setTransitHubPort(String transitHubPort) {
		this.transitHubPort = transitHubPort;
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

	public String getStartPortName() {
		return startPortName;
	}

	public void setStartPortName(String startPortName) {
		this.startPortName = startPortName;
	}

	public String getEndPortName() {
		return endPortName;
	}

	public void setEndPortName(String endPortName) {
		this.endPortName = endPortName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getShippingAgent() {
		return shippingAgent;
	}

	public void setShippingAgent(String shippingAgent) {
		this.shippingAgent = shippingAgent;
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

	@Override
	public String toString() {
		// Lists all 19 fields in declaration order; null values appear as the text null, and the
		// company email and phone are included as stored.
		return "FreightRate [shippingPriceId=" + shippingPriceId
				+ ", carrierCode=" + carrierCode + ", cutoffAndEtd="
				+ cutoffAndEtd + ", voyageLine=" + voyageLine
				+ ", transitHubPort=" + transitHubPort + ", days=" + days
				+ ", gp20Price=" + gp20Price + ", gp40Price=" + gp40Price
				+ ", hq40Price=" + hq40Price + ", currency=" + currency
				+ ", startPortName=" + startPortName + ", endPortName="
				+ endPortName + ", startDate=" + startDate + ", endDate="
				+ endDate + ", shippingAgent=" + shippingAgent
				+ ", description=" + description + ", companyName="
				+ companyName + ", companyEmail=" + companyEmail
				+ ", companyPhone=" + companyPhone + "]";
	}

}
