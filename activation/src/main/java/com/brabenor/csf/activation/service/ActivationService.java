package com.brabenor.csf.activation.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.activation.so.ActivationSoImpl;
import com.brabenor.csf.activation.support.ActivationEnum;
import com.brabenor.csf.activation.support.ActivationInfoBean;
import com.brabenor.csf.activation.support.ActivationResult;
import com.brabenor.csf.activation.support.HttpClientUtils;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.XML;
import org.xml.sax.SAXException;

/**
 * Activation service for the local application
 */
public class ActivationService {

	public static final String ONLINE_URL_KEY = "ProductActivateURL";// Online activation

	public static final String OFFLINE_URL_KEY = "ProductActivateURLManual";// offline registration

	public static volatile String offToken = null;// Offline activation token

	/**
	 * Online activation, without QR code
	 * 
	 * @param eifJson
	 * @param serialNumber
	 * @param version
	 * @param installKey
	 * @param extraParams
	 * @return
	 */
	public ActivationResult sendActivation(String eifJson, String serialNumber, String version, String installKey,
			Map<String, String> extraParams) {
		ActivationResult result = new ActivationResult();

		JSONObject pObj = JSONObject.parseObject(eifJson);
		String token = generateToken();
		String url = prepareUrl(pObj, installKey, serialNumber, version, token, ONLINE_URL_KEY, extraParams);

		String content = HttpClientUtils.getUtils().sendPost(url);

		result.setMsgEncode(content);
		String decode = decodeActivationText(content, installKey);
		result.setMsgDecode(decode);// decoded xml
		// judgment result
		this.checkResult(result, token);

		return result;
	}

	private String prepareUrl(JSONObject pObj, String installKey, String serialNumber, String version, String token,String urlKey,
			Map<String, String> extraParams) {
		String url = pObj.getString(urlKey);
		url = url.replace("_PID_", pObj.getString("product_id")).replace("_SN_", serialNumber)
				.replace("_ET_", pObj.getString("edition_value")).replace("_INSTALL_KEY_", installKey)
				.replace("_TOKEN_", token).replace("_VN_", version);

		// Request parameter
		if (extraParams != null && extraParams.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (String key : extraParams.keySet()) {
				// The hard version number placeholder needs special treatment
				if ("hv".equals(key)) {
					url = url.replace("_HV_", extraParams.get(key));
					continue;
				}

				// The network language placeholder needs special treatment
				if ("lan".equals(key)) {
					url = url.replace("_LAN_", extraParams.get(key));
					continue;
				}
				sb.append("&" + key + "=" + extraParams.get(key));
			}
			url += sb.toString();
		}
		return url;
	}

	private void checkResult(ActivationResult result, String token) {
		String decode = result.getMsgDecode();

		JSONObject deObj = JSONObject.parseObject(XML.toJSONObject(decode).toString());
		JSONObject actInfo = deObj.getJSONObject("ActivationInfo");

		String resToken = actInfo.getString("token_code");
		if (token != null && token.equals(resToken)) {
			Integer errorCode = actInfo.getInteger("error_code");
			if (errorCode != 0) {
				result.setResult(ActivationEnum.get(errorCode + ""));
			} else {
				result.setResult(ActivationEnum.get("0"));
			}
		} else {
			result.setResult(ActivationEnum.AUTHORITY_TOKEN_ERROR);
		}
	}

	/**
	 * Offline registration of bin (no need to get eif information)
	 *
	 * @param activationStr
	 * @param serialNumber
	 * @return
	 */
	public ActivationResult checkOfflineBin(String activationStr, String serialNumber) {
		ActivationResult result = new ActivationResult();

		// 1.Generate installkey
		String installKey = ActivationSoImpl.generateInstallKey(serialNumber);
		// 2.Decrypted information
		String binText = this.decodeActivationText(activationStr, installKey);
		if(binText==null||"".equals(binText)) {
			//Traditional deciphering method
			String installKeyOld = ActivationSoImpl.generateInstallKeyOld(serialNumber);
			binText=ActivationSoImpl.decodeTextStream(activationStr, installKeyOld);		
			if(binText==null||"".equals(binText)) {
				result.setResult(ActivationEnum.AUTHORITY_OFFLINE_DECODE_BIN_ERROR);
				return result;
			}
		}
		
		result.setMsgEncode(activationStr);
		result.setMsgDecode(binText);
		// 3.Determine the activation result
		this.checkResult(result, offToken);
		// 4.Reset the token so the next QR code gets a new one
		offToken = null;

		return result;
	}

