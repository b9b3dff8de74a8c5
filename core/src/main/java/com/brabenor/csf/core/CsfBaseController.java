/*
 * Base for controllers. It reads request parameters into a map, resolves messages in the current
 * locale, and builds the JSON strings that controllers return. The success and failure helpers all
 * go through setDto, which takes a response code and looks up its message in ErrorMessageUtils.
 */
package com.brabenor.csf.core;

import com.alibaba.fastjson.JSON;
import com.brabenor.csf.core.exception.ErrorMessageUtils;
import com.brabenor.csf.core.response.ResCode;
import com.brabenor.csf.core.response.ResDto;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.StringUtils;

/**
 * Controller基础类，提供请求参数读取、国际化消息及响应内容的生成。
 */
public class CsfBaseController {

    /**
     * Injected, so this works only in subclasses that Spring creates; getMessage is its only user.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * 把请求参数转为Map, 一个参数有多个值时以逗号连接, 例如 ids=a&ids=b 得到 "a,b"。
     *
     * @param request 请求
     * @return 参数名与值(String)的Map
     */
    public static Map<String, Object> getClientMap(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>(16);
        request.getParameterMap().forEach((name, values) -> {
            map.put(name, values.length == 1 ? values[0] : StringUtils.arrayToCommaDelimitedString(values));
        });
        return map;
    }

    /**
     * 当前语言环境下的国际化消息
     *
     * @param key 消息键
     * @return 消息
     */
    public String getMessage(String key) {
        // The locale comes from LocaleContextHolder, which holds the locale of the request on the
        // current thread. No arguments are passed.
        return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    /**
     * 对象(JSON对象、Map、列表、实体等)转为JSON字符串
     */
    public String setData(Object data) {
        // A String whose static type is String goes to the overload below and is returned
        // unquoted. A String held in an Object variable comes here and is serialized as a quoted
        // JSON string.
        return JSON.toJSONString(data);
    }

    /**
     * 字符串原样返回
     */
    public String setData(String data) {
        return data;
    }

    public String setSuccess() {
        return setDto(ResCode.SUCCESS, ErrorMessageUtils.getErrorMessage(ResCode.SUCCESS));
    }

    public String setFailure() {
        // Same as setFailure(ResCode.FAILURE).
        return setFailure(ResCode.FAILURE);
    }

    /**
     * @param code 失败的响应码, 消息取自该码的错误信息
     */
    public String setFailure(String code) {
        return setDto(code, ErrorMessageUtils.getErrorMessage(code));
    }

    /**
     * @return {"code": code, "msg": msg} 的JSON字符串
     */
    public String setDto(String code, String msg) {
        // Both code and msg go into the JSON as given.
        return new ResDto.Builder().code(code).msg(msg).build().toJson().toJSONString();
    }
}
