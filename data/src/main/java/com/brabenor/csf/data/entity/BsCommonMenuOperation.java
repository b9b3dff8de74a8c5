/*
 * A JPA entity for one operation of a menu, linked to the menu through menuId, with a code and a
 * display name.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One operation (button) of a menu, table bs_common_menu_operation. Its key is operationId.
 */
@Entity
@Table(name = "bs_common_menu_operation")
public class BsCommonMenuOperation implements Serializable {

	private static final long serialVersionUID = 2019763733327763662L;

	/**
	 * The key is assigned by the application, since no generator is declared.
	 */
	@Id
	private String operationId;

	/**
	 * A plain column rather than a JPA relationship, so loading an operation never loads its menu.
	 */
	private String menuId;

	private String operationCode;

	private String operationName;

	/**
	 * JPA uses this no-argument constructor when it loads rows.
	 */
	public BsCommonMenuOperation() {
	}

	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
}
