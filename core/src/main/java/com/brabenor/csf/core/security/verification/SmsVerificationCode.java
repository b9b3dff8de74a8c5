/*
 * SMS verifier. generate reserves a send slot for the phone number, sends a random six-digit code
 * through CsfSmsApi, and on success stores the code, the username parameter and an expiry in the
 * session; validate consumes that session entry once. A per-number sliding window of send times,
 * shared by all requests to this instance, caps the sends, and a failed send returns its slot.
 */
package com.brabenor.csf.core.security.verification;

import com.brabenor.csf.core.exception.CoreErrorCode;
import com.brabenor.csf.utils.api.sms.CsfSmsApi;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @comments SMS: 向用户手机(request属性"phone")发送6位验证码, 与用户名一起保存在session中,
 * {@value #EXPIRE_MINUTES}分钟内有效, 校验一次后失效; 同一号码每小时最多发送{@value #MAX_SEND_PER_HOUR}次
 */
public class SmsVerificationCode implements VerificationCode {

	private static final String SESSION_KEY = "smsCheckCode";

	private static final int EXPIRE_MINUTES = 5;

	private static final int MAX_SEND_PER_HOUR = 5;

	private static final long HOUR_MILLIS = 60 * 60 * 1000L;

	private static final String CONTENT = "您的登录验证码为：%s，%d分钟内有效。";

	/** 每个号码最近一小时内的发送时间 */
	private final Map<String, Deque<Long>> sendTimes = new ConcurrentHashMap<>();

	private final SecureRandom random = new SecureRandom();

	@Autowired
	private CsfSmsApi csfSmsApi;

	@Override
	public boolean generate(HttpServletRequest request, HttpServletResponse response) {
		String phone = (String) request.getAttribute("phone");
		long now = System.currentTimeMillis();
		// The slot is reserved before sending, so concurrent requests cannot both slip past the
		// limit; the finally block below returns it if the send does not succeed.
		reserve(phone, now);

		// Zero-padded to six digits, so 42 becomes 000042.
		String code = String.format("%06d", random.nextInt(1000000));
		boolean isSuccess = false;
		try {
			// An uninitialized API gets one restart attempt; if the restart fails, the send is
			// aborted.
			if (!csfSmsApi.isInit() && !csfSmsApi.restartService()) {
				throw new SendSmsCodeException(CoreErrorCode.SEND_SMS_FAILED);
			}
			isSuccess = csfSmsApi.sendMessage(phone, String.format(CONTENT, code, EXPIRE_MINUTES));
		} catch (SendSmsCodeException e) {
			throw e;
		} catch (RuntimeException e) {
			// Any other runtime failure from the SMS API is reported as a plain send failure.
			throw new SendSmsCodeException(CoreErrorCode.SEND_SMS_FAILED);
		} finally {
			// Covers both a false send result and any exception, so only successful sends count
			// toward the hourly limit.
			if (!isSuccess) {
				release(phone, now);
			}
		}
		if (isSuccess) {
			// Stored only on success, creating a session if none exists. The expiry is the
			// reservation time plus five minutes, e.g. now 1,000,000 ms gives 1,300,000.
			request.getSession().setAttribute(SESSION_KEY,
					new SmsCode(request.getParameter("username"), code, now + EXPIRE_MINUTES * 60 * 1000L));
		}
		return isSuccess;
	}

	@Override
	public boolean validate(String code, HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return false;
		}
		SmsCode smsCode = (SmsCode) session.getAttribute(SESSION_KEY);
		// Removed before the comparison, so one code allows a single validation attempt.
		session.removeAttribute(SESSION_KEY);
		// Passes only when the trimmed code matches, the username parameter equals the one
		// recorded at send time, and the current time is not past the expiry.
		return smsCode != null && code != null && smsCode.code.equals(code.trim())
				&& smsCode.username != null && smsCode.username.equals(request.getParameter("username"))
				&& System.currentTimeMillis() <= smsCode.expireTime;
	}

	/** 占用一次发送次数, 超过上限时抛出SEND_SMS_EXCEED_MAX */
	private void reserve(String phone, long now) {
		Deque<Long> times = sendTimes.computeIfAbsent(phone, key -> new ArrayDeque<>());
		synchronized (times) {
			// Drops timestamps an hour old or older: with sends at minutes 0 and 30, a request at
			// minute 60 drops the first and keeps the second.
			while (!times.isEmpty() && now - times.peekFirst() >= HOUR_MILLIS) {
				times.pollFirst();
			}
			// Five sends within the hour block the sixth, and the blocked attempt is not recorded.
			if (times.size() >= MAX_SEND_PER_HOUR) {
				throw new SendSmsCodeException(CoreErrorCode.SEND_SMS_EXCEED_MAX);
			}
			times.addLast(now);
		}
	}

	/** 发送失败时归还占用的次数 */
	private void release(String phone, long now) {
		Deque<Long> times = sendTimes.get(phone);
		if (times != null) {
			synchronized (times) {
				// Removes a timestamp equal to the reserved one. Equal timestamps from the same
				// millisecond are interchangeable, so removing either keeps the count right.
				times.removeLastOccurrence(now);
			}
		}
	}

	private static class SmsCode implements Serializable {

		private static final long serialVersionUID = 6024837610275930811L;

		private final String username;
		private final String code;
		private final long expireTime;

		SmsCode(String username, String code, long expireTime) {
			this.username = username;
			this.code = code;
			this.expireTime = expireTime;
		}
	}
}
