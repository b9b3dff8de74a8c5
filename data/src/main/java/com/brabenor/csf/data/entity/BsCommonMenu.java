/*
 * A JPA entity for one menu node. pid holds the id of a parent menu, level, type and class
 * describe its place, sort orders it, and audit fields record who created and last changed it. The
 * two transient fields are never read from or written to the table. A menu that has just been
 * loaded has them null until code sets them.
 */
package com.brabenor.csf.data.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One menu of the bs_common_menu table. parentMenuName and operation are filled by the menu service and
 * not stored.
 */
@Entity
@Table(name = "bs_common_menu")
public class BsCommonMenu implements Serializable {

	private static final long serialVersionUID = 682088755677335418L;

	/**
	 * No generator is declared, so the caller assigns the id before saving.
	 */
	@Id
	private String id;

	/**
	 * The id of the parent menu, kept as a plain string. parentMenuName is the matching display
	 * value, held only in memory.
	 */
	private String pid;

	private String menuCode;

	private String menuName;

	private String menuLevel;

	private String menuUrl;

	private String menuType;

	private String menuClass;

	private String status;

	/**
	 * Integer rather than int, so a row without a sort value loads as null, and any comparison
	 * must allow for that.
	 */
	private Integer sort;

	private String icon;

	private String createUser;

	private Date createTime;

	private String modifyUser;

	private Date modifyTime;

	/**
	 * Not persisted, so it is null after a load and is lost on save.
	 */
	@Transient
	private String parentMenuName;

	/**
	 * Not persisted. It holds operation rows whose menuId points back to this menu's id, and it is
	 * null until code fills it.
	 */
	@Transient
	private List<BsCommonMenuOperation> operation;

	public BsCommonMenu() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(String menuLevel) {
		this.menuLevel = menuLevel;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getMenuClass() {
		return menuClass;
	}

	public void setMenuClass(String menuClass) {
		this.menuClass = menuClass;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public String getParentMenuName() {
		return parentMenuName;
	}

	public void setParentMenuName(String parentMenuName) {
		this.parentMenuName = parentMenuName;
	}

	public List<BsCommonMenuOperation> getOperation() {
		return operation;
	}

	public void setOperation(List<BsCommonMenuOperation> operation) {
		this.operation = operation;
	}
}
