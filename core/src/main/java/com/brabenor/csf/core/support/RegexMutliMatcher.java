package com.brabenor.csf.core.support;

import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * 正则匹配多个
 *
 */
public class RegexMutliMatcher {

    /**
     * 正则表达多个字符串进行匹配
     * <p>
     * 注意!最好多用“ \ ”进行转义符号进行修饰
     * 例：regexMultiMatch("username","user.*;便所");
     * </p>
     *
     * @param str   待检测字符串
     * @param regex 匹配通配
     * @return 返回true、false
     */
    public static boolean regexMultiMatch(String str, String regex) {
        return regexMultiMatch(str, regex, ";");
    }

    /**
     * 正则表达多个字符串进行匹配,以指定分隔符进行分割
     * <p>
     * 注意!最好多用“ \ ”进行转义符号进行修饰
     * 例：regexMultiMatch("username","user.*;便所");
     * </p>
     *
     * @param str      待检测字符串
     * @param regex    匹配通配
     * @param separate 分隔符号分割regex
     * @return 返回true、false
     */
    public static boolean regexMultiMatch(String str, String regex, String separate) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        // The separator is itself a regex to String.split, so "|" or "." must be escaped; a null
        // regex throws. Empty pieces at the end are dropped.
        String[] regexArr = regex.split(separate);
        for (String reg : regexArr) {
            if (regexMatch(str, reg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 每个检测
     *
     * @param str   待检测字符串
     * @param regex 匹配通配
     * @return 返回true、false
     */
    public static boolean regexMatch(String str, String regex) {
        // Each piece is compiled again on every call, and an invalid one throws
        // PatternSyntaxException.
        Pattern p = Pattern.compile(regex);
        // matches() needs the whole string: "user.*" accepts "username", "user" does not.
        if (p.matcher(str).matches()) {
            return true;
        }
        return false;
    }
}
