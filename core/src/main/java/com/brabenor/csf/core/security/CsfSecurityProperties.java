/*
 * Holds the security settings bound from the "csf.security" prefix, with in-code defaults for
 * anything not configured. CsfSecurityConfiguration reads the URL, pattern, session, encoder-cost
 * and verification-mode values from it at startup. The array properties are stored and returned as
 * given.
 */
package com.brabenor.csf.core.security;

import com.brabenor.csf.core.security.verification.VerificationCodeModeEnum;

import java.util.Arrays;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @comments 安全属性控制
 */
@Component
@ConfigurationProperties(prefix = "csf.security")
public class CsfSecurityProperties {
	
	/**
	 * Null unless configured; the merge in CsfSecurityConfiguration then treats it as "no extra
	 * patterns".
	 */
	private String[] ignoreUrlPatterns;
	
	/**
	 * Added to the built-in permitAll list, so these paths still pass through the filters but need
	 * no login.
	 */
	private String[] permitAllPatterns;
	
	private String[] permitLoginNames;
	
	private String invalidSessionUrl = "/login";
	
	/**
	 * Used as the form-login page; the POST processing path of the custom login filter stays
	 * "/login" whatever this is set to.
	 */
	private String loginUrl = "/login";
	
	private String successUrl = "/";
	
	/**
	 * Passed to the LoginFailureHandler constructor when that bean is created.
	 */
	private String failureUrl = "/login?error";
	
	/** 默认记载失败记录 */
	private boolean isRecordFailureLog = true;
	
	/** 匹配URL路径 通过正则表达式匹配路径是否被打印日志 */
	private String recordLogPattern = ".*";
	
	private String logoutUrl = "/logout";
	
	private String logoutSuccessUrl = "/login?logout";
	
	/**
	 * BCrypt log2 cost: 7 means 128 rounds, and each extra step doubles the hashing time; stored
	 * hashes keep their own cost, so changing this affects only new hashes.
	 */
	private int passwordEncoderStrength = 7;
	
	/**
	 * Zero or negative values mean no limit; only a positive value installs maximumSessions.
	 */
	private int maximumSessions = 0;
	
	private boolean allowUserRepeatLogin = true;
	
	/** 是否拦截拒绝 public modifier 方法调用 */
	private boolean rejectPublicInvocations = true;
	
	/**最大登录失败次数*/
	private int maxLoginFailedNum = 5;
	
	/**自动解锁时间*/	
	private int autoUnlockIdle = 30;
	
	/**验证码模式 */
	private VerificationCodeModeEnum checkCodeMode = VerificationCodeModeEnum.NONE;

	/** 内容安全策略对象 */
	private String contentSecurityPolicy = "object-src 'none';media-src 'none';";
	
	public String getContentSecurityPolicy() {
		return contentSecurityPolicy;
	}

	public void setContentSecurityPolicy(String contentSecurityPolicy) {
		this.contentSecurityPolicy = contentSecurityPolicy;
	}

	public boolean isAllowUserRepeatLogin() {
		return allowUserRepeatLogin;
	}

	public void setAllowUserRepeatLogin(boolean allowUserRepeatLogin) {
		this.allowUserRepeatLogin = allowUserRepeatLogin;
	}

	public VerificationCodeModeEnum getCheckCodeMode() {
		return checkCodeMode;
	}

	public void setCheckCodeMode(VerificationCodeModeEnum checkCodeMode) {
		this.checkCodeMode = checkCodeMode;
	}

	public int getMaxLoginFailedNum() {
		return maxLoginFailedNum;
	}

	public void setMaxLoginFailedNum(int maxLoginFailedNum) {
		this.maxLoginFailedNum = maxLoginFailedNum;
	}

	public int getAutoUnlockIdle() {
		return autoUnlockIdle;
	}

	public void setAutoUnlockIdle(int autoUnlockIdle) {
		this.autoUnlockIdle = autoUnlockIdle;
	}

	public String[] getIgnoreUrlPatterns() {
		return ignoreUrlPatterns;
	}

	public void setIgnoreUrlPatterns(String[] ignoreUrlPatterns) {
		this.ignoreUrlPatterns = ignoreUrlPatterns;
	}

	public String[] getPermitAllPatterns() {
		return permitAllPatterns;
	}

	public void setPermitAllPatterns(String[] permitAllPatterns) {
		this.permitAllPatterns = permitAllPatterns;
	}

	public String[] getPermitLoginNames() {
		return permitLoginNames;
	}

	public void setPermitLoginNames(String[] permitLoginNames) {
		this.permitLoginNames = permitLoginNames;
	}

	public String getInvalidSessionUrl() {
		return invalidSessionUrl;
	}

	public void setInvalidSessionUrl(String invalidSessionUrl) {
		this.invalidSessionUrl = invalidSessionUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getSuccessUrl() {
		return successUrl;
	}

	public void setSuccessUrl(String successUrl) {
		this.successUrl = successUrl;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	public String getLogoutSuccessUrl() {
		return logoutSuccessUrl;
	}

	public void setLogoutSuccessUrl(String logoutSuccessUrl) {
		this.logoutSuccessUrl = logoutSuccessUrl;
	}

	public String getFailureUrl() {
		return failureUrl;
	}

	public void setFailureUrl(String failureUrl) {
		this.failureUrl = failureUrl;
	}

	public boolean isRecordFailureLog() {
		return isRecordFailureLog;
	}

	/**
	 * The setter name drops the field's "is" prefix, so the bound property is recordFailureLog and
	 * not isRecordFailureLog.
	 */
	public void setRecordFailureLog(boolean isRecordFailureLog) {
		this.isRecordFailureLog = isRecordFailureLog;
	}

	public String getRecordLogPattern() {
		return recordLogPattern;
	}

	public void setRecordLogPattern(String recordLogPattern) {
		this.recordLogPattern = recordLogPattern;
	}

	public int getPasswordEncoderStrength() {
		return passwordEncoderStrength;
	}

	public void setPasswordEncoderStrength(int passwordEncoderStrength) {
		this.passwordEncoderStrength = passwordEncoderStrength;
	}
	
	/**
	 * Arrays.toString yields the text "null" while the array is unset.
	 */
	public String ignoreUrlPatternsString() {
		return Arrays.toString(ignoreUrlPatterns);
	}
	
	/**
	 * Like ignoreUrlPatternsString, this returns "null" until the property is configured.
	 */
	public String permitAllPatternsString() {
		return Arrays.toString(permitAllPatterns);
	}

	public int getMaximumSessions() {
		return maximumSessions;
	}

	public void setMaximumSessions(int maximumSessions) {
		this.maximumSessions = maximumSessions;
	}

	public boolean isRejectPublicInvocations() {
		return rejectPublicInvocations;
	}

	public void setRejectPublicInvocations(boolean rejectPublicInvocations) {
		this.rejectPublicInvocations = rejectPublicInvocations;
	}
}
