/*
 * Exposes menu management under /bs/menu through one view and JSON endpoints that pass reads and
 * writes straight to MenuService. Read results and the new menu id are wrapped by setData, while
 * delete and edit return nothing. The view, delete, add and edit handlers carry LogAnnotation with
 * i18n operation keys; the read endpoints do not.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.MenuService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.data.entity.BsCommonMenu;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/bs/menu")
public class MenuController extends CsfBaseController {

    @Autowired
    private MenuService menuService;

    @LogAnnotation(targetType = "/bs/menu", module = "menuManage", operate = "i18n{log.operate.view}")
    @RequestMapping("")
    public String initMainView(Model model) {
        return "bs_menu/menu_main";
    }

    @RequestMapping("/findAll")
    @ResponseBody
    public String findAll() {
        return setData(menuService.findAll());
    }

    @RequestMapping("/find/{menuId}")
    @ResponseBody
    public String getMenuById(@PathVariable("menuId") String menuId) {
        // The service already returns a JSONObject, so it is wrapped as is.
        JSONObject menuJson = menuService.getMenuById(menuId);
        return setData(menuJson);
    }

    @RequestMapping("/getMenuTree")
    @ResponseBody
    public String getMenuTree() {
        return setData(menuService.getMenuTreeList());
    }

    @LogAnnotation(targetType = "/bs/menu/delete", module = "menuManage", operate = "i18n{log.operate.delete}")
    @RequestMapping(value = "/delete", method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteMenu(HttpServletRequest request) {
        // Delete reads menuIds from the map built by getClientMap rather than from a request body.
        // The value is passed on as one string, so deleteMenus decides how it is split or parsed.
        Map<String, Object> param = getClientMap(request);
        menuService.deleteMenus((String) param.get("menuIds"));
    }

    @LogAnnotation(targetType = "/bs/menu/add", module = "menuManage", operate = "i18n{log.operate.add}")
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public String addMenu(@RequestBody BsCommonMenu menu) {
        // addMenu returns the id of the created menu, which the client receives wrapped by
        // setData.
        String menuId = menuService.addMenu(menu);
        return setData(menuId);
    }

    @LogAnnotation(targetType = "/bs/menu/edit", module = "menuManage", operate = "i18n{log.operate.edit}")
    @RequestMapping(value = "/edit", method = RequestMethod.POST)
    @ResponseBody
    public void editMenu(@RequestBody BsCommonMenu menu) {
        menuService.editMenu(menu);
    }

}
