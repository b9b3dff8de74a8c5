/*
 * Slider verifier that keeps no state: generate sends nothing and returns false, while validate
 * parses the submitted JSON and judges it on its own.
 */
package com.brabenor.csf.core.security.verification;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @comments SLIP: 滑块验证. 滑块松开时提交data = {"x": 滑块移动的像素, "width": 滑到终点需移动的像素, "time": 拖动用时(毫秒)},
 * 滑到终点(误差不超过{@value #TOLERANCE}像素)且用时不少于{@value #MIN_DRAG_MILLIS}毫秒时通过
 */
public class SlipVerificationCode implements VerificationCode {

	private static final int TOLERANCE = 5;

	private static final long MIN_DRAG_MILLIS = 100;

	@Override
	public boolean generate(HttpServletRequest request, HttpServletResponse response) {
		return false;
	}

	@Override
	public boolean validate(String code, HttpServletRequest request) {
		if (code == null) {
			return false;
		}
		try {
			JSONObject data = JSONObject.parseObject(code);
			// All three fields must be present; a missing field fails the check rather than
			// defaulting to zero.
			if (data == null || data.getDouble("x") == null || data.getDouble("width") == null || data.getLong("time") == null) {
				return false;
			}
			double width = data.getDoubleValue("width");
			// Example: width 260 accepts x from 255 to 265 when time is 100 or more, while x 250
			// or time 80 fails. A width of zero or less always fails.
			return width > 0 && Math.abs(data.getDoubleValue("x") - width) <= TOLERANCE
					&& data.getLongValue("time") >= MIN_DRAG_MILLIS;
		} catch (JSONException | ClassCastException | NumberFormatException e) {
			return false;
		}
	}
}
