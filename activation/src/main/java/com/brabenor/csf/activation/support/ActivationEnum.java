/*
 * Maps activation result codes to named constants, with "0" for success and the six-digit codes
 * starting with 2009 for failures. get turns a received code back into its constant by scanning
 * every constant in declaration order.
 */
package com.brabenor.csf.activation.support;

/**
 * 激活返回错误码对应的枚举
 *
 */
public enum ActivationEnum {

	AUTHORITY_SUCCESS("0"),//授权成功
	AUTHORITY_NO_FLAG_INSTALL_KEY("200901"),//未设置安装码
	AUTHORITY_NO_FLAG_SERIAL_NUMBER("200902"),//未设置序列号
	AUTHORITY_NO_FLAG_LANGUAGE("200903"),//语言参数没有赋值
	AUTHORITY_UNKNOWN_LANGUAGE("200904"),//语言参数未知
	AUTHORITY_INVALID_SN("200905"),//非法SN
	AUTHORITY_NOT_MATCH_SN_AND_INSTALL_KEY("200906"),//当前SN跟安装码不匹配
	AUTHORITY_DB_NO_EXIST_SERIAL_NUMBER("200907"),//数据库未存在此SN
	AUTHORITY_HOLD_ACTIVATION("200908"),//SN被禁止授权
	AUTHORITY_ACTIVATION_OUT_OF_TOTAL_TIMES("200909"),//超出总激活次数
	AUTHORITY_CREATE_CONFIRM_ID_FAILED("200910"),//创建 confirm id失败
	AUTHORITY_CONFIRM_ID_NOT_MATCH_INST_KEY_AND_SN("200911"),//confirm id跟安装码和SN不匹配
	AUTHORITY_ACTIVATION_EXCEED_HOST_LIMIT("200912"),//安装码对应的计算机数量超过设定
	AUTHORITY_PRODUCT_EXPIRED("200913"),//产品授权过期
	AUTHORITY_ACTIVATION_EXCEED_DAILY_FREQUENCE("200914"),//超出每天激活次数
	AUTHORITY_ACTIVATION_BEFORE_M_START_DATE("200915"),//当前激活时间小于“m_start_date”
	AUTHORITY_INVALID_EDITION_TYPE("200916"),//非法editionType
	AUTHORITY_INVALID_VERSION_TYPE("200917"),//非法versionType
	AUTHORITY_HOLD_INSTALL_KEY_ACTIVATION("200918"),//安装码被禁止授权
	AUTHORITY_PRODUCT_MAINTENANCE_EXPIRED("200919"),//产品维护过期
	AUTHORITY_OFFLINE_DECODE_BIN_ERROR("200950"),//解密bin文件错误
	AUTHORITY_TOKEN_ERROR("200951"),//token码解析错误
	AUTHORITY_REQ_SN_INVALID("200952"),//请求激活序列号非法
	AUTHORITY_CHECK_VERSION_ERROR("200953"),//版本校验错误
	;
	
	/**
	 * The constructor always replaces this initial value, so each constant holds exactly the code
	 * written beside it.
	 */
	private String code = "0";
	
	private ActivationEnum(String code){
		this.code = code;
	}
	/**
	 * 根据错误码获取对应的枚举
	 * @param code
	 * @return 对应的枚举，没有匹配时返回null
	 */
	public static ActivationEnum get(String code){
		
		// This is a linear search using String.equals on the stored code, so "200905" returns
		// AUTHORITY_INVALID_SN and a null argument matches nothing and yields null. Codes are
		// compared as text, so "00" or " 0" do not match AUTHORITY_SUCCESS.
		for (ActivationEnum type : ActivationEnum.values()) {
			if(type.code.equals(code)){
				return type;
			}
		}
		return null;
	}
	public String getCode() {
		return code;
	}
}
