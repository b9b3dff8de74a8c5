/*
 * Handles the /bs/user endpoints for user administration: views, listing and paging, add, edit,
 * delete, password changes, role assignment, unlocking and forcing a user offline. Most of the
 * work is delegated to UserService. The controller itself runs uniqueness checks before add and
 * edit, and blanks passwords in getUserInfo, findAll and getUser. It turns conflicts reported by
 * the service into AppException with a CommonErrorCode, which AppExceptionMapper renders as a JSON
 * error. Successful JSON responses go through the inherited setData.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.RoleService;
import com.brabenor.csf.common.service.UserService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.support.RequestParam;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 用户管理
 * 
 */
@Controller
@RequestMapping("/bs/user")
public class UserController extends CsfBaseController {
    
    /**
     * Field-injected by Spring; every endpoint except the role list goes through this service.
     */
    @Autowired
    UserService userService;
    @Autowired
    RoleService roleService;


    @LogAnnotation(targetType = "/bs/user", module = "userManage", operate = "i18n{log.operate.view}")
    @RequestMapping({""})
    public String initMainView(Model model) {
        return "bs_user/user_main";
    }


    @RequestMapping("/userInfo/{id}")
    public ModelAndView getUserInfo(@PathVariable("id") String id) {
        BsCommonUser user = userService.getUserById(id);
        // The password is blanked on the loaded entity before it is serialized, so it does not
        // reach the edit view.
        user.setPassword("");
        String userInfo = JSON.toJSON(user) + "";

        // Double quotes in the JSON text become single quotes. For example, {"userName":"a"} is
        // passed as {'userName':'a'} in the userInfo model attribute of view bs_user/user_edit.
        return new ModelAndView("bs_user/user_edit", "userInfo", userInfo.replaceAll("\"", "'"));
    }

    @RequestMapping("/findAll")
    @ResponseBody
    public String findAll() {
        JSONObject result = new JSONObject();
        Iterable<BsCommonUser> users = userService.findAll();
        // The passwords are blanked before the list is serialized.
        users.forEach(user -> user.setPassword(""));
        // The Iterable is stored as is under "data", and setData from the base controller produces
        // the response string.
        result.put("data", users);
        return setData(result);
    }

    /**
     * 获取满足查询条件的所有列表
     * 
     * @param param
     * @return
     */
    @PostMapping("/getPageList")
    @ResponseBody
    public String getPageList(@RequestBody RequestParam param, HttpServletRequest request) {
        // The service's page result is extended in place with the online-user map and with the
        // local IP resolved from the caller's session, so one JSON object carries all three.
        JSONObject result = userService.getPageList(param);
        result.put("userOnlineMap", userService.getOnlineUserIpMap());
        result.put("localIp", userService.getLocalIp(request.getSession()));
        return setData(result);
    }

    /**
     * 添加用户
     * 
     * @param request
     */
    @LogAnnotation(targetType = "/bs/user/add", module = "userManage", operate = "i18n{log.operate.add}")
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public void addUser(HttpServletRequest request) {
        // The inherited getClientMap gives the request values as a map; the keys read here are
        // userName, phone and mail.
        Map<String, Object> params = getClientMap(request);
        String userName = (String) params.get("userName");
        String phone = (String) params.get("phone");
        String email = (String) params.get("mail");
        // The checks run in order: name, phone, then email. The first conflict throws, which skips
        // the later checks and the insert. USER_NAME_CONFLICT.code() is "210101", so the one-code
        // constructor takes "2" as the region code, and the conflicting value becomes the message
        // parameter.
        if (userService.checkUserNameExist(userName)) {
            throw new AppException(CommonErrorCode.USER_NAME_CONFLICT.code(), new String[]{userName});
        }
        // The string overloads of the phone and email checks are used here, while editUser passes
        // the whole entity.
        if (userService.checkUserPhoneExits(phone)) {
            throw new AppException(CommonErrorCode.PHONE_CONFLICT.code(), new String[]{phone});
        }
        if (userService.checkUserEmailExits(email)) {
            throw new AppException(CommonErrorCode.EMAIL_CONFLICT.code(), new String[]{email});
        }
        userService.addUserAndSetRole(params);
    }

    /**
     * 编辑用户
     * 
     * @param user
     */
    @LogAnnotation(targetType = "/bs/user/edit", module = "userManage", operate = "i18n{log.operate.edit}")
    @RequestMapping(value = "/edit", method = RequestMethod.POST)
    @ResponseBody
    public void editUser(@RequestBody BsCommonUser user) {

        // The entity overloads of the checks are used, and the user name is not checked on edit.
        // The phone check runs before the email check, and either conflict stops the update.
        if (userService.checkUserPhoneExits(user)) {
            throw new AppException(CommonErrorCode.PHONE_CONFLICT.code(), new String[]{user.getPhone()});
        }

        if (userService.checkUserEmailExits(user)) {
            throw new AppException(CommonErrorCode.EMAIL_CONFLICT.code(), new String[]{user.getMail()});
        }

        userService.editUser(user);

    }
    
