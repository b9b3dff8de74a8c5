/*
 * Built-in role IDs; each constant carries the ID string that role checks compare.
 */
package com.brabenor.csf.core.security.support;

/**
 * 系统内置角色, 名称即角色ID
 */
public enum RoleEnum {

	/** 开发者, 非开发模式时访问开发者URL所需的角色 */
	DEVELOPER("developer");

	private String name;

	RoleEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
