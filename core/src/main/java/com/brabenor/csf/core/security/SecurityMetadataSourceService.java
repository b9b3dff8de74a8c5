/*
 * Maps each request URL to the roles needed to reach it, as a
 * FilterInvocationSecurityMetadataSource. At startup loadResourceDefine reads the menus, role ids
 * and each role's permission-menu links through AuthenticationDaoService. It builds a map from Ant
 * URL pattern to role attributes and swaps it in whole. getAttributes then returns the roles of
 * the first map key that matches the request, reloading the map when it is empty. When developer
 * mode is off, developer URLs instead require the fixed developer role.
 */
package com.brabenor.csf.core.security;

import com.brabenor.csf.core.context.config.CsfCoreProperties;
import com.brabenor.csf.core.security.support.RoleEnum;
import com.brabenor.csf.core.support.RegexMutliMatcher;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @comments 权限判断数据源服务
 */
@Service("securityMetadataSource")
@EnableConfigurationProperties({CsfCoreProperties.class})
public class SecurityMetadataSourceService implements FilterInvocationSecurityMetadataSource {

	private static final Logger logger = LoggerFactory.getLogger(SecurityMetadataSourceService.class);

	// An action with this value grants the menu URL itself instead of a sub-path.
	private static final String PERMIT_ALL_ACTION = "all";

	// Static, so it is shared by every instance; volatile so a newly assigned map becomes visible
	// to request threads as a whole.
	private static volatile Map<String, Collection<ConfigAttribute>> resourceMap = null;

	@Autowired
	private AuthenticationDaoService authenticationDaoService;

	@Autowired
	private CsfCoreProperties csfCoreProperties;

	@PostConstruct
	public void loadResourceDefine() {
		logger.debug("======= CSF loadResourceDefine Start =======");
		// Keyed by menu id, which is how each permission-menu link finds its menu below.
		Map<String, BsCommonMenu> menuMap = authenticationDaoService.getAllMenuMap();
		// 获取所有角色类
		List<String> roleIds = authenticationDaoService.getAllRoleIds();
		// The map is filled aside and then swapped in whole, so readers never see it half-filled.
		Map<String, Collection<ConfigAttribute>> loadedMap = new TreeMap<>();
		roleIds.stream().forEach(roleId -> {
			// The role id itself becomes the attribute that a matching request must hold.
			SecurityConfig config = new SecurityConfig(roleId);
			// 根据角色id查询分配的权限
			List<BsCommonPermissionMenu> permissionMenus = authenticationDaoService.findPermissionMenuByRoleId(roleId);
			//获取所有权限ID
			Set<String> permissionIds = new HashSet<>();
			permissionMenus.forEach(item -> {
				permissionIds.add(item.getPermissionId());
			});
			//查询有效权限ID
			List<String> enablePermissionIdList = authenticationDaoService.getEnablePermissionIdList(permissionIds);
			//权限menu Url处理
			List<String> menuUrls = permissionMenus.stream().map(i -> {
				BsCommonMenu bsCommonMenu = menuMap.get(i.getMenuId());
				// A link counts only if its permission is in the enabled list and its menu exists;
				// otherwise an empty placeholder is returned, which the next filter drops, as it
				// does links with an empty URL or action.
				if(enablePermissionIdList.contains(i.getPermissionId()) && bsCommonMenu != null) {
					return new CustomMenuUrl(bsCommonMenu.getMenuUrl(), i.getAction());
				}
				return new CustomMenuUrl("","");
			}).filter(customMenuUrl -> !StringUtils.isEmpty(customMenuUrl.getMenuUrl()) && !StringUtils.isEmpty(customMenuUrl.getAction()))
			//按action展开为URL
			.flatMap(customMenuUrl -> {
				// Example: menu "/user" with action "all,add" gives "/user" and "/user/add"; with
				// action "add,edit" it gives "/user/add" and "/user/edit", and "/user" is then
				// appended.
				List<String> collects = Arrays.asList(customMenuUrl.getAction().split(",")).stream().map(
						action -> {
							return customMenuUrl.getMenuUrl() + (PERMIT_ALL_ACTION.equals(action) ? "" : "/" + action);
						}
					).collect(Collectors.toList());
				//给菜单本身也授权
				if(!collects.contains(customMenuUrl.getMenuUrl())){
					collects.add(customMenuUrl.getMenuUrl());
				}
				return collects.stream();
			}).collect(Collectors.toList());
			
			// A role is added at most once per URL; when several roles share a URL, they are
			// listed in the order the roles were processed.
			for (String menuUrl : menuUrls) {
				// 判断资源文件和角色是否对应，已经存在的话，就把角色累加上去；如果不存在，则新建一项
				if (loadedMap.containsKey(menuUrl)) {
					Collection<ConfigAttribute> value = loadedMap.get(menuUrl);
					if (!value.contains(config)) {
						value.add(config);
						loadedMap.put(menuUrl, value);
					}
				} else {
					Collection<ConfigAttribute> atts = new ArrayList<ConfigAttribute>();
					atts.add(config);
					loadedMap.put(menuUrl, atts);
				}
			}
		});
		// Single reference assignment, so concurrent getAttributes calls see either the old map or
		// the new one.
		resourceMap = loadedMap;
		logger.debug("======= loadResourceDefine Success =======");
	}

