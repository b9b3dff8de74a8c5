/*
 * Maps the sidebar's about and personal links to their view templates. Neither handler reads input
 * or fills the model.
 */
package com.brabenor.csf.common.controller;

import com.brabenor.csf.core.CsfBaseController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 侧边栏信息处理
 */
@Controller
public class PanelController extends CsfBaseController {

    @RequestMapping("/bs/about")
    public String about() {
        return "bs_about/about_main";
    }

    @RequestMapping("/bs/personal")
    public String personal() {
        return "bs_personal/personal_main";
    }

}
