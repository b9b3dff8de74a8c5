/*
 * Stand-in for the SMS gateway (CsfSmsApi of the api module). No message leaves the machine: each message it is given is
 * kept in memory, one record per number, and written to the log, so a run or a test can read what was sent (e.g. a
 * login check code).
 */
package com.brabenor.csf.stubs.sms;

import com.brabenor.csf.utils.api.sms.CsfSmsApi;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RecordingSmsApi implements CsfSmsApi {

	private static final Logger LOG = Logger.getLogger(RecordingSmsApi.class.getName());

	/** One message handed to the gateway for one number. */
	public static class Message {

		private final String phone;
		private final String content;

		Message(String phone, String content) {
			this.phone = phone;
			this.content = content;
		}

		public String getPhone() {
			return phone;
		}

		public String getContent() {
			return content;
		}
	}

	private final List<Message> messages = new ArrayList<>();

	@Override
	public synchronized boolean isInit() {
		return true;
	}

	@Override
	public synchronized boolean restartService() {
		return true;
	}

	/**
	 * Numbers are separated by commas. Returns false (and records nothing) when the content is empty or a number is
	 * not made of digits (an optional leading '+').
	 */
	@Override
	public synchronized boolean sendMessage(String cellphoneNumbers, String content) {
		if (cellphoneNumbers == null || content == null || content.isEmpty()) {
			return false;
		}
		String[] numbers = cellphoneNumbers.split(",");
		for (String number : numbers) {
			if (!number.trim().matches("\\+?\\d{3,20}")) {
				return false;
			}
		}
		for (String number : numbers) {
			messages.add(new Message(number.trim(), content));
			LOG.info("SMS stand-in, message to " + number.trim() + ": " + content);
		}
		return true;
	}

	@Override
	public synchronized void cleanMessage() throws Exception {
		messages.clear();
	}

	/** The latest message recorded for a number, or null. */
	public synchronized Message getLastMessage(String phone) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).getPhone().equals(phone)) {
				return messages.get(i);
			}
		}
		return null;
	}
}
