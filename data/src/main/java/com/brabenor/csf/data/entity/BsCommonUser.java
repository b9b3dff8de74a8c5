/*
 * A JPA entity for one user account. It stores credentials, contact data, status, login
 * bookkeeping and audit fields. roleNames, oldPassword and newPassword are transient and hold only
 * request or display data. Role membership is kept separately in BsCommonUserRole rows that carry
 * this user's id as userId.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One user of the bs_common_user table. roleNames, oldPassword and newPassword are not stored:
 * the list fills roleNames, password requests carry the other two.
 */
@Entity
@Table(name = "bs_common_user")
public class BsCommonUser implements Serializable {

	private static final long serialVersionUID = 8569971875911237715L;

	/**
	 * No generator is declared, so the id must be set before the user is persisted.
	 */
	@Id
	private String id;

	private String userName;

	/**
	 * Stored exactly as set; this class applies no hashing or checks.
	 */
	private String password;

	private String alias;

	private String gender;

	private String phone;

	private String mail;

	/**
	 * A free-form string. AuthenticationDaoServiceTest uses "lock" and expects "enable" after
	 * loading.
	 */
	private String status;

	private String authMode;

	/**
	 * AuthenticationDaoServiceTest sets this 31 minutes back against an auto_unlock_idle of 30 and
	 * expects the lock to be lifted.
	 */
	private Date lastLoginTime;

	/**
	 * Integer, so a row may load with null rather than 0. Incrementing it directly unboxes the
	 * value and throws NullPointerException when it is null.
	 */
	private Integer loginFaliureTimes;

	private String createUser;

	private Date createTime;

	private String modifyUser;

	private Date modifyTime;

	/**
	 * Not persisted; it is null after a load until code fills it.
	 */
	@Transient
	private List<String> roleNames;

	/**
	 * Transient, so values from a password request never reach the table through this field or
	 * newPassword.
	 */
	@Transient
	private String oldPassword;

	@Transient
	private String newPassword;

	/**
	 * JPA needs this no-argument constructor to load rows.
	 */
	public BsCommonUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAuthMode() {
		return authMode;
	}

	public void setAuthMode(String authMode) {
		this.authMode = authMode;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Integer getLoginFaliureTimes() {
		return loginFaliureTimes;
	}

	public void setLoginFaliureTimes(Integer loginFaliureTimes) {
		this.loginFaliureTimes = loginFaliureTimes;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public List<String> getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(List<String> roleNames) {
		this.roleNames = roleNames;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
