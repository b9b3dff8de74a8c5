/*
 * A JPA entity for one role, with name, status, note and audit fields. permissionIds is transient,
 * so it never reaches the table and is null on any role loaded from it. The stored links between
 * roles and permissions are BsCommonRolePermission rows that carry this role's id.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One role of the bs_common_role table. permissionIds (comma-separated) comes with add and edit
 * requests and is not stored.
 */
@Entity
@Table(name = "bs_common_role")
public class BsCommonRole implements Serializable {

	private static final long serialVersionUID = 2775554203533591374L;

	/**
	 * No generator is declared, so the application assigns the id before persisting.
	 */
	@Id
	private String id;

	private String roleName;

	private String status;

	private String note;

	private String createUser;

	private Date createTime;

	private String modifyUser;

	private Date modifyTime;

	/**
	 * Not persisted, so a role read back after saving has lost this value. It must be taken from
	 * the incoming object before or during the save.
	 */
	@Transient
	private String permissionIds;

	/**
	 * JPA needs this no-argument constructor when it loads rows.
	 */
	public BsCommonRole() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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

	public String getPermissionIds() {
		return permissionIds;
	}

	public void setPermissionIds(String permissionIds) {
		this.permissionIds = permissionIds;
	}
}