	@Override
	public Collection<ConfigAttribute> getAllConfigAttributes() {
		// Returns an empty list rather than the role attributes held in the map.
		return new ArrayList<ConfigAttribute>();
	}

	/**
	 * @comments 根据请求地址返回权限信息
	 */
	@Override
	public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
		// 获取请求地址
		FilterInvocation filterInvocation = (FilterInvocation) object;
		String url = filterInvocation.getRequestUrl();
		
		// Checked before the map lookup, so a developer URL needs only the developer role, even if
		// the map lists other roles for it.
		if (!csfCoreProperties.isDeveloperMode() && RegexMutliMatcher.regexMultiMatch(url, csfCoreProperties.getDeveloperUrl())) {
			// 非开发者模式时，对开发者URL的访问就必须有角色[开发者]的权限
			Collection<ConfigAttribute> atts = new ArrayList<>();
			atts.add(new SecurityConfig(RoleEnum.DEVELOPER.getName()));
			return atts;
		}
		
		// Lazy reload also covers a map that loaded empty; with no roles in the data, each request
		// repeats the full load.
		if (resourceMap == null || resourceMap.isEmpty()) {
			loadResourceDefine();
		}
		Map<String, Collection<ConfigAttribute>> currentMap = resourceMap;
		Iterator<String> ite = currentMap.keySet().iterator();
		while (ite.hasNext()) {
			String resUrl = ite.next();
			RequestMatcher requestMatcher = new AntPathRequestMatcher(resUrl);
			if (requestMatcher.matches(filterInvocation.getHttpRequest())) {
				return currentMap.get(resUrl);
			}
		}
		// Null means no roles are mapped for this URL, and the consuming interceptor decides how
		// to treat that.
		return null;
	}

	@Override
	public boolean supports(Class<?> clazz) {
		// Claims support for every class, so the interceptor accepts this source without a type
		// restriction.
		return true;
	}

	// Pairs a menu URL with its comma-separated actions while the mapping stream runs; empty
	// strings mark a link that is to be dropped.
	private class CustomMenuUrl {

		private String menuUrl;
		private String action;

		public CustomMenuUrl(String menuUrl, String action) {
			this.menuUrl = menuUrl;
			this.action = action;
		}

		public String getMenuUrl() {
			return menuUrl;
		}

		public String getAction() {
			return action;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("{CustomMenuUrl :{menuUrl:");
			builder.append(this.menuUrl);
			builder.append(", action:");
			builder.append(this.action);
			builder.append("}}");
			return builder.toString();
		}

	}

}
