/*
 * Tests the account-lock rule of AuthenticationDaoService through
 * SecurityUserDetailsImpl.loadUserByUsername, using Mockito repositories. Users come from stubs
 * set up per test by name. Settings come from one shared list that setUp seeds with
 * auto_unlock_idle set to 30.
 */
package com.brabenor.csf.core.security;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.when;

import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Spy;
import org.mockito.runners.MockitoJUnitRunner;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Login refusal rules of AuthenticationDaoService, reached the way SecurityUserDetailsImpl calls it.
 */
@RunWith(MockitoJUnitRunner.class)
public class AuthenticationDaoServiceTest {

    @Mock private BsCommonUserRepository userRepository;
    @Mock private BsCommonUserRoleRepository userRoleRepository;
    @Mock private BsCommonRoleRepository roleRepository;
    @Mock private BsCommonConfigRepository configRepository;
    @Spy private CsfSecurityProperties properties = new CsfSecurityProperties();
    @InjectMocks private AuthenticationDaoService service;
    /**
     * Built by hand rather than by Mockito, so setUp has to wire the service into it.
     */
    private SecurityUserDetailsImpl userDetailsService;

    private final List<BsCommonConfig> configs = new ArrayList<>();

    @Before
    public void setUp() {
        userDetailsService = new SecurityUserDetailsImpl();
        // Sets the private field by reflection, because loadUserByUsername reaches the service
        // only through it.
        ReflectionTestUtils.setField(userDetailsService, "authenticationDaoService", service);
        // Returns the live list, so settings added by config() after this stubbing are still seen
        // by the service.
        when(configRepository.findAll()).thenReturn(configs);
        config("auto_unlock_idle", "30");
    }

    private void config(String code, String value) {
        BsCommonConfig config = new BsCommonConfig();
        config.setConfCode(code);
        config.setConfValue(value);
        configs.add(config);
    }

    /**
     * Stubs the lookup for this one name only; any other name gets Mockito's default of null. The
     * id is derived from the name, so "locked" gives "locked-id".
     */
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
        // minutes * 60 is computed as an int, then widened by 1000L. For 31 this gives 1,860,000
        // ms before now.
        return new Date(System.currentTimeMillis() - minutes * 60 * 1000L);
    }

    @Test
    public void lockIsLiftedAfterIdleTime() {
        // A last login 31 minutes back is one minute past the configured 30, and the test expects
        // the lock to be lifted to status "enable".
        user("locked", "lock", minutesAgo(31));
        SecurityUser user = (SecurityUser) userDetailsService.loadUserByUsername("locked");
        assertEquals("enable", user.getUser().getStatus());
    }
}
