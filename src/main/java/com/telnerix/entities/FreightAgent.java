package com.telnerix.entities;

/**
 * 货代(船代)公司名录entity.
 */
public class FreightAgent {
	private String code;
	private String name;
	/** 英文名 */
	private String nameOfEnglish;
	/** 公司简介 */
	private String companyDesc;
	private String contactName;
	private String contactTel;
	private String qq;
	private String fax;
	private String website;
	private String companyAddr;
	/** 优势航线 */
	private String lineSupremacy;
	/** 服务项目 */
	private String services;
	/** 备注 */
	private String description;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getNameOfEnglish() {
		return nameOfEnglish;
	}

	public String getCompanyDesc() {
		return companyDesc;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getQq() {
		return qq;
	}

	public String getFax() {
		return fax;
	}

	public String getWebsite() {
		return website;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public String getLineSupremacy() {
		return lineSupremacy;
	}

	public String getServices() {
		return services;
	}

	public String getDescription() {
		return description;
	}
}
