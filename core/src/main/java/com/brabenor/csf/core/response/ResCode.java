/*
 * Contract for response codes: code() returns the code string, and $CODES holds the four shared
 * generic codes in one mutable list.
 */
package com.brabenor.csf.core.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  通用响应码
 */
public interface ResCode {
    String SUCCESS = "S00000";
    String FAILURE = "S00001";
    String ERROR = "S00002";
    String EXCEPTION = "S10000";
    String code();

    List<String> $CODES = new ArrayList<>(Arrays.asList(SUCCESS, FAILURE, ERROR, EXCEPTION));
}
