package com.brabenor.csf.activation.so;

import com.sun.jna.Library;

public interface ActivationSo extends Library {
	
	/**
	 * 验证install key是否正确
	 * @param ret 安装码
	 * @param virtualSerialNumber
	 */
	public boolean IsValidInstallKey(String ret, String virtualSerialNumber);
	
	/**
	 * 通过安装码和算法获取序列号
	 * @param ret 安装码
	 */
	public String GetSerialNumberByInstallKey(String ret);
	
	/**
	 * 使用安装码解码文本流
	 * @param virtualSerialNumber
	 * @param installKey
	 */
	public String DecodeTextStream(String virtualSerialNumber, String installKey);
	
	/**
	 * 
	 * @param SerialNumber 序列号
	 * @param InstallKey 安装码
	 * @return true 有效
	 * 
	 * 校验SN是否有效
	 * 
	 */
	public boolean IsValidSN(String SerialNumber, String InstallKey);
	
	/**
	 * @param ActivatorName 序列号
	 * @return 安装码
	 * 
	 * 根据序列号 生成安装码
	 * 
	 */
	public String GenerateInstallKey(String ActivatorName);
	
	/**
	 * @param ActivatorName 序列号
	 * @return 安装码
	 * 
	 * 根据旧算法 生成安装码
	 * 
	 */
	public String GenerateInstallKeyOld(String ActivatorName);
	
	/**
	 * @return tokenCode
	 * 
	 * 生成token码
	 * 
	 */
	public String GenerateTokenCode();
	
	/**
	 * 
	 * 将备用机器码清空
	 * 
	 */
	public void RemoveBackupSystemCode();
	
	/**
	 * 
	 * @return true 解析产品信息文件成功
	 * 解析产品信息文件
	 * 
	 */
	public boolean LoadProductInfo(String productInfoPath);
	
	/**
	 * @param sourceEifBytes 2进制eif文件流
	 * @param fileSize 流大小
	 * @return true 解析产品信息文件成功
	 * 解析产品信息文件
	 * 
	 */
	public boolean LoadProductInfoStream(byte[] sourceEifBytes, int fileSize);
	
	/**
	 * @return 产品信息
	 * 获取产品信息
	 * 
	 */
	public String GetProductInfo();
	
	/**
	 * @param ephemeralId
	 * @param filePath
	 * @return true 生成成功
	 * 
	 * 生成二维码
	 * 
	 */
	public boolean GenerateQRCode(String ephemeralId, String filePath);
}