	/**
	 * Decoded eif information
	 * 
	 * @param eifFilePath
	 * @return product information in JSON form, or null if loading failed
	 */
	public String decodeEifInfo(String eifFilePath) {
		if (ActivationSoImpl.loadProductInfo(eifFilePath)) {
			String productInfo = ActivationSoImpl.getProductInfo();
			return productInfo;
		}
		return null;
	}

	/**
	 * Decoded eif information
	 * 
	 * @param eifStream
	 * @param streamSize
	 * @return product information in JSON form, or null if loading failed
	 */
	public String decodeEifInfo(byte[] eifStream, int streamSize) {
		if (ActivationSoImpl.loadProductInfoStream(eifStream, streamSize)) {
			String productInfo = ActivationSoImpl.getProductInfo();
			return productInfo;
		}
		return null;
	}

	/**
	 * Generate the decoded activation information
	 * 
	 * @param activationStr
	 * @param installKey
	 * @return
	 */
	public String decodeActivationText(String activationStr, String installKey) {
		return ActivationSoImpl.decodeTextStream(activationStr, installKey);
	}

	public String generateInstallKey(String serialNumber, String activationStr) {
		if (activationStr==null||"".equals(activationStr)) {
			return ActivationSoImpl.generateInstallKey(serialNumber);
		} else {
			// Try the new key first
			String installKey = ActivationSoImpl.generateInstallKey(serialNumber);
			String binText = ActivationSoImpl.decodeTextStream(activationStr, installKey);
			if (binText!=null&&!"".equals(binText)) {
				return installKey;
			}

			// Then try the old key
			String oldInstallKey = ActivationSoImpl.generateInstallKeyOld(serialNumber);
			binText = ActivationSoImpl.decodeTextStream(activationStr, oldInstallKey);
			if (binText!=null&&!"".equals(binText)) {
				return oldInstallKey;
			}

			// Neither key decodes; fall back to the new key
			return installKey;
		}
	}

	public String generateToken() {
		return ActivationSoImpl.generateTokenCode();
	}

	/**
	 * @param outputFile
	 * @param eifJson
	 * @param serialNumber
	 * @param version
	 * @param installKey
	 * @param extraParams
	 * @return the activation url, or null if the QR code could not be generated
	 */
	public String generateQrCode(String outputFile, String eifJson, String serialNumber, String version, String installKey, Map<String, String> extraParams) {
		
		JSONObject pObj = JSONObject.parseObject(eifJson);

		//Offline token
		if(offToken==null) {
			offToken=generateToken();
		}
		
		String url = prepareUrl(pObj, installKey, serialNumber, version, offToken, OFFLINE_URL_KEY, extraParams);
		boolean generateQRCode = ActivationSoImpl.generateQRCode(url, outputFile);
		
		return generateQRCode?url:null;
	}

	public boolean IsValidSN(String eifJson, String serialNumber) {
		
		JSONObject pObj = JSONObject.parseObject(eifJson);
		
		String snCheckKey = pObj.getString("snCheckKey");

		return ActivationSoImpl.isValidSN(serialNumber, snCheckKey);
	}

	public ActivationResult getActInfoBean(String activationXml, String version) {
		
		ActivationResult result = new ActivationResult();
		
		// Convert to xml node
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(new StringReader(activationXml));
		} catch (DocumentException | SAXException e) {
			e.printStackTrace();
		}

		Element root = doc.getRootElement(); // Get root node

		Element productInfo = root.element("ProductInfo");
		Element registerInfo = root.element("RegisterInfo");

		String productId = productInfo.attributeValue("id");
		String sn = registerInfo.attributeValue("sn");

		ActivationInfoBean aib = new ActivationInfoBean();

		aib.getProductInfo().put("id", productId);
		aib.setSn(sn);
		aib.setPn(registerInfo.attributeValue("pn"));

		aib.getProductInfo().put("func_code", productInfo.attributeValue("func_code"));
		aib.getProductInfo().put("license_text", productInfo.attributeValue("license_text"));
		aib.getProductInfo().put("edition_type", productInfo.attributeValue("edition_type"));
		aib.getProductInfo().put("version_type", productInfo.attributeValue("version_type"));
		aib.getProductInfo().put("license_type", productInfo.attributeValue("License_type"));
		aib.getProductInfo().put("encryped_key", productInfo.attributeValue("encryped_key"));
		aib.getProductInfo().put("model", productInfo.attributeValue("model"));
		aib.getProductInfo().put("release_version", version);
		
