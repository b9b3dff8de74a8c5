/*
 * A JPA entity that ties one permission id to one menu id and adds an action string. Both links
 * are plain string columns, not JPA relationships, so reading a row loads neither side.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Link of a permission to a menu, table bs_common_permission_menu. action is "all" or the comma-joined
 * operation codes granted.
 */
@Entity
@Table(name = "bs_common_permission_menu")
public class BsCommonPermissionMenu implements Serializable {

	private static final long serialVersionUID = 6177117341956400466L;

	/**
	 * No generator, so the caller supplies the id.
	 */
	@Id
	private String id;

	private String permissionId;

	private String menuId;

	/**
	 * A free-form string; nothing in this class checks its format.
	 */
	private String action;

	public BsCommonPermissionMenu() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
