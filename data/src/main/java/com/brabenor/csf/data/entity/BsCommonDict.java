/*
 * A JPA entity for one dictionary entry: an id, the class type it belongs to, a code and a display
 * name, with no behaviour beyond getters and setters.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One data dictionary entry of the bs_common_dict table; classType and dictCode identify it.
 */
@Entity
@Table(name = "bs_common_dict")
public class BsCommonDict implements Serializable {

	private static final long serialVersionUID = 968929986443618461L;

	@Id
	private String id;

	private String classType;

	private String dictCode;

	private String dictName;

	/**
	 * JPA needs this no-argument constructor to build instances when it loads rows.
	 */
	public BsCommonDict() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}
}
