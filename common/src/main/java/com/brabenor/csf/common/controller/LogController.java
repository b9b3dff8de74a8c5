/*
 * Backs the log page. The empty path returns the log_main view, and getPageList passes the posted
 * RequestParam to LogService and wraps the page it returns with the base controller's setData.
 */
package com.brabenor.csf.common.controller;

import com.brabenor.csf.common.service.LogService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.data.support.RequestParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/bs/log")
public class LogController extends CsfBaseController {

    @Autowired
    private LogService logService;

    @RequestMapping("")
    public String initMainView() {
        return "bs_log/log_main";
    }

    @PostMapping("/getPageList")
    @ResponseBody
    public String getPageList(@RequestBody RequestParam param) {
        return setData(logService.getPageList(param));
    }

}
