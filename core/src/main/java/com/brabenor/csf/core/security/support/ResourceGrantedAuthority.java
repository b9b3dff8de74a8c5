/*
 * Authority named by a role ID that carries the permission menus that role grants. Both the
 * authority name and the string form return the role ID.
 */
package com.brabenor.csf.core.security.support;

import java.util.List;

import org.springframework.security.core.GrantedAuthority;

/**
 * 角色权限: 权限名为角色ID, 附带该角色可用的权限菜单
 */
public class ResourceGrantedAuthority implements GrantedAuthority {

	private static final long serialVersionUID = 5376384497443541460L;

	private final String roleId;

	private final List<ResourcePermissionMenu> resource;

	public ResourceGrantedAuthority(String roleId, List<ResourcePermissionMenu> resource) {
		this.roleId = roleId;
		this.resource = resource;
	}

	@Override
	public String getAuthority() {
		// Role voting compares this value directly, so it has to equal the role ID that a URL
		// requires.
		return roleId;
	}

	public List<ResourcePermissionMenu> getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return roleId;
	}
}
