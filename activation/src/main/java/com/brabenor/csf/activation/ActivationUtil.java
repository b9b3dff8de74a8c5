package com.brabenor.csf.activation;

import com.brabenor.csf.activation.service.ActivationService;
import com.brabenor.csf.activation.support.ActivationResult;

import java.util.Map;

/**
 * Activation service for the third party involved
 */
public class ActivationUtil {

	private static ActivationService activationService;

	static {
		activationService = new ActivationService();
	}

	/**
	 * Online activation, without QR code
	 * 
	 * @param eifJson       : Product information of JSON type (after eif decoding)
	 * @param serialNumber
	 * @param version       : Release version
	 * @param installKey
	 * @param extraParams   : Request parameters include hv (hard version), lan (network language)
	 * @return
	 */
	public static ActivationResult onlineActivation(String eifJson, String serialNumber, String version,
			String installKey, Map<String, String> extraParams) {
		return activationService.sendActivation(eifJson, serialNumber, version, installKey, extraParams);
	}

	/**
	 * Offline QR code generates images
	 * 
	 * @param outputFile  : file path of the qrCode placed
	 * @param eifJson     : Product information of JSON type (after eif decoding)
	 * @param serialNumber
	 * @param version     : Release version
	 * @param installKey
	 * @param extraParams : Request parameters include hv (hard version), lan (network language)
	 * @return
	 */
	public static String generateQrCodeFile(String outputFile, String eifJson, String serialNumber, String version,
			String installKey, Map<String, String> extraParams) {
		return activationService.generateQrCode(outputFile, eifJson, serialNumber, version, installKey, extraParams);
	}

	/**
	 * Register offline bin
	 * 
	 * @param activationStr : Offline activation bin stream
	 * @param serialNumber
	 * @return
	 */
	public static ActivationResult offlineActivation(String activationStr, String serialNumber) {
		return activationService.checkOfflineBin(activationStr, serialNumber);
	}

	/**
	 * Get InstallKey
	 * 
	 * @param serialNumber
	 * @param activationStr : Activate the flow stream
	 * @return
	 */
	public static String getInstallKey(String serialNumber, String activationStr) {
		return activationService.generateInstallKey(serialNumber, activationStr);
	}

	/**
	 * Enter the eif path to get the product information
	 * 
	 * @param eifFilePath
	 * @return : Returns the product information in JSON form; Returns NULL if failed to be decoded
	 */
	public static String getEifInfoJson(String eifFilePath) {
		return activationService.decodeEifInfo(eifFilePath);
	}

	/**
	 * Enter the eif stream to get the product information
	 * 
	 * @param eifStream
	 * @return
	 */
	public static String getEifInfoJson(byte[] eifStream) {
		return activationService.decodeEifInfo(eifStream, eifStream.length);
	}

	/**
	 * Generate the decoded activation information
	 * 
	 * @param activationStr : The activation flow is in XML form
	 * @param serialNumber
	 * @return
	 */
	public static String getActivationText(String activationStr, String serialNumber) {
		String installKey = activationService.generateInstallKey(serialNumber, activationStr);
		return activationService.decodeActivationText(activationStr, installKey);
	}

	/**
	 * Verify the user input SN if it is valid.
	 * 
	 * @param serialNumber
	 * @param eifJson      : The json data must contain the snCheckKey obtained from eif.
	 * @return
	 */
	public static Boolean isValidSN(String eifJson, String serialNumber) {
		return activationService.IsValidSN(eifJson, serialNumber);
	}

	/**
	 * Activate the xml to get the information entity
	 * 
	 * @param activationXml
	 * @param version : The release version must be less than or equal to the maximum version authorized in the server
	 *                side.
	 * @return
	 */
	public static ActivationResult getActInfoBean(String activationXml, String version) {
		return activationService.getActInfoBean(activationXml, version);
	}
}
