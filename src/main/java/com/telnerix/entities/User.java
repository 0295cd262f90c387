package com.telnerix.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户entity, 登录用户和好友都用它; 好友存在表user, uid为主键.
 * userType: SHIPPER 货主, SHIPPINGAGENT 货代. relation: YGZ 已关注, SXGZ 互相关注.
 */
@Table(name = "user")
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String uid;
	/** 登录名(注册时为手机号) */
	@Column(column = "username")
	private String username;
	@Column(column = "name")
	private String name;
	/** 头像地址 */
	@Column(column = "pic")
	private String pic;
	@Column(column = "mobile")
	private String mobile;
	@Column(column = "email")
	private String email;
	@Column(column = "company")
	private String company;
	/** 职位 */
	@Column(column = "position")
	private String position;
	/** MALE / FEMALE */
	@Column(column = "gender")
	private String gender;
	@Column(column = "usertype")
	private String userType;
	/** 所属船代公司代码 */
	@Column(column = "shippingagentid")
	private String shippingAgentId;
	/** 优惠运价所属船代代码 */
	@Column(column = "agentcode")
	private String agentCode;
	/** 关注关系 */
	@Column(column = "relation")
	private String relation;
	/** 按拼音排序用的首字母, 列表里计算 */
	private String sortLetters;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getShippingAgentId() {
		return shippingAgentId;
	}

	public String getAgentCode() {
		return agentCode;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
