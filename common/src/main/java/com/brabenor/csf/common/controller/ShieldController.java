/*
 * Forwards shield management calls to ShieldService and returns each result as a JSON string
 * through toJSONString, without the setData wrapper the other controllers use. The read calls
 * (info, status, white list, log) take no input. The write calls (enable, activation timeout,
 * password, and white-list add, delete and edit) pass the posted JSONObject through unchanged, so
 * ShieldService decides which fields are read and how they are checked. None of the mappings
 * restricts the HTTP method.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.ShieldService;
import com.brabenor.csf.core.CsfBaseController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/bs/shield")
public class ShieldController extends CsfBaseController {

    @Autowired
    private ShieldService shieldService;

    @RequestMapping("")
    public String initMainView() {
        return "bs_shield/shield_main";
    }

    /**
     * 获取盾机信息，校编号相关
     */
    @RequestMapping("/getShieldInfo")
    @ResponseBody
    public String getShieldInfo() {
        // toJSONString is called directly on the service result, so getShieldInfo must return a
        // non-null object.
        return shieldService.getShieldInfo().toJSONString();
    }

    /**
     * 盾机状态查询 enable disable
     */
    @RequestMapping("/getShieldStatus")
    @ResponseBody
    public String getShieldStatus() {
        return shieldService.getShieldStatus().toJSONString();
    }

    /**
     * 获取盾机白名单
     */
    @RequestMapping("/getWhiteList")
    @ResponseBody
    public String getWhiteList() {
        return shieldService.getWhiteList().toJSONString();
    }

    /**
     * 获取盾机日志
     */
    @RequestMapping("/getShieldLog")
    @ResponseBody
    public String getShieldLog() {
        return shieldService.getShieldLog().toJSONString();
    }

    /**
     * 调用enable和disable API
     */
    @RequestMapping("/setShieldEnable")
    @ResponseBody
    public String setShieldEnable(@RequestBody JSONObject params) {
        // The posted parameters are forwarded untouched; whether the shield is enabled or disabled
        // is decided inside ShieldService from their contents.
        return shieldService.setShieldEnable(params).toJSONString();
    }

    /**
     * 设置激活超时时间
     */
    @RequestMapping("/setActivateTimeout")
    @ResponseBody
    public String setActivateTimeout(@RequestBody JSONObject params) {
        return shieldService.setActivateTimeout(params).toJSONString();
    }

    /**
     * 修改密码
     */
    @RequestMapping("/updatePasswd")
    @ResponseBody
    public String updatePasswd(@RequestBody JSONObject params) {
        // The password change is carried entirely in the posted JSON. Like the other write calls,
        // the service's result object is returned as JSON text.
        return shieldService.updatePasswd(params).toJSONString();
    }

    /**
     * 添加白名单
     */
    @RequestMapping("/addWhiteList")
    @ResponseBody
    public String addWhiteList(@RequestBody JSONObject params) {
        return shieldService.addWhiteList(params).toJSONString();
    }

    /**
     * 删除白名单
     */
    @RequestMapping("/delWhiteList")
    @ResponseBody
    public String delWhiteList(@RequestBody JSONObject params) {
        return shieldService.delWhiteList(params).toJSONString();
    }

    /**
     * 编辑白名单
     */
    @RequestMapping("/editWhiteList")
    @ResponseBody
    public String editWhiteList(@RequestBody JSONObject params) {
        return shieldService.editWhiteList(params).toJSONString();
    }
}
