/*
 * Extends the menu entity with a granted action string, and bases equality on the menu ID
 * inherited from the entity.
 */
package com.brabenor.csf.core.security.support;

import com.brabenor.csf.data.entity.BsCommonMenu;

/**
 * 权限菜单: 菜单加上授予的操作(action, 逗号分隔, "all"为全部)。
 * 以菜单ID判断相等, 同一菜单经多个角色授权时可合并为一项。
 */
public class ResourcePermissionMenu extends BsCommonMenu {

	private static final long serialVersionUID = -3307470011658297571L;

	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An instance whose ID is null equals only itself, so menus without an ID are never
		// merged.
		if (!(obj instanceof ResourcePermissionMenu) || getId() == null) {
			return false;
		}
		return getId().equals(((ResourcePermissionMenu) obj).getId());
	}

	@Override
	public int hashCode() {
		// Null IDs hash to 0. This stays consistent with equals, because such instances equal only
		// themselves.
		return getId() == null ? 0 : getId().hashCode();
	}
}
