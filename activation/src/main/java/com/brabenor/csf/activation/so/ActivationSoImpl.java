package com.brabenor.csf.activation.so;

import com.brabenor.csf.activation.support.LibFileUtil;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

@SuppressWarnings("deprecation")
public class ActivationSoImpl {

	static public ActivationSo activationSo = null;

	static {
		String osName = System.getProperty("os.name");
		if (osName != null && !osName.toLowerCase().contains("win")) {
			LibFileUtil.copyLibToJavaLibraryPath("/so",
					"libcspllwarpper.so");

			System.setProperty("jna.encoding", "GBK");
			// JNA does not search java.library.path, where the library was just copied
			NativeLibrary.addSearchPath("cspllwarpper", LibFileUtil.getJavaLibraryPath());
			activationSo = (ActivationSo) Native.loadLibrary("cspllwarpper",
					ActivationSo.class);
		}
	}

	public static String decodeTextStream(String virtualSerialNumber,
			String installKey) {
		if (activationSo != null) {
			return activationSo.DecodeTextStream(virtualSerialNumber,
					installKey);
		}
		return null;
	}

	/**
	 * @param ActivatorName
	 *            序列号
	 * @return 安装码
	 * 
	 *         根据序列号 生成安装码
	 * 
	 */
	public static String generateInstallKey(String ActivatorName) {
		if (activationSo != null) {
			return activationSo.GenerateInstallKey(ActivatorName);
		}
		return null;
	}

	/**
	 * 验证install key是否正确
	 * 
	 * @param ret
	 *            安装码
	 * @param virtualSerialNumber
	 */
	public static Boolean isValidInstallKey(String ret,
			String virtualSerialNumber) {
		if (activationSo != null) {
			return activationSo.IsValidInstallKey(ret, virtualSerialNumber);
		}
		return null;
	}

	/**
	 * 通过安装码和算法获取序列号
	 * 
	 * @param ret
	 *            安装码
	 */
	public static String getSerialNumberByInstallKey(String ret) {
		if (activationSo != null) {
			return activationSo.GetSerialNumberByInstallKey(ret);
		}
		return null;
	}

	/**
	 * 
	 * @param SerialNumber
	 *            序列号
	 * @param InstallKey
	 *            安装码
	 * @return true 有效
	 * 
	 *         校验SN是否有效
	 * 
	 */
	public static Boolean isValidSN(String SerialNumber, String InstallKey) {
		if (activationSo != null) {
			return activationSo.IsValidSN(SerialNumber, InstallKey);
		}
		return null;
	}

	/**
	 * @param ActivatorName
	 *            序列号
	 * @return 安装码
	 * 
	 *         根据旧算法 生成安装码
	 * 
	 */
	public static String generateInstallKeyOld(String ActivatorName) {
		if (activationSo != null) {
			return activationSo.GenerateInstallKeyOld(ActivatorName);
		}
		return null;
	}

	/**
	 * @return tokenCode
	 * 
	 *         生成token码
	 * 
	 */
	public static String generateTokenCode() {
		if (activationSo != null) {
			return activationSo.GenerateTokenCode();
		}
		return null;
	}

	/**
	 * 
	 * 将备用机器码清空
	 * 
	 */
	public static void removeBackupSystemCode() {
		if (activationSo != null) {
			activationSo.RemoveBackupSystemCode();
		}
	}

	/**
	 * 
	 * @return true 解析产品信息文件成功 解析产品信息文件
	 * 
	 */
	public static Boolean loadProductInfo(String productInfoPath){
		if (activationSo != null) {
			return activationSo.LoadProductInfo(productInfoPath);
		}
		return null;
	}

	/**
	 * @param sourceEifBytes
	 *            2进制eif文件流
	 * @param fileSize
	 *            流大小
	 * @return true 解析产品信息文件成功 解析产品信息文件
	 * 
	 */
	public static Boolean loadProductInfoStream(byte[] sourceEifBytes,
			int fileSize) {
		if (activationSo != null) {
			return activationSo.LoadProductInfoStream(sourceEifBytes, fileSize);
		}
		return null;
	}

	/**
	 * @return 产品信息 获取产品信息
	 * 
	 */
	public static String getProductInfo() {
		if (activationSo != null) {
			return activationSo.GetProductInfo();
		}
		return null;
	}

	/**
	 * @param ephemeralId
	 * @param filePath
	 * @return true 生成成功
	 * 
	 *         生成二维码
	 * 
	 */
	public static Boolean generateQRCode(String ephemeralId, String filePath) {
		if (activationSo != null) {
			return activationSo.GenerateQRCode(ephemeralId, filePath);
		}
		return null;
	}
}
