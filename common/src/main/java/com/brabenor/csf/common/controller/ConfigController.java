/*
 * Backs the configuration admin screens. It renders the main and edit views, lists all settings,
 * returns the login IP and password settings, saves edited entries and accepts an SSL file upload,
 * handing each request to ConfigService. Actions marked with LogAnnotation are recorded under the
 * "config" module.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSON;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.service.ConfigService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.core.exception.CoreErrorCode;
import com.brabenor.csf.data.entity.BsCommonConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bs/config")
public class ConfigController extends CsfBaseController {
    @Autowired
    private ConfigService configService;
    @Autowired
    private CsfCommonProperties csfCommonProperties;

    @LogAnnotation(targetType = "/bs/config", module = "config", operate = "i18n{log.operate.view}")
    @RequestMapping("")
    public String initMainView(Model model) {
        // The view gets the ipConfigEnable switch from CsfCommonProperties as a model attribute.
        model.addAttribute("ipConfigEnable",csfCommonProperties.isIpConfigEnable());
        return "bs_config/config_main";
    }

    @RequestMapping("/find/{configCode}")
    @ResponseBody
    public ModelAndView getConfigById(@PathVariable("configCode")String configCode) {
        // The entry is serialized with fastjson, and every double quote is turned into a single
        // quote before it goes to the edit view as confInfo, so {"a":"b"} becomes {'a':'b'}.
        String confInfo = JSON.toJSONString(configService.getByConfigCode(configCode));
        return new ModelAndView("bs_config/config_edit", "confInfo", confInfo.replaceAll("\"","'"));
    }

    @LogAnnotation(targetType = "/bs/config/edit", module = "config", operate = "i18n{log.operate.edit}")
    @RequestMapping("/edit")
    @ResponseBody
    public void editConfig(@RequestBody BsCommonConfig config) {
        configService.save(config);
    }

    @PostMapping("/getPageList")
    @ResponseBody
    public Map<String, Object> getPageList(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        // The whole map from getAllConfigMap is returned under data; the request is never read, so
        // there is no paging or filtering here.
        result.put("data", configService.getAllConfigMap());
        return result;
    }

    @PostMapping("/getLoginIpConf")
    @ResponseBody
    public Map<String, Object> getLoginIpConf() {
       Map<String, Object> result = new HashMap<>();
        result.put("data", configService.getLoginIpConf());
        return result;
    }

    @RequestMapping(value = "/pswConfig", method = RequestMethod.GET)
    @ResponseBody
    public String getPswConfig() {
        // The password settings come back as the service's JSON object rendered to a string, not
        // as a map.
        return configService.getPwdConfig().toJSONString();
    }

    @RequestMapping(value = "/uploadSsl", method = RequestMethod.POST)
    @ResponseBody
    public void uploadSsl(@RequestParam("file") MultipartFile file ) {

        // An IOException while saving becomes an AppException with FILE_UPLOAD_FAILED; its
        // argument is MultipartFile.getName(), which is the form field name, here "file", rather
        // than the uploaded file's own name.
        try {
            configService.uploadSslFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(CoreErrorCode.FILE_UPLOAD_FAILED.code(),new String[]{file.getName()});
        }
    }


}
