/*
 * Handles role management under /bs/role. Most calls go to RoleService, and the role-permission
 * list for the add form comes from PermissionService. Reads are wrapped by setData, except
 * getRoleInfo, which renders the edit view with the role as a model attribute. Add refuses an id
 * that already exists. Delete raises an error when the service reports that the admin role was
 * among the ids.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.PermissionService;
import com.brabenor.csf.common.service.RoleService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.support.RequestParam;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bs/role")
public class RoleController extends CsfBaseController {

    @Autowired
    private RoleService roleService;

    @Autowired
    private PermissionService permissionService;

    @LogAnnotation(targetType = "/bs/role", module = "roleManage", operate = "i18n{log.operate.view}")
    @RequestMapping("")
    public String initMainView() {
        return "bs_role/role_main";
    }

    @RequestMapping("/findAll")
    @ResponseBody
    public String findAll() {
        // Unlike getPageList, the role list is nested under a "data" key before setData wraps it.
        JSONObject result = new JSONObject();
        result.put("data", roleService.findAll());
        return setData(result);
    }

    @PostMapping("/getPageList")
    @ResponseBody
    public String getPageList(@RequestBody RequestParam param) {
        return setData(roleService.getRoleList(param));
    }

    @RequestMapping("/roleInfo/{roleId}")
    @ResponseBody
    public ModelAndView getRoleInfo(@PathVariable("roleId") String roleId) {
        // The role entity is converted to JSON text and parsed back into a JSONObject, so the edit
        // view receives roleInfo as a JSON map rather than the entity.
        String roleInfo = (JSONObject.toJSON(roleService.getRoleById(roleId)) + "");
        return new ModelAndView("bs_role/role_edit", "roleInfo", JSON.parseObject(roleInfo));
    }

    @LogAnnotation(targetType = "/bs/role/add", module = "roleManage", operate = "i18n{log.operate.add}")
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public void addRole(@RequestBody BsCommonRole role) {
        // The conflict check is by id, not name. If a role with the posted id exists,
        // ROLE_CONFLICT is thrown with that id as its argument.
        if (roleService.getRoleById(role.getId()) != null) {
            throw new AppException(CommonErrorCode.ROLE_CONFLICT.code(), new String[]{role.getId()});
        }
        roleService.addRole(role);
    }

    @LogAnnotation(targetType = "/bs/role/edit", module = "roleManage", operate = "i18n{log.operate.edit}")
    @RequestMapping(value = "/edit", method = RequestMethod.POST)
    @ResponseBody
    public String editRole(@RequestBody BsCommonRole role) {
        return setData(roleService.editRole(role));
    }

    @LogAnnotation(targetType = "/bs/role/delete", module = "roleManage", operate = "i18n{log.operate.delete}")
    @RequestMapping(value = "/delete", method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteRoles(HttpServletRequest request) {
        Map<String, Object> param = getClientMap(request);
        // deleteRoles returns whether the ids included the admin role. The exception is raised
        // only after deleteRoles has run, with "admin" as its message argument.
        boolean hasAdminId = roleService.deleteRoles((String)param.get("roleIds"));
        if (hasAdminId) {
            throw new AppException(CommonErrorCode.ROLE_CANNOT_DELETE.code(), new String[]{"admin"});
        }
    }

    @PostMapping("/initAddRolePermission")
    @ResponseBody
    public String addInitRole(@RequestBody RequestParam param) {
        // The role-permission list for the add-role form comes from PermissionService, not
        // RoleService.
        return setData(permissionService.queryRolePermissionList(param));
    }

}
