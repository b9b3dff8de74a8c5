/*
 * Declares sending content to cellphone numbers, plus status, restart and message-cleanup calls.
 */
package com.brabenor.csf.utils.api.sms;

public interface CsfSmsApi {

	public boolean isInit();

	public boolean restartService();

	public boolean sendMessage(String cellphoneNumbers, String content);

	public void cleanMessage() throws Exception;
}
