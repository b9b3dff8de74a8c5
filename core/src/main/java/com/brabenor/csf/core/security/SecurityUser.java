/*
 * Adapts a system user record to Spring Security's UserDetails, carrying the user's roles, the
 * role-based authorities used for access checks and the login IP. Password and username are read
 * through from the wrapped user, and every account-status flag reports true. Equality, hash code
 * and string form all rest on the username alone.
 */
package com.brabenor.csf.core.security;

import com.brabenor.csf.core.security.support.ResourceGrantedAuthority;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonUser;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户: 系统用户、其可用角色及角色对应的权限菜单。
 * 状态(禁用、锁定)在 AuthenticationDaoService 中判断, 此处各状态标志均为true。
 */
public class SecurityUser implements UserDetails {

	private static final long serialVersionUID = -1840512318466355012L;

	private BsCommonUser user;

	private List<BsCommonRole> roles;

	/**
	 * Returned as-is by getAuthorities. Each entry's authority name is a role ID, which is the
	 * value the permission filter's role voter compares.
	 */
	private List<ResourceGrantedAuthority> authorities;

	/** 登录的客户端IP */
	private String ip;

	public SecurityUser(BsCommonUser user, List<BsCommonRole> roles, List<ResourceGrantedAuthority> authorities) {
		this.user = user;
		this.roles = roles;
		this.authorities = authorities;
	}

	public BsCommonUser getUser() {
		return user;
	}

	public List<BsCommonRole> getRoles() {
		return roles;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	@Override
	public String getPassword() {
		// Both this and getUsername read from the wrapped user, so they reflect that record rather
		// than a copy taken at construction.
		return user.getPassword();
	}

	@Override
	public String getUsername() {
		return user.getUserName();
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * 同一用户名即同一用户(会话管理以此区分用户)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two instances with the same username are equal even when their roles or IP differ.
		// hashCode uses the same key, which keeps the pair consistent in hash-based collections.
		return obj instanceof SecurityUser && getUsername().equals(((SecurityUser) obj).getUsername());
	}

	@Override
	public int hashCode() {
		return getUsername().hashCode();
	}

	@Override
	public String toString() {
		return getUsername();
	}
}
