package com.brabenor.csf.core.security;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.anySetOf;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.brabenor.csf.core.context.config.CsfCoreProperties;
import com.brabenor.csf.core.security.filter.SecurityPermissionFilter;
import com.brabenor.csf.core.security.support.ResourceGrantedAuthority;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Permission decision of SecurityPermissionFilter from SecurityMetadataSourceService, behind the
 * ExceptionTranslationFilter that precedes it in the security chain.
 */
public class SecurityPermissionFilterTest {

    private final CsfCoreProperties coreProperties = new CsfCoreProperties();
    private final SecurityPermissionFilter filter = new SecurityPermissionFilter();
    private final ExceptionTranslationFilter exceptionTranslation = new ExceptionTranslationFilter(new LoginUrlAuthenticationEntryPoint("/login"));

    @Before
    public void setUp() {
        // menus: m1 /bs/user granted to "admin" with add and edit, m2 /bs/menu granted to "admin" with all
        AuthenticationDaoService dao = mock(AuthenticationDaoService.class);
        Map<String, BsCommonMenu> menus = new HashMap<>();
        menus.put("m1", menu("m1", "/bs/user"));
        menus.put("m2", menu("m2", "/bs/menu"));
        when(dao.getAllMenuMap()).thenReturn(menus);
        when(dao.getAllRoleIds()).thenReturn(Arrays.asList("admin", "guest", "developer"));
        when(dao.findPermissionMenuByRoleId("admin")).thenReturn(Arrays.asList(link("m1", "add,edit"), link("m2", "all")));
        when(dao.findPermissionMenuByRoleId("guest")).thenReturn(new ArrayList<>());
        when(dao.findPermissionMenuByRoleId("developer")).thenReturn(new ArrayList<>());
        when(dao.getEnablePermissionIdList(anySetOf(String.class))).thenReturn(Collections.singletonList("p1"));

        SecurityMetadataSourceService metadataSource = new SecurityMetadataSourceService();
        ReflectionTestUtils.setField(metadataSource, "authenticationDaoService", dao);
        ReflectionTestUtils.setField(metadataSource, "csfCoreProperties", coreProperties);
        metadataSource.loadResourceDefine();
        ReflectionTestUtils.setField(filter, "securityMetadataSource", metadataSource);
    }

    @After
    public void tearDown() {
        SecurityContextHolder.clearContext();
    }

    private static BsCommonMenu menu(String id, String url) {
        BsCommonMenu menu = new BsCommonMenu();
        menu.setId(id);
        menu.setMenuUrl(url);
        return menu;
    }

    private static BsCommonPermissionMenu link(String menuId, String action) {
        BsCommonPermissionMenu link = new BsCommonPermissionMenu();
        link.setPermissionId("p1");
        link.setMenuId(menuId);
        link.setAction(action);
        return link;
    }

    /**
     * @return the status the request ends with, 200 when it passed the filter
     */
    private int request(String url, String... roles) throws Exception {
        List<ResourceGrantedAuthority> authorities = new ArrayList<>();
        for (String role : roles) {
            authorities.add(new ResourceGrantedAuthority(role, new ArrayList<>()));
        }
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("user", null, authorities));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
        request.setServletPath(url);
        MockHttpServletResponse response = new MockHttpServletResponse();
        exceptionTranslation.doFilter(request, response, (req, res) -> filter.doFilter(req, res, (r, s) -> { }));
        return response.getStatus();
    }

    @Test
    public void grantedRolePasses() throws Exception {
        assertEquals(200, request("/bs/user", "admin"));
        assertEquals(200, request("/bs/user/add", "guest", "admin"));
        // a URL of no menu needs no role
        assertEquals(200, request("/bs/home"));
    }

    @Test
    public void roleWithoutGrantIsRefused() throws Exception {
        assertEquals(403, request("/bs/user/add", "guest"));
        assertEquals(403, request("/bs/user"));
    }

    @Test
    public void developerUrl() throws Exception {
        // outside developer mode only the developer role reaches /bs/menu, even when a role is granted the menu
        assertEquals(403, request("/bs/menu", "admin"));
        assertEquals(403, request("/bs/menu/find/1", "admin"));
        assertEquals(200, request("/bs/menu/find/1", "developer"));
        // in developer mode the menu grants decide
        coreProperties.setDeveloperMode(true);
        assertEquals(200, request("/bs/menu", "admin"));
        assertEquals(403, request("/bs/menu", "guest"));
    }
}
