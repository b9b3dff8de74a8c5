/*
 * Serves the login, logout and index pages, plus the JSON endpoints the index shell calls after it
 * loads. Settings come from three injected property objects. Menus come from MenuService, filtered
 * by the current user's authorities. The session attribute "theme" is shared: getI18nMessages and
 * switchTheme write it, and indexPage reads it to choose between the two built-in index views.
 * indexPage and switchTheme call getSession(false), so a session must already exist when they run.
 * verificationCode acts according to the configured check-code mode.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.I18nService;
import com.brabenor.csf.common.service.MenuService;
import com.brabenor.csf.common.service.UserService;
import com.brabenor.csf.common.service.impl.ActivationInfoServiceImpl;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.context.config.CsfCoreProperties;
import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.core.security.handler.LogoutSessionHandler;
import com.brabenor.csf.core.security.support.ResourcePermissionMenu;
import com.brabenor.csf.core.security.verification.SendSmsCodeException;
import com.brabenor.csf.core.security.verification.VerificationCode;
import com.brabenor.csf.core.security.verification.VerificationCodeModeEnum;
import com.brabenor.csf.data.entity.BsCommonUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IndexController extends CsfBaseController {

    private static final Logger log = LoggerFactory.getLogger(IndexController.class);

    /**
     * 基础框架自身提供的index文件
     */
    private static List<String> coreIndexUrls = Arrays.asList("core/csf_index", "core/index_left_style");

    @Autowired
    private CsfCommonProperties csfCommonProperties;

    @Autowired
    private CsfCoreProperties csfCoreProperties;

    @Autowired
    private CsfSecurityProperties csfSecurityProperties;

    @Autowired
    I18nService i18nService;

    @Autowired
    private MenuService menuService;

    @Autowired
    private UserService userService;

    @Autowired
    private VerificationCode verificationCode;

    /**
     * Renders the configured login view with three attributes: whether i18n is enabled, the
     * check-code mode as its enum name, and the login-name kind chosen by getI18nLoginName.
     */
    @RequestMapping("/login")
    public String loginPage(Model model) {
        model.addAttribute("i18nEnable", csfCommonProperties.isI18nEnable());
        model.addAttribute("checkCodeMode", csfSecurityProperties.getCheckCodeMode().toString());
        model.addAttribute("i18nLoginName", getI18nLoginName());

        return csfCommonProperties.getLoginUrl();
    }

    @RequestMapping(value = "/logout", method = RequestMethod.GET)
    public String logoutPage(HttpServletRequest request, HttpServletResponse response) {
        // Logout runs only when an authentication is present, and a new LogoutSessionHandler is
        // made for each call. The redirect to the configured logout success URL happens in every
        // case.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null) {
            LogoutSessionHandler logoutSessionHandler = new LogoutSessionHandler();
            logoutSessionHandler.logout(request, response, auth);
        }
        return "redirect:" + csfSecurityProperties.getLogoutSuccessUrl();
    }

    @RequestMapping(value = {"/"}, method = RequestMethod.GET)
    public String indexPage(Model model, HttpServletRequest request) {
        boolean isDeveloperMode = csfCoreProperties.isDeveloperMode();
        String initLocale = csfCoreProperties.getInitLocale().toString();
        // The init URL is filtered against the user's menus, so it can differ from the configured
        // initUrl.
        String initUrl = getInitUrl();

        model.addAttribute("isDeveloperMode", isDeveloperMode);
        model.addAttribute("initLocale", initLocale);
        model.addAttribute("initUrl", initUrl);
        model.addAttribute("indexHeadJs", csfCommonProperties.getIndexHeadJs());
        model.addAttribute("indexBodyJs", csfCommonProperties.getIndexBodyJs());
        model.addAttribute("i18nEnable", csfCommonProperties.isI18nEnable());
        model.addAttribute("themeEnable", csfCommonProperties.isThemeEnable());
        // getSession(false) does not create a session. The theme is null when nothing has stored
        // one yet.
        String theme = (String) request.getSession(false).getAttribute("theme");
        model.addAttribute("theme", theme);

        log.debug("CSF: set is Developer Mode: " + isDeveloperMode);
        log.debug("CSF: set the default locale: " + initLocale);
        log.debug("CSF: set the default menu of angular otherwise: " + initUrl);
        // 使用框架自带index且theme有值时显示指定theme，否则显示配置值
        String indexUrl = csfCommonProperties.getIndexUrl();
        // Example: with indexUrl "core/csf_index" and session theme "core/index_left_style", the
        // theme view is returned. With a custom indexUrl, or a theme that is empty or not in
        // coreIndexUrls, the configured indexUrl is returned.
        if(coreIndexUrls.contains(indexUrl) && !StringUtils.isEmpty(theme) && coreIndexUrls.contains(theme)) {
            return theme;
        }
        return indexUrl;
    }

    @RequestMapping("bs/home")
    public String homePage(Model model) {
        return "bs_home/home_main";
    }

    @RequestMapping("/slider/personal")
    public String sliderPersonal(HttpServletResponse response) {
        return "panle/personal";
    }

    @RequestMapping("/slider/about")
    public String sliderAbout(HttpServletResponse response) {
        return "panle/about";
    }

    /**
     * Picks the index page's default route. The configured initUrl is kept when the authorized
     * menus contain it, or when no menu has a non-empty URL. Otherwise the first non-empty menu
     * URL is used.
     */
    private String getInitUrl() {
        String initUrl = csfCommonProperties.getInitUrl();
        // Uses the same arguments as getIndexData, so the init URL is taken from the same
        // authority-filtered menu query the client later loads.
        List<ResourcePermissionMenu> menuList = menuService.getAuthenticationMenuList(UserContext.getCurrentUserAuthorities(), csfSecurityProperties.isRejectPublicInvocations(), csfCoreProperties);
        List<String> menuUrls = new ArrayList<String>();
        // A null menu list is treated like an empty one. Menus with empty URLs are skipped so they
        // can never become the init URL.
        if(menuList != null) {
            menuList.forEach(item -> {
                if(!StringUtils.isEmpty(item.getMenuUrl())) {
                    menuUrls.add(item.getMenuUrl());
                }
            });
        }

        // Example: initUrl "/bs/home" with menu URLs ["/bs/log", "/bs/role"] returns "/bs/log".
        // With no menu URLs, "/bs/home" is returned unchanged.
        if(!menuUrls.contains(initUrl) && menuUrls.size() != 0) {
            return menuUrls.get(0);
        }
        return initUrl;
    }

    @RequestMapping("/i18n/{modelName}")
    @ResponseBody
    public JSONObject getI18nMessages(@PathVariable("modelName") String modelName, HttpServletRequest request) {
        // Loading i18n messages also sets the theme. Unlike switchTheme, getSession() here creates
        // a session when needed, so a later indexPage call can read the stored theme.
        if(request.getParameter("theme") != null) {
            //将当前theme放入session中
            request.getSession().setAttribute("theme", request.getParameter("theme"));
        }
        return i18nService.getMessages(modelName);
    }

    @RequestMapping("/switchTheme")
    @ResponseBody
    public void switchTheme(HttpServletRequest request) {
        // Stores the theme parameter in the existing session. When the parameter is absent, the
        // stored value is null, which indexPage treats as no theme.
        request.getSession(false).setAttribute("theme", request.getParameter("theme"));
    }

    @RequestMapping("/verificationCode")
    @ResponseBody
    public String verificationCode(HttpServletRequest request, HttpServletResponse response) {
        // NORMAL calls generate and returns null. SLIP validates the posted data and returns a
        // success or failure result. SMS looks up the user's phone and sends a code. Any other
        // mode returns null.
        if(csfSecurityProperties.getCheckCodeMode() == VerificationCodeModeEnum.NORMAL) {
            verificationCode.generate(request, response);
        } else if(csfSecurityProperties.getCheckCodeMode() == VerificationCodeModeEnum.SLIP) {
            String data = request.getParameter("data");
            return verificationCode.validate(data, request) ? setSuccess() : setFailure();
        } else if(csfSecurityProperties.getCheckCodeMode() == VerificationCodeModeEnum.SMS) {
            String username = request.getParameter("username");
            BsCommonUser user = userService.getUserByName(username);
            // An unknown username returns USER_NON_EXISTS, and a user without a phone returns
            // PHONE_NON_EXISTS with a localized message; in both cases no code is generated.
            if(user == null) {
                return setFailure(CommonErrorCode.USER_NON_EXISTS.code());
            }
            if(StringUtils.isEmpty(user.getPhone())) {
                return setDto(CommonErrorCode.PHONE_NON_EXISTS.code(), getMessage("login.user.noPhone"));
            }
            try {
                // The phone is handed to generate as a request attribute, so it must be set before
                // the call.
                request.setAttribute("phone", user.getPhone());
                boolean isSuccess = verificationCode.generate(request, response);
                // A false result and a SendSmsCodeException both produce error results. The
                // exception supplies its own code and message, while a false result uses
                // SMS_SEND_EXCEPTION.
                if(!isSuccess) {
                    return setDto(CommonErrorCode.SMS_SEND_EXCEPTION.code(), getMessage("login.getSmsError"));
                }
            } catch (SendSmsCodeException e) {
                return setDto(e.getErrCode(), e.getErrMsg());
            }
            return setSuccess();
        }
        return null;
    }

    @RequestMapping(value = "/getStaticSource", method = RequestMethod.POST)
    @ResponseBody
    public JSONObject getStaticSource(@RequestBody JSONObject param) {
        // Only checks whether a classpath resource exists under /resources/ and reports the answer
        // as isValid. The stream is closed without being read. Without a filePath, the lookup path
        // becomes "/resources/null".
        String filePath = param.getString("filePath");
        JSONObject res = new JSONObject();
        res.put("isValid", true);
        InputStream is = null;
        try {
            // The leading slash is stripped so that "/js/a.js" and "js/a.js" both resolve to
            // "/resources/js/a.js".
            if (filePath != null && filePath.startsWith("/")) {
                filePath = filePath.substring(1);
            }
            is = this.getClass().getResourceAsStream("/resources/" + filePath);
            if(is == null) {
                log.debug("CSF: get the StaticSource failure !: " + filePath);
                res.put("isValid", false);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            }catch (Exception e)  {
                e.printStackTrace();
            }
        }
        return res;
    }

    @RequestMapping("/indexData")
    @ResponseBody
    public String getIndexData() {
        // Builds the single payload the index page loads: the authority-filtered menus under
        // menuInfo with a fixed id "1", the login user info, the result of getAllMenuCode, and
        // activation info from a static call, all wrapped by setData.
        List<ResourcePermissionMenu> menuList = menuService.getAuthenticationMenuList(UserContext.getCurrentUserAuthorities(), csfSecurityProperties.isRejectPublicInvocations(), csfCoreProperties);
        JSONObject result = new JSONObject();
        JSONObject menuInfo = new JSONObject();
        menuInfo.put("menuList", menuList);
        menuInfo.put("id", "1");
        result.put("menuInfo", menuInfo);
        result.put("userInfo", userService.getLoginUserInfo());
        result.put("allMenuCode", menuService.getAllMenuCode());
        result.put("activeInfo", ActivationInfoServiceImpl.getActivateInfo());
        return setData(result);
    }

    /**
     * Maps the permitted login names to a login-name kind. Both "phone" and "email" give
     * "phoneAndEmail", and either one alone gives its own name. Null or any other set gives
     * "user". Example: ["username", "email"] yields "email".
     */
    private String getI18nLoginName() {
        String[] permitLoginNames = csfSecurityProperties.getPermitLoginNames();
        if(permitLoginNames == null) {
            return "user";
        }
        List<String> loginNames = Arrays.asList(permitLoginNames);
        if(loginNames.contains("phone") && loginNames.contains("email")) {
            return "phoneAndEmail";
        } else if(loginNames.contains("phone")) {
            return "phone";
        } else if(loginNames.contains("email")) {
            return "email";
        } else {
            return "user";
        }
    }

}
