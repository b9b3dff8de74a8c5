/*
 * Mutable holder for one activation outcome: the result constant, the activation info to keep in
 * memory, and the encoded message with its decoded form. Every field starts null and is filled
 * only through its setter.
 */
package com.brabenor.csf.activation.support;

/**
 * 产品激活信息的bean对象
 *
 */
public class ActivationResult {
	/**
	 * 需要存放到内存的激活信息
	 */
	private ActivationInfoBean actInfoBean;
	
	/**
	 * 授权结果枚举值
	 */
	private ActivationEnum result;
	/**
	 * 返回的加密的校验信息
	 */
	private String msgEncode;
	/**
	 * 业务服务解码后的信息
	 */
	private String msgDecode;
	
	public ActivationInfoBean getActInfoBean() {
		return actInfoBean;
	}
	public void setActInfoBean(ActivationInfoBean actInfoBean) {
		this.actInfoBean = actInfoBean;
	}
	public ActivationEnum getResult() {
		return result;
	}
	public void setResult(ActivationEnum result) {
		this.result = result;
	}
	public String getMsgEncode() {
		return msgEncode;
	}
	public void setMsgEncode(String msgEncode) {
		this.msgEncode = msgEncode;
	}
	public String getMsgDecode() {
		return msgDecode;
	}
	public void setMsgDecode(String msgDecode) {
		this.msgDecode = msgDecode;
	}
}
