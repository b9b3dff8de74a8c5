/*
 * A JPA entity tying one user id to one role id, each stored as a plain string column.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Link of a user to a role, table bs_common_user_role.
 */
@Entity
@Table(name = "bs_common_user_role")
public class BsCommonUserRole implements Serializable {

	private static final long serialVersionUID = 5872216666000208212L;

	@Id
	private String id;

	private String userId;

	private String roleId;

	/**
	 * The no-argument constructor that JPA uses when it loads rows.
	 */
	public BsCommonUserRole() {
	}

	/**
	 * Sets all three fields. The id comes from the caller, since no generator is declared.
	 */
	public BsCommonUserRole(String id, String userId, String roleId) {
		this.id = id;
		this.userId = userId;
		this.roleId = roleId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
