package com.brabenor.csf.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.anyListOf;
import static org.mockito.Mockito.when;

import com.brabenor.csf.core.security.support.ResourceGrantedAuthority;
import com.brabenor.csf.core.security.support.ResourcePermissionMenu;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.entity.BsCommonUserRole;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Spy;
import org.mockito.runners.MockitoJUnitRunner;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Login refusal rules of AuthenticationDaoService, reached the way SecurityUserDetailsImpl calls it.
 */
@RunWith(MockitoJUnitRunner.class)
public class AuthenticationDaoServiceTest {

    @Mock private BsCommonUserRepository userRepository;
    @Mock private BsCommonUserRoleRepository userRoleRepository;
    @Mock private BsCommonRoleRepository roleRepository;
    @Mock private BsCommonRolePermissionRepository rolePermissionRepository;
    @Mock private BsCommonPermissionMenuRepository permissionMenuRepository;
    @Mock private BsCommonPermissionRepository permissionRepository;
    @Mock private BsCommonMenuRepository menuRepository;
    @Mock private BsCommonConfigRepository configRepository;
    @Spy private CsfSecurityProperties properties = new CsfSecurityProperties();
    @Spy private SessionRegistry sessionRegistry = new SessionRegistryImpl();
    @InjectMocks private AuthenticationDaoService service;
    private SecurityUserDetailsImpl userDetailsService;

    private final List<BsCommonConfig> configs = new ArrayList<>();

    @Before
    public void setUp() {
        userDetailsService = new SecurityUserDetailsImpl();
        ReflectionTestUtils.setField(userDetailsService, "authenticationDaoService", service);
        when(configRepository.findAll()).thenReturn(configs);
        config("auto_unlock_idle", "30");
        config("max_login_failed_num", "3");
    }

    private void config(String code, String value) {
        BsCommonConfig config = new BsCommonConfig();
        config.setConfCode(code);
        config.setConfValue(value);
        configs.add(config);
    }

    private BsCommonUser user(String name, String status, Date lastLogin) {
        BsCommonUser user = new BsCommonUser();
        user.setId(name + "-id");
        user.setUserName(name);
        user.setPassword("hash");
        user.setStatus(status);
        user.setLastLoginTime(lastLogin);
        when(userRepository.findByUserName(name)).thenReturn(user);
        return user;
    }

    private static Date minutesAgo(int minutes) {
        return new Date(System.currentTimeMillis() - minutes * 60 * 1000L);
    }

    private void assertRefused(String name) {
        try {
            userDetailsService.loadUserByUsername(name);
            fail(name + " must be refused");
        } catch (UsernameNotFoundException expected) {
            // refused
        }
    }

    @Test
    public void enabledUserGetsRolesAndMenus() {
        user("alice", "enable", null);
        BsCommonRole role = new BsCommonRole();
        role.setId("admin");
        when(userRoleRepository.findByUserId("alice-id")).thenReturn(Collections.singletonList(new BsCommonUserRole("ur", "alice-id", "admin")));
        when(roleRepository.findByStatusAndIdIn("enable", Collections.singletonList("admin"))).thenReturn(Collections.singletonList(role));
        BsCommonRolePermission rolePermission = new BsCommonRolePermission();
        rolePermission.setPermissionId("p1");
        when(rolePermissionRepository.findByRoleId("admin")).thenReturn(Collections.singletonList(rolePermission));
        BsCommonPermissionMenu link = new BsCommonPermissionMenu();
        link.setId("link");
        link.setPermissionId("p1");
        link.setMenuId("m1");
        link.setAction("add,edit");
        when(permissionMenuRepository.findByPermissionIdIn(anyListOf(String.class))).thenReturn(Collections.singletonList(link));
        BsCommonPermission permission = new BsCommonPermission();
        permission.setId("p1");
        when(permissionRepository.findByStatusAndIdIn("enable", Collections.singleton("p1"))).thenReturn(Collections.singletonList(permission));
        BsCommonMenu menu = new BsCommonMenu();
        menu.setId("m1");
        menu.setMenuUrl("/bs/user");
        when(menuRepository.findByStatusAndId("enable", "m1")).thenReturn(menu);

        SecurityUser user = (SecurityUser) userDetailsService.loadUserByUsername("alice");

        assertEquals("alice", user.getUsername());
        assertSame(role, user.getRoles().get(0));
        ResourceGrantedAuthority authority = (ResourceGrantedAuthority) user.getAuthorities().iterator().next();
        assertEquals("admin", authority.getAuthority());
        ResourcePermissionMenu granted = authority.getResource().get(0);
        assertEquals("m1", granted.getId());
        assertEquals("/bs/user", granted.getMenuUrl());
        assertEquals("add,edit", granted.getAction());
    }

    @Test
    public void disabledAndLockedUsersAreRefused() {
        user("dis", "disable", null);
        assertRefused("dis");
        user("locked", "lock", minutesAgo(10));
        assertRefused("locked");
        user("lockedNoTime", "lock", null);
        assertRefused("lockedNoTime");
        BsCommonUser failing = user("failing", "unknown", null);
        failing.setLoginFaliureTimes(3);
        assertRefused("failing");
        assertRefused("nobody");
    }

    @Test
    public void lockIsLiftedAfterIdleTime() {
        user("locked", "lock", minutesAgo(31));
        SecurityUser user = (SecurityUser) userDetailsService.loadUserByUsername("locked");
        assertEquals("enable", user.getUser().getStatus());
    }

    @Test
    public void sessionLimit() {
        config("maximum_login_sessions", "1");
        user("alice", "enable", null);
        user("bob", "enable", null);
        sessionRegistry.registerNewSession("s1", "alice_127.0.0.1");
        // repeat login allowed: the limit counts every user's sessions
        config("allow_user_repeat_login", "1");
        assertRefused("alice");
        assertRefused("bob");
        // repeat login not allowed: a user already holding a session may log in again
        configs.get(configs.size() - 1).setConfValue("0");
        assertEquals("alice", userDetailsService.loadUserByUsername("alice").getUsername());
        assertRefused("bob");
        sessionRegistry.removeSessionInformation("s1");
        assertEquals("bob", userDetailsService.loadUserByUsername("bob").getUsername());
    }
}
