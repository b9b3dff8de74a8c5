/*
 * A JPA entity for one permission: its name, status and audit fields are stored. menus is a
 * transient string that only carries request data. The stored links to menus are separate
 * BsCommonPermissionMenu rows that carry this id as permissionId.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One permission of the bs_common_permission table. menus ("menuId:op1:op2,menuId") comes with
 * add and edit requests and is not stored.
 */
@Entity
@Table(name = "bs_common_permission")
public class BsCommonPermission implements Serializable {

	private static final long serialVersionUID = 4489589717092720620L;

	/**
	 * No generator is declared, so the id has to be set before persisting.
	 */
	@Id
	private String id;

	private String permissionName;

	/**
	 * A free-form string; this class does not check it against any fixed set.
	 */
	private String status;

	private String createUser;

	private Date createTime;

	private String modifyUser;

	private Date modifyTime;

	/**
	 * Not persisted, so it is null on any permission loaded from the table. It exists only on
	 * objects built from incoming data, and must be read before saving.
	 */
	@Transient
	private String menus;

	/**
	 * JPA needs this no-argument constructor to load rows.
	 */
	public BsCommonPermission() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getMenus() {
		return menus;
	}

	public void setMenus(String menus) {
		this.menus = menus;
	}
}
