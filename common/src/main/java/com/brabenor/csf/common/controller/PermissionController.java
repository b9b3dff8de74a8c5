/*
 * Handles permission management under /bs/permission by delegating to PermissionService. It
 * provides a page view, a paged list, a detail call that bundles a permission with its selected
 * menus, the full menu list for the add form, and add, edit and delete. Add refuses a name that
 * already exists. The list and edit results are wrapped by setData, while the detail and menu
 * endpoints return raw maps.
 */
package com.brabenor.csf.common.controller;

import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.PermissionService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.support.RequestParam;

import java.util.HashMap;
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

@Controller
@RequestMapping("/bs/permission")
public class PermissionController extends CsfBaseController {

    @Autowired
    private PermissionService permissionService;

    @LogAnnotation(targetType = "/bs/permission", module = "permissionManage", operate = "i18n{log.operate.view}")
    @RequestMapping("")
    public String initMainView() {
        return "bs_permission/permission_main";
    }

    @PostMapping("/getPageList")
    @ResponseBody
    public String getPageList(@RequestBody RequestParam param) {
        return setData(permissionService.getPermissionList(param));
    }

    @RequestMapping("/permissionInfo/{permissionId}")
    @ResponseBody
    public Map<String, Object> getPermissionInfo(@PathVariable("permissionId") String permissionId) {
        // Capacity 2 fits the two entries. The map is returned directly instead of through
        // setData, so its keys reach the client as they are.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        resultMap.put("permissionInfo", permissionService.getPermissionById(permissionId));
        resultMap.put("selectedMenu", permissionService.getSelectedMenu(permissionId));
        return resultMap;
    }

    @RequestMapping("/initAddPermMenus")
    @ResponseBody
    public Map<String, Object> initAddPermMenus() {
        // The service's map is returned unchanged as the data for the add-permission form.
        return permissionService.queryAllMenuList();
    }

    @LogAnnotation(targetType = "/bs/permission/add", module = "permissionManage", operate = "i18n{log.operate.add}")
    @RequestMapping(value = "add", method = RequestMethod.POST)
    @ResponseBody
    public void addPermission(@RequestBody BsCommonPermission permission) {
        // The duplicate check matches by permission name, and any existing match blocks the
        // insert. The conflict error carries the name as its message argument, and the check runs
        // before addPermisson.
        if (permissionService.getPermissionByPermissionName(permission.getPermissionName()).size() > 0) {
            throw new AppException(CommonErrorCode.PERMISSION_CONFLICT.code(), new String[]{permission.getPermissionName()});
        }
        permissionService.addPermisson(permission);
    }

    @LogAnnotation(targetType = "/bs/permission/edit", module = "permissionManage", operate = "i18n{log.operate.edit}")
    @RequestMapping(value = "edit", method = RequestMethod.POST)
    @ResponseBody
    public String editPermission(@RequestBody BsCommonPermission permission) {
        return setData(permissionService.editPermisson(permission));
    }

    @LogAnnotation(targetType = "/bs/permission/delete", module = "permissionManage", operate = "i18n{log.operate.delete}")
    @RequestMapping(value = "delete", method = RequestMethod.DELETE)
    @ResponseBody
    public void deletePermissions(HttpServletRequest request) {
        // permissionIds comes from getClientMap rather than a request body and is passed on as a
        // single string for deletePermissions to interpret.
        Map<String, Object> param = getClientMap(request);
        permissionService.deletePermissions((String)param.get("permissionIds"));
    }

}
