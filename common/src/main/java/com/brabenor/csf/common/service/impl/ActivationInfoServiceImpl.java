/*
 * Handles product activation: at startup, when auth is enabled, it loads product info from the
 * product.cseif resource, then restores any saved activation from key.bin and sn.txt under the
 * working directory's authData folder. Online and offline activation both check the serial number
 * against that product info, derive an install key and push timestamped progress lines onto the
 * caller's queue. Both then pass through handleActivationResult, which validates the result,
 * caches it and writes the key and serial files. The product info, activation string, version
 * source and cached bean are static, so every instance shares them. The activation methods read
 * eifInfo and version, which are set only by the startup check when auth is enabled.
 */
package com.brabenor.csf.common.service.impl;

import com.brabenor.csf.activation.ActivationUtil;
import com.brabenor.csf.activation.support.ActivationEnum;
import com.brabenor.csf.activation.support.ActivationInfoBean;
import com.brabenor.csf.activation.support.ActivationResult;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.common.constant.ActivationMessageEnum;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.exception.SimpleExceptionMessageSupport;
import com.brabenor.csf.common.service.ActivationInfoService;
import com.brabenor.csf.common.support.bean.ActivationObserverBean;
import com.brabenor.csf.common.util.DateUtil;
import com.brabenor.csf.common.util.NioUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ActivationInfoServiceImpl implements ActivationInfoService {
    /**
     * Paths are fixed against user.dir when the class loads; key.bin holds the encoded activation
     * string and sn.txt the serial number, both written after a successful activation and read
     * back at startup.
     */
    public static final String KEY_FILE_REL_PATH = System.getProperty("user.dir") + "/authData/key.bin";
    public static final String SN_FILE_REL_PATH = System.getProperty("user.dir") + "/authData/sn.txt";
    public static final String QR_CODE_FILE_PATH = System.getProperty("user.dir") + "/authData/qrCode.png";

    /**
     * Overwritten by each onLineActivate, offLineActivate and generateQrCodeFile call, and shared
     * by all instances.
     */
    public static String installKey = null;

    private static final Logger log = LoggerFactory.getLogger(ActivationInfoServiceImpl.class);
    /**
     * Holds at most one bean, the current activation; reads and writes go through the class lock
     * in addActivateInfo and getActivateInfo.
     */
    private static List<ActivationInfoBean> activateInfo = new ArrayList<>();
    /**
     * Encoded activation text, loaded from key.bin at startup and replaced by
     * handleActivationResult; it is also an input to every install key derivation.
     */
    private static String activationStr = null;
    /**
     * JSON product info built by init; stays null until init succeeds.
     */
    private static String eifInfo = null;
    @Autowired
    private CsfCommonProperties csfCommonProperties;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private SimpleExceptionMessageSupport simpleExceptionMessageSupport;
    /**
     * Version from the system.version message with a leading v or V removed, e.g. "V2.1" becomes
     * "2.1"; passed to activation validation.
     */
    private String version = null;

    /**
     * 加载产品信息文件product.cseif
     *
     * @return 是否加载成功
     */
    public boolean init() {
        boolean flag = false;
        // Resolved through the class loader of the ActivationInfoService interface, so
        // product.cseif must be on that loader's classpath.
        InputStream in = ActivationInfoService.class.getClassLoader().getResourceAsStream("product.cseif");
        try {
            if (in != null) {
                // Reads as many bytes as the stream reports as available.
                byte[] buffer = IOUtils.readFully(in, in.available());
                eifInfo = ActivationUtil.getEifInfoJson(buffer);
                flag = true;

            } else {
                log.warn("load product.cseif failure!!!");
            }
        } catch (IOException e) {
            // A read failure leaves flag false, so checkActivationInfo aborts startup.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    @PostConstruct
    public void checkActivationInfo() throws Exception {
        // With auth disabled nothing is loaded, and eifInfo and version stay null.
        if (!csfCommonProperties.isAuthEnable()) {
            return;
        }
        boolean initSuccess = init();
        // A missing or unreadable product.cseif makes bean creation fail.
        if (!initSuccess && csfCommonProperties.isAuthEnable()) {
            throw new Exception("init activate module failure!!!");
        }

        try {
            version = messageSource.getMessage("system.version", null, LocaleContextHolder.getLocale());
            if (version != null && (version.startsWith("v") || version.startsWith("V"))) {
                version = version.substring(1);
            }
            // Either file being absent yields null here rather than an exception.
            activationStr = getInputStreamByFileName(KEY_FILE_REL_PATH);
            String sn = getInputStreamByFileName(SN_FILE_REL_PATH);

            // No stored key means the product was never activated; startup continues with no
            // cached activation info.
            if (StringUtils.isEmpty(activationStr)) {
                return;
            }
            String actMessage = ActivationUtil.getActivationText(activationStr, sn);

            // Any decode or validation failure is only printed, so the application still starts
            // unactivated.
            checkActivationInfo(actMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates decoded activation text against the loaded version; on success the bean replaces
     * any cached one and observers are notified. The result is returned in every case so callers
     * can report failures.
     */
    public ActivationEnum checkActivationInfo(String decodexml) throws IllegalArgumentException {
        log.debug("decodexml:" + decodexml);
        ActivationResult activationResult = ActivationUtil.getActInfoBean(decodexml, version);
        if (activationResult.getResult() == ActivationEnum.AUTHORITY_SUCCESS) {
            ActivationInfoBean actInfoBean = activationResult.getActInfoBean();
            actInfoBean.setOptions();
            addActivateInfo(actInfoBean);
            ActivationObserverBean.onChange(getActivateInfo());
        } else {
            log.error("The system authorize failure!!!");
        }
        return activationResult.getResult();
    }

    private String getMessage(String msgKey) {
        return this.messageSource.getMessage(msgKey, null, LocaleContextHolder.getLocale());
    }

    /**
     * Reads the file as UTF-8 and joins lines with no separator, e.g. lines "ab" and "cd" give
     * "abcd"; returns null when the file is missing or reading fails.
     */
    private static String getInputStreamByFileName(String fileName) {
        InputStream in = null;
        BufferedReader br = null;
        try {
            StringBuffer sb = new StringBuffer();
            in = new FileInputStream(new File(fileName));
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String temp = "";
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            log.warn("no authData config " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the underlying file stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static void addActivateInfo(ActivationInfoBean aib) {
        synchronized (ActivationInfoServiceImpl.class) {
            // Clearing before adding keeps the list at one element.
            activateInfo.clear();
            activateInfo.add(aib);
        }
    }

    /**
     * Returns null when nothing has been activated.
     */
    public static ActivationInfoBean getActivateInfo() {
        synchronized (ActivationInfoServiceImpl.class) {
            if (activateInfo.size() == 0) {
                return null;
            } else {
                return activateInfo.get(0);
            }
        }
    }

    @Override
    public void onLineActivate(String sn, LinkedBlockingQueue<String> actQueue) throws Exception {
        // The serial number is checked before any progress message is queued, so an invalid one
        // throws with an empty queue.
        if (!ActivationUtil.isValidSN(eifInfo, sn)) {
            throw new Exception("serial number invalid");
        }
        // The install key is derived from the serial number and the current activationStr, which
        // is null before any activation.
        installKey = ActivationUtil.getInstallKey(sn, activationStr);
        // Each progress line is a formatted timestamp, the localized message and "......"; the
        // caller drains the queue to show progress.
        actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_CONNECT_SERVER_SUCCESS.getDesc()) + "......");
        actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_CHECKINFO.getDesc()) + "......");
        ActivationResult activationResult = ActivationUtil.onlineActivation(eifInfo, sn, version, installKey, null);
        handleActivationResult(sn, actQueue, activationResult, false);
    }

    @Override
    public void offLineActivate(String sn, MultipartFile file, LinkedBlockingQueue<String> actQueue) throws Exception {
        if (!ActivationUtil.isValidSN(eifInfo, sn)) {
            throw new Exception("serial number invalid");
        }
        actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_UPFILE.getDesc()) + "......");
        installKey = ActivationUtil.getInstallKey(sn, activationStr);
        actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_PRODUCT_INSTALL_KEY.getDesc()) + "......");
        // The uploaded bytes are decoded with the platform default charset.
        String binContent = new String(file.getBytes());
        actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_READ_FILE.getDesc()) + "......");
        actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_PARSE_FILE.getDesc()) + "......");
        log.debug("encodeMsg：" + binContent);
        log.debug("installKey generated");

        // Offline activation depends only on the file content and serial number, not on eifInfo or
        // version.
        ActivationResult activationResult = ActivationUtil.offlineActivation(binContent, sn);

        handleActivationResult(sn, actQueue, activationResult, true);

    }

    /**
     * Shared tail of both activation paths: a successful util result replaces activationStr before
     * checkActivationInfo runs, so it holds the new value even if validation rejects it, while the
     * files are written only when validation also succeeds.
     */
    private void handleActivationResult(String sn, LinkedBlockingQueue<String> actQueue, ActivationResult activationResult, boolean isOffline) throws DocumentException, IOException {
        ActivationEnum act = null;
        if (activationResult.getResult() == ActivationEnum.AUTHORITY_SUCCESS) {
            activationStr = activationResult.getMsgEncode();
            String actMessage = activationResult.getMsgDecode();
            log.debug("activation info：" + actMessage);
            act = checkActivationInfo(actMessage);
        } else {
            act = activationResult.getResult();
        }
        if (act == ActivationEnum.AUTHORITY_SUCCESS) {
            // Persisting key and serial lets the startup check restore activation after a restart.
            NioUtil.write(activationStr.getBytes("utf-8"), KEY_FILE_REL_PATH);
            NioUtil.write(sn.getBytes("utf-8"), SN_FILE_REL_PATH);

            actQueue.add(DateUtil.format(new Date()) + " " + this.getMessage(ActivationMessageEnum.CSF_AUTH_MSG_ACTIVE_SUCCESS.getDesc()));
            // After a successful offline activation the QR image made for it is deleted.
            if (isOffline) {
                File qrCodeFile = new File(QR_CODE_FILE_PATH);
                if (qrCodeFile.exists()) {
                    qrCodeFile.delete();
                }
            }

        } else {
            // Codes up to 200950 are shown as their offset from 200000, e.g. "200123" becomes
            // "(123)"; larger codes become 0, as do codes at or below 200000, and get no suffix. A
            // non-numeric code throws NumberFormatException.
            int code = Integer.parseInt(act.getCode());
            if (code <= 200950) {
                code = code - 200000;
            } else {
                code = 0;
            }
            // Generic failure text, then the text for the specific code, then the optional numeric
            // suffix.
            actQueue.add(DateUtil.format(new Date()) + " " + this.simpleExceptionMessageSupport.getMessage(CommonErrorCode.CSF_AUTH_MSG_ACTIVE_ERROR.code())+this.simpleExceptionMessageSupport.getMessage(act.getCode()) +(code<=0?"":("("+code+")")));
        }
    }
    @Override
    public String generateQrCodeFile(String sn) {
        installKey = ActivationUtil.getInstallKey(sn, activationStr);
        // Creates the authData folder if needed so the util can write the PNG there.
        File dir = new File(FilenameUtils.getFullPathNoEndSeparator(QR_CODE_FILE_PATH));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Writes the QR image to QR_CODE_FILE_PATH and returns the offline activation URL it
        // encodes.
        String offlineUrl = ActivationUtil.generateQrCodeFile(QR_CODE_FILE_PATH, eifInfo, sn, version, installKey, null);

        return offlineUrl;
    }

    @Override
    public void getQrCodeFileContent(HttpServletResponse response) {
        try {
            // Streams the saved QR image to the response; a missing file is only printed, leaving
            // the response body empty.
            FileInputStream fin = new FileInputStream(new File(QR_CODE_FILE_PATH));

            //获取response的OutputStream
            IOUtils.copy(fin, response.getOutputStream());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getInstallKey(String sn) {
        // Unlike the activation methods, this leaves the static installKey unchanged.
        return ActivationUtil.getInstallKey(sn, activationStr);
    }
}
