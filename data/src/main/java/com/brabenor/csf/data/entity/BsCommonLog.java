/*
 * Maps one row of the bs_common_log table to an object, one record per logged access. The
 * seven-argument constructor fills the id and the six fields marked @NotNull, so an object built
 * that way is complete for validation. The optional menuCode, note and image stay null until their
 * setters are called. The id has no generation annotation, so JPA expects the caller to assign it
 * before persisting.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "bs_common_log")
public class BsCommonLog implements Serializable {

	/**
	 * Fixed so that serialized instances stay compatible when the class is recompiled, instead of
	 * relying on a computed default.
	 */
	private static final long serialVersionUID = 7589486405054533132L;

	/**
	 * Primary key set by the application, because no generator is declared.
	 */
	@Id
	private String id;

	@NotNull
	private Date logTime;

	@NotNull
	private String logType;

	@NotNull
	private String userCode;

	private String menuCode;

	@NotNull
	private String operateModule;

	@NotNull
	private String accessUrl;

	@NotNull
	private String clientIp;

	private String note;

	private String image;

	/**
	 * JPA needs a no-argument constructor to create instances when it loads rows.
	 */
	public BsCommonLog() {
	};

	public BsCommonLog(String id, Date logTime, String logType,
			String userCode, String operateModule, String accessUrl,
			String clientIp) {
		this.id = id;
		this.logTime = logTime;
		this.logType = logType;
		this.userCode = userCode;
		this.operateModule = operateModule;
		this.accessUrl = accessUrl;
		this.clientIp = clientIp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getLogTime() {
		return logTime;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getOperateModule() {
		return operateModule;
	}

	public void setOperateModule(String operateModule) {
		this.operateModule = operateModule;
	}

	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Builds a nested brace form, for example {BsCommonLog :{id:a1, logTime:..., ...}}. Null
	 * fields print as the text null, and logTime uses Date's own toString format.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("BsCommonLog");
		sb.append(" :{");
		sb.append("id:");
		sb.append(this.id);
		sb.append(", logTime:");
		sb.append(this.logTime);
		sb.append(", logType:");
		sb.append(this.logType);
		sb.append(", userCode:");
		sb.append(this.userCode);
		sb.append(", menuCode:");
		sb.append(this.menuCode);
		sb.append(", operateModule:");
		sb.append(this.operateModule);
		sb.append(", accessUrl:");
		sb.append(this.accessUrl);
		sb.append(", clientIp:");
		sb.append(this.clientIp);
		sb.append(", note:");
		sb.append(this.note);
		sb.append(", image:");
		sb.append(this.image);
		sb.append("}");

		sb.append("}");
		return sb.toString();
	}
}