		aib.setKey(registerInfo.attributeValue("key"));
		aib.setRegUser(registerInfo.attributeValue("reg_user"));
		aib.setRegCompany(registerInfo.attributeValue("reg_company"));

		Element expired = root.element("Expired");
		aib.setStartDate(new Date(Long.parseLong(expired.attributeValue("start_date")) * 1000));
		aib.setCurrentDate(new Date(Long.parseLong(expired.attributeValue("current_date")) * 1000));

		String maintenanceExpireDate = expired.attributeValue("maintenance_expire_date");

		// maintenanceExpireDate is not empty, check the version
		if (maintenanceExpireDate != null && !"".equals(maintenanceExpireDate)) {
			aib.setExpiredDate(
					new Date(Long.parseLong(expired.attributeValue("maintenance_expire_date")) * 1000));

			String maxActiveVersion = expired.attributeValue("max_active_version");
			if(maxActiveVersion!=null) {
				//Version compared
				if (versionCompareTo(version, maxActiveVersion)>0) {
					// The current version of the actual authorization is greater than the maximum version that can be
					// activated
					result.setResult(ActivationEnum.AUTHORITY_CHECK_VERSION_ERROR);
					return result;
				}
			}
		} else {
			aib.setExpiredDate(new Date(Long.parseLong(expired.attributeValue("expired_date")) * 1000));
		}

		aib.setExpiredType(Integer.parseInt(expired.attributeValue("type")));

		// Resource partition
		Element limits = root.element("Limits");
		if (limits != null) {
			List<Element> eles = limits.elements();
			if (eles != null && eles.size() > 0) {
				eles.forEach(item -> {
					aib.getLimits().put(item.getName(), item.getText());
				});
			}
		}

		// Component version
		Element modules = root.element("Modules");
		if (modules != null) {
			List<Element> mLst = modules.elements();
			HashMap<String,String> modulesMap=new HashMap<>();
			if(mLst != null && mLst.size()>0) {
				mLst.forEach(item->{
					String id = item.attributeValue("id");
					if(id!=null&&!"".equals(id)) {
						modulesMap.put(id, item.attributeValue("functionCode"));
					}
				});
			}
			aib.setModules(modulesMap);
		}
		result.setActInfoBean(aib);
		result.setResult(ActivationEnum.AUTHORITY_SUCCESS);
		return result;
	}

	/**
	 * Version comparison
	 * @param currentVn : The current version number to be compared with maxVn
	 * @param maxVn     : Maximum version that can be activated
	 * @return positive if currentVn > maxVn; 0 if equal; negative if currentVn < maxVn
	 */
	private static Integer versionCompareTo(String currentVn, String maxVn) {
		if ((currentVn == null || "".equals(currentVn)) && (maxVn == null || "".equals(maxVn)))
			return 0;
		if (currentVn == null || "".equals(currentVn))
			return (int) Byte.MIN_VALUE;
		if (maxVn == null || "".equals(maxVn))
			return (int) Byte.MAX_VALUE;

		// If the version number is the same, short-circuit without comparison
		if (currentVn.equals(maxVn))
			return 0;

		// Version parts are separated by "."
		String[] vnarr1 = currentVn.split("\\.");
		String[] vnarr2 = maxVn.split("\\.");

		/*
		 * Compare each part of the longer of two version numbers; a missing part counts as -1
		 */
		int arrlen = Math.max(vnarr1.length, vnarr2.length);
		for (int i = 0; i < arrlen; i++) {
			String arrv1 = i >= vnarr1.length ? "-1" : vnarr1[i];
			String arrv2 = i >= vnarr2.length ? "-1" : vnarr2[i];

			try {
				int intv1 = Integer.parseInt(arrv1);
				int intv2 = Integer.parseInt(arrv2);
				if (intv1 == intv2) {
					continue;
				} else {
					return intv1 > intv2 ? 1 : -1;
				}
			} catch (Exception e) {
				if (arrv1.compareTo(arrv2) != 0) {
					return arrv1.compareTo(arrv2);
				}
			}
		}
		return 0;
	}

}
