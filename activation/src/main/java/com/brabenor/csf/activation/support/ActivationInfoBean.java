/*
 * Holds one product activation in memory: product fields, resource limits and modules as string
 * maps, plus serial, registration, date and expiry fields set one by one. The product and limit
 * maps are filled in place through their getters. The options map is a merged copy rebuilt by
 * setOptions, so it shows limits and modules only as they were at its last call.
 */
package com.brabenor.csf.activation.support;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 产品激活后存放到内存的激活信息
 *
 */
public class ActivationInfoBean {

	/**
	 * 授权状态：未激活
	 */
	public static final int NOT_INIT = 0;
	/**
	 * 授权状态：已授权
	 */
	public static final int AUTHED = 1;
	/**
	 * 授权状态：已过期
	 */
	public static final int EXPIRED_DATE = 2;

	/**
	 * 过期类型：永不过期（其它值按到期时间判断）
	 */
	public static final int EXPIREED_NONE = 1;

	/**
	 * 产品信息（id、func_code、license_text、edition_type、version_type、license_type、encryped_key、model、release_version）
	 */
	private Map<String, String> productInfo = new HashMap<>();
	/**
	 * 资源限制（Limits节点名 - 值）
	 */
	private Map<String, String> limits = new HashMap<>();
	/**
	 * 组件（模块id - functionCode）
	 */
	private Map<String, String> modules = new HashMap<>();
	/**
	 * 授权选项：资源限制与组件的汇总，由setOptions()生成
	 */
	private Map<String, String> options = new HashMap<>();

	private String sn;

	private String pn;

	private String key;

	private String regUser;

	private String regCompany;

	private Date startDate;

	private Date currentDate;

	private Date expiredDate;

	private int expiredType;

	/**
	 * 由limits和modules生成授权选项（同名时组件覆盖资源限制）
	 */
	public void setOptions() {
		// A fresh map is built and swapped in whole, so a map handed out earlier by getOptions
		// stays unchanged. Example: limits {users=10, a=1} and modules {a=m1} give options
		// {users=10, a=m1}, because modules are put last.
		Map<String, String> temp = new HashMap<>();
		temp.putAll(limits);
		// Modules can be null after setModules(null); limits has no setter and starts as an empty
		// map, so it is never null here.
		if (modules != null) {
			temp.putAll(modules);
		}
		this.options = temp;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public Map<String, String> getProductInfo() {
		return productInfo;
	}

	public Map<String, String> getLimits() {
		return limits;
	}

	public Map<String, String> getModules() {
		return modules;
	}

	/**
	 * Replaces the map wholesale; options picks up the change only after the next setOptions.
	 */
	public void setModules(Map<String, String> modules) {
		this.modules = modules;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getRegUser() {
		return regUser;
	}

	public void setRegUser(String regUser) {
		this.regUser = regUser;
	}

	public String getRegCompany() {
		return regCompany;
	}

	public void setRegCompany(String regCompany) {
		this.regCompany = regCompany;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public int getExpiredType() {
		return expiredType;
	}

	public void setExpiredType(int expiredType) {
		this.expiredType = expiredType;
	}
}