    /**
     * 编辑用户信息
     * 
     * @param user
     */
    @LogAnnotation(targetType = "/bs/user/editInfo", module = "userManage", operate = "i18n{log.operate.user.editInfo}")
    @RequestMapping(value = "/editInfo", method = RequestMethod.POST)
    @ResponseBody
    public void editUserInfo(@RequestBody BsCommonUser user) {

        // No uniqueness checks run on this path; the posted entity goes to the service unchanged.
        userService.editUserInfo(user);

    }

    /**
     * 获取用户信息
     * 
     * @param id
     * @return
     */
    @RequestMapping("/find/{id}")
    @ResponseBody
    public String getUser(@PathVariable("id") String id) {
        BsCommonUser user = userService.getUserById(id);
        // As in getUserInfo, the password is blanked before the entity is serialized.
        if (user != null) {
            user.setPassword("");
        }
        // When no user is found, null is passed to setData.
        return setData(user);
    }

    /**
     * 修改当前用户密码
     * 
     * @param user
     */
    @LogAnnotation(targetType = "/bs/user/editPassword", module = "userManage", operate = "i18n{log.operate.user.editPassword}")
    @RequestMapping(value = "/editPassword", method = RequestMethod.POST)
    @ResponseBody
    public void editUserPassword(@RequestBody BsCommonUser user) {

        // Nothing is checked here; the posted entity, with whatever password fields it carries,
        // goes straight to the service.
        userService.editPwdMap(user);

    }

    /**
     * 重置用户密码
     * 
     * @param user
     */
    @LogAnnotation(targetType = "/bs/user/resetPassword", module = "userManage", operate = "i18n{log.operate.user.resetPassword}")
    @RequestMapping(value = "/resetPassword", method = RequestMethod.POST)
    @ResponseBody
    public void resetPassword(@RequestBody BsCommonUser user) {

        // As with editPassword, the posted entity is handed to the service without checks.
        userService.resetPwdMap(user);

    }

    /**
     * 删除一个或多个系统用户
     * 
     * @param request
     */
    @LogAnnotation(targetType = "/bs/user/delete", module = "userManage", operate = "i18n{log.operate.delete}")
    @RequestMapping(value = "/delete", method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteUsers(HttpServletRequest request) {
        Map<String, Object> param = getClientMap(request);

        // The raw comma-containing userIds string is handed to the service. A true result is
        // reported as USER_CANNOT_DELETE with "admin" as the message parameter, and it is thrown
        // only after the service call has returned.
        boolean containsAdminUser = userService.deleteUserByIds((String) param.get("userIds"));
        if (containsAdminUser) {
            throw new AppException(CommonErrorCode.USER_CANNOT_DELETE.code(), new String[]{"admin"});
        }

    }

    /**
     * 获取启用的角色列表
     * 
     * @return
     */
    @RequestMapping("/roleList")
    @ResponseBody
    public String getRoleList() {

        // A fresh RequestParam with only the status set limits the list to roles whose status is
        // "enable".
        RequestParam param = new RequestParam();
        param.setStatus("enable");
        return setData(roleService.getRoleList(param));
    }

    /**
     * 改变角色
     */
    @LogAnnotation(targetType = "/bs/user/selectRole", module = "userManage", operate = "i18n{log.operate.user.selectRole}")
    @RequestMapping(value = "/selectRole", method = RequestMethod.POST)
    @ResponseBody
    public void selectRole(@RequestBody JSONObject params) {
        userService.changeRole(params);
    }

    /**
     * 解锁用户
     * 
     * @param params
     */
    @LogAnnotation(targetType = "/bs/user/unlock", module = "userManage", operate = "i18n{log.operate.user.unlock}")
    @RequestMapping(value = "/unlock", method = RequestMethod.POST)
    @ResponseBody
    public void unlock(@RequestBody JSONObject params) {

        String ids = params.getString("userIds");
        // Null or empty ids do nothing. Otherwise the ids are split on commas, so "3,7" gives
        // {"3","7"}, and each listed user is set to status "enable".
        if (!StringUtils.isEmpty(ids)) {
            userService.editStatusByIds("enable", ids.split(","));
        }
    }
    
    /**
    *
    * 设置用户下线
    */
   @LogAnnotation(targetType = "/bs/user/userOutline", module = "userManage", operate = "i18n{log.operate.user.userOutline}", logType = "system")
   @RequestMapping(value = "/userOutline", method = RequestMethod.POST)
   @ResponseBody
   public void userOutline(@RequestBody JSONObject obj) {
	   // Both values come from the posted JSON; a missing key yields null from fastjson's
	   // getString.
	   userService.setUserOutline(obj.getString("userName"), obj.getString("ip"));
	}
}
