/*
 * Immutable code-and-message response, assembled through the nested Builder and rendered as a JSON
 * object with exactly those two keys.
 */
package com.brabenor.csf.core.response;

import com.alibaba.fastjson.JSONObject;

/**
 * 通用响应对象, 由响应码和消息组成
 *
 * @see ResCode
 */
public class ResDto {

    private final String code;
    private final String msg;

    private ResDto(Builder builder) {
        this.code = builder.code;
        this.msg = builder.msg;
    }

    /**
     * 转为JSON对象: {"code": ..., "msg": ...}
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        return json;
    }

    public static class Builder {
        /**
         * Defaults to the success code, so a builder that sets only msg still yields a success
         * response.
         */
        private String code = ResCode.SUCCESS;
        private String msg;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * msg stays null unless it was set.
         */
        public ResDto build() {
            return new ResDto(this);
        }
    }
}
