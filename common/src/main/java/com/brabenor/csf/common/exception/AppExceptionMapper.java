/*
 * Turns exceptions thrown from controllers into responses. ErrorPageException, and any exception
 * that is not an AppException, renders the configured error view with HTTP 200 and a ResDto model.
 * Any other AppException becomes a JSON body with HTTP 500 that carries its code, message and
 * level. Spring picks the handler whose declared exception type is closest to the thrown one.
 * ErrorPageException is therefore listed directly on the first handler, so it lands there even
 * though it extends AppException.
 */
package com.brabenor.csf.common.exception;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.core.exception.ErrorMessageUtils;
import com.brabenor.csf.core.response.ResCode;
import com.brabenor.csf.core.response.ResDto;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * 异常处理
 * 
 */
@ControllerAdvice
public class AppExceptionMapper {

    /**
     * Supplies the error view name used by the page handler.
     */
    @Autowired
    private CsfCommonProperties csfCommonProperties;

    /**
     * 系统异常处理
     * 
     * @param req
     * @param res
     * @param e
     * @return
     * @throws IOException
     */
    @ExceptionHandler(value = { Exception.class, ErrorPageException.class })
    @ResponseStatus(code = HttpStatus.OK)
    public ModelAndView redirectExceptionHandler(HttpServletRequest req, HttpServletResponse res, Exception e)
            throws IOException {
        String code = "";
        String msg = "";
        if (e instanceof ErrorPageException) {
            ErrorPageException exception = (ErrorPageException) e;
            code = exception.getErrCode();
            msg = exception.getErrMsg();
        } else {
            // An unexpected exception is printed to standard error, and the response carries only
            // the generic ResCode.ERROR code and message, not the exception's details.
            e.printStackTrace();
            code = ResCode.ERROR;
            msg = ErrorMessageUtils.getErrorMessage(ResCode.ERROR, null);
        }
        // The JSON object is a Map, so the ModelAndView(String, Map) constructor is chosen, and
        // each of its keys becomes a separate model attribute of the error view.
        return new ModelAndView(csfCommonProperties.getErrorUrl(),
                new ResDto.Builder().code(code).msg(msg).build().toJson());
    }

    /**
     * 应用异常处理
     * 
     * @param req
     * @param res
     * @param e
     * @return
     * @throws IOException
     */
    @ExceptionHandler(value = AppException.class)
    @ResponseStatus(code = HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public JSONObject appExceptionHandler(HttpServletRequest req, HttpServletResponse res, Exception e)
            throws IOException {
        AppException exception = (AppException) e;
        JSONObject json = new ResDto.Builder().code(exception.getErrCode()).msg(exception.getErrMsg()).build()
                .toJson();
        // The level is added as the enum value; AppException built with the default constructors
        // reports WARN.
        json.put("level", exception.getLevelEnum());
        return json;
    }
}
