/*
 * Serves the system-information page and a JSON endpoint that reports host details collected by
 * SysInfoUtil. The details endpoint puts the result under "data". If collection throws any
 * exception, "data" holds an empty list instead, so the caller always receives a map with that one
 * key.
 */
package com.brabenor.csf.common.controller;

import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.sigar.util.SysInfoUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 关于
 */
@Controller
@RequestMapping("/bs/systemInfo")
public class SystemInfoController extends CsfBaseController {

    @LogAnnotation(targetType = "/bs/systemInfo", module = "systemInfoManage", operate = "i18n{log.operate.view}")
    @RequestMapping({""})
    public String initMainView() {
        // The returned view name is resolved by the configured view resolver to the main
        // system-information page.
        return "bs_systemInfo/systemInfo_main";
    }

	/**
	 * 获取系统信息列表, 获取失败时返回空列表
	 */
	@RequestMapping("/details")
	@ResponseBody
	public Map<String, Object> getSystemInfoList(HttpServletRequest request) {
		// The capacity is 1 because "data" is the only key ever put.
		Map<String, Object> resultMap = new HashMap<>(1);
		try {
			resultMap.put("data", SysInfoUtil.getSysInfo());
		} catch (Exception e) {
			resultMap.put("data", Collections.EMPTY_LIST);
		}
		return resultMap;

	}
}
