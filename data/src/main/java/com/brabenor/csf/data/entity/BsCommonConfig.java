/*
 * A JPA entity that holds one setting: its code, display name, a value of up to 2000 characters, a
 * note and a visible flag, reached through plain getters and setters.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One system setting of the bs_common_config table, looked up by its unique confCode.
 */
@Entity
@Table(name = "bs_common_config")
public class BsCommonConfig implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 4380812520671815131L;

	/**
	 * No generator is declared, so the id must be set before the entity is persisted.
	 */
	@Id
	private String id;

	private String confCode;

	private String confName;

	/**
	 * Widens the column so long values fit. The other fields keep the default column settings.
	 */
	@Column(length = 2000)
	private String confValue;

	private String note;

	private String visible;

	public BsCommonConfig() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConfCode() {
		return confCode;
	}

	public void setConfCode(String confCode) {
		this.confCode = confCode;
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public String getConfValue() {
		return confValue;
	}

	public void setConfValue(String confValue) {
		this.confValue = confValue;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}
}
