/*
 * Backs the dictionary admin screens, passing page queries, lookups, additions, edits and
 * deletions to DictService. Add and edit both refuse an entry that isDictExist reports as already
 * present, raising DICT_CODE_CONFLICT before anything is written. Mutating actions are recorded
 * through LogAnnotation under the "dict" module.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSON;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.DictService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.data.entity.BsCommonDict;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bs/dict")
public class DictController extends CsfBaseController {
    @Autowired
    private DictService dictService;

    public DictService getDictService() {
        return dictService;
    }

    @LogAnnotation(targetType = "/bs/dict", module = "dict", operate = "i18n{log.operate.view}")
    @RequestMapping("")
    public String initMainView() {
        return "bs_dict/dict_main";
    }

    @RequestMapping("/getPageList")
    @ResponseBody
    public Map<String, Object> getPageList(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        // Parameters are collected by getClientMap from the base controller and passed on as they
        // are; the reply carries the total match count and only the current page's rows.
        Map<String, Object> params = getClientMap(request);
        Page<BsCommonDict> page = dictService.getPageList(params);
        result.put("total", page.getTotalElements());
        result.put("list", page.getContent());

        return result;
    }


    @LogAnnotation(targetType = "/bs/dict/add", module = "dict", operate = "i18n{log.operate.add}")
    @RequestMapping("/add")
    @ResponseBody
    public void addDict(@RequestBody BsCommonDict dict) {
        if (dictService.isDictExist(dict)) {
            // The conflict message names the entry as classType-dictCode, so classType "gender"
            // with dictCode "M" gives "gender-M".
            throw new AppException(CommonErrorCode.DICT_CODE_CONFLICT.code(), new String[]{dict.getClassType()+"-"+dict.getDictCode()});
        }
        dictService.addDict(dict);
    }

    @LogAnnotation(targetType = "/bs/dict/delete", module = "dict", operate = "i18n{log.operate.delete}")
    @RequestMapping("/delete")
    @ResponseBody
    public void deleteDict(HttpServletRequest request) {
        Map<String, Object> param = getClientMap(request);
        // ids is read as one string and handed unchanged to the service; the cast means a
        // non-string value there throws ClassCastException.
        dictService.deleteByIds((String) param.get("ids"));
    }

    @RequestMapping("/find/{dictId}")
    @ResponseBody
    public ModelAndView getDictById(@PathVariable("dictId") String dictId) {
        String dictInfo = JSON.toJSONString(dictService.getDictById(dictId));
        // Double quotes become single quotes in the JSON before it reaches the edit view, the same
        // way ConfigController does it.
        return new ModelAndView("bs_dict/dict_edit", "dictInfo", dictInfo.replaceAll("\"", "'"));
    }

    @LogAnnotation(targetType = "/bs/dict/edit", module = "dict", operate = "i18n{log.operate.edit}")
    @RequestMapping("/edit")
    @ResponseBody
    public void editDict(@RequestBody BsCommonDict dict) {
        // The same existence check as addDict runs first, so an edit is refused with
        // DICT_CODE_CONFLICT whenever isDictExist returns true for the submitted entry.
        if (dictService.isDictExist(dict)) {
            throw new AppException(CommonErrorCode.DICT_CODE_CONFLICT.code(), new String[]{dict.getClassType()+"-"+dict.getDictCode()});
        }
        dictService.editDict(dict);
    }

}
