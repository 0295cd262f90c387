package com.telnerix.entities;

/**
 * 货主公司名录entity.
 */
public class FreightOwner {
	private String code;
	private String name;
	private String nameOfEnglish;
	/** 法人 */
	private String legalPerson;
	private String contactName;
	private String contactMobile;
	private String contactTel;
	private String fax;
	private String website;
	private String postcode;
	private String companyAddr;
	/** 主营业务 */
	private String mainBusiness;
	/** 公司类型 */
	private String companyType;
	/** 注册资本 */
	private String corporateCapital;
	/** 员工人数 */
	private String employeeCount;
	/** 主要客户 */
	private String majorCustomer;
	/** 年营业额 */
	private String annualTurnover;
	private String companyProvince;
	private String companyCity;
	private String companyDistrict;
	/** 公司简介 */
	private String companyDesc;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getNameOfEnglish() {
		return nameOfEnglish;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getFax() {
		return fax;
	}

	public String getWebsite() {
		return website;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public String getMainBusiness() {
		return mainBusiness;
	}

	public String getCompanyType() {
		return companyType;
	}

	public String getCorporateCapital() {
		return corporateCapital;
	}

	public String getEmployeeCount() {
		return employeeCount;
	}

	public String getMajorCustomer() {
		return majorCustomer;
	}

	public String getAnnualTurnover() {
		return annualTurnover;
	}

	public String getCompanyProvince() {
		return companyProvince;
	}

	public String getCompanyCity() {
		return companyCity;
	}

	public String getCompanyDistrict() {
		return companyDistrict;
	}

	public String getCompanyDesc() {
		return companyDesc;
	}
}
