/*
 * Unwraps a key written as i18n{...}, so "i18n{user.name}" gives "user.name"; other input is
 * returned unchanged.
 */
package com.brabenor.csf.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class I18nMessageUtil {
	public static String getKey(String input) {
		String i18nReg = "^i18n\\{([\\S\\s]+)\\}$";
		Pattern p = Pattern.compile(i18nReg);
		Matcher m = p.matcher(input);
		if (m.matches()) {
			return m.replaceAll("$1");
		}
		return input;
	}
}
