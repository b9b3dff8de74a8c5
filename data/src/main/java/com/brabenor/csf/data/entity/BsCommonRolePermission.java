/*
 * A JPA entity tying one role id to one permission id, each stored as a plain string column.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Link of a role to a permission, table bs_common_role_permission.
 */
@Entity
@Table(name = "bs_common_role_permission")
public class BsCommonRolePermission implements Serializable {

	private static final long serialVersionUID = 5454143517535266297L;

	@Id
	private String id;

	private String roleId;

	private String permissionId;

	/**
	 * The no-argument constructor that JPA uses when it loads rows.
	 */
	public BsCommonRolePermission() {
	}

	/**
	 * Fills all three fields in one call. The caller has to supply the id, since no generator is
	 * declared for it.
	 */
	public BsCommonRolePermission(String id, String roleId, String permissionId) {
		this.id = id;
		this.roleId = roleId;
		this.permissionId = permissionId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}
}
