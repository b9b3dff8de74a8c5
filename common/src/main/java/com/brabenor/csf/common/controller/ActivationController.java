/*
 * Serves the licence-activation pages and endpoints. A POST to /activate runs an online or offline
 * activation through ActivationInfoService, which reports progress by adding text messages to the
 * static queue actQueue. GET /getActInfo then hands those messages to the client one per call, up
 * to the "end" marker. /activateSys builds a status summary from ActivationInfoServiceImpl's
 * activation info. Because actQueue and initFlag are static, all requests share one progress
 * stream and one HTTPS setup.
 */
package com.brabenor.csf.common.controller;

import com.brabenor.csf.activation.support.ActivationInfoBean;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.common.constant.ActivationMessageEnum;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.exception.SimpleExceptionMessageSupport;
import com.brabenor.csf.common.service.ActivationInfoService;
import com.brabenor.csf.common.service.impl.ActivationInfoServiceImpl;
import com.brabenor.csf.common.util.ConnectHttpsUtil;
import com.brabenor.csf.common.util.DateUtil;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.security.SecurityUser;
import com.brabenor.csf.data.entity.BsCommonLog;
import com.brabenor.csf.data.repo.BsCommonLogRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/activation")
public class ActivationController extends CsfBaseController {

    public static Log log = LogFactory.getLog(ActivationController.class);

    /**
     * Set after the first activate call tries the HTTPS setup, whether or not that setup threw, so
     * later calls skip it while the flag stays true.
     */
    public static boolean initFlag = false;

    public static final String MSG_ELLIPSIS = "......";

    public static final String ACTIVATE_TYPE_ONLINE = "onLine"; // 在线激活

    public static final String ACTIVATE_TYPE_OFFLINE = "offLine"; // 离线激活

    /**
     * Holds the progress messages, each a timestamp, a space and text, with the literal "end" as
     * the last one; capacity is 100, and add throws IllegalStateException once it is full.
     */
    private static LinkedBlockingQueue<String> actQueue = new LinkedBlockingQueue<String>(100);
    @Autowired
    CsfCommonProperties csfCommonProperties;
    @Autowired
    private BsCommonLogRepository bsCommonLogRepository;

    @Autowired
    ActivationInfoService activationInfoService;
    @Autowired
    private SimpleExceptionMessageSupport simpleExceptionMessageSupport;

    @RequestMapping("/authorize")
    public String getAuthorizePage(HttpServletRequest request, HttpServletResponse response) {
        return "core/authorize";
    }

    /**
     * Saves an audit record under menu code "activation" and log type "system"; the id is a random
     * UUID with its dashes removed, giving 32 hex characters.
     */
    private void insertCommonLog(HttpServletRequest request, String url, String operateModule) {
        BsCommonLog log = new BsCommonLog();
        log.setId(UUID.randomUUID().toString().replaceAll("-", ""));

        SecurityUser user = null;
        // A failure to read the current user counts as no user, so the record is written as
        // "System" instead of failing.
        try {
            user = UserContext.getCurrentUser();
        } catch (Exception e) {
            user = null;
        }

        if (user == null) {
            log.setUserCode("System");
        } else {
            log.setUserCode(user.getUsername());
        }
        log.setLogTime(new Date());
        log.setAccessUrl(url);
        log.setLogType("system");
        log.setMenuCode("activation");
        log.setOperateModule(operateModule);
        log.setNote("");
        log.setClientIp(request.getRemoteHost());
        bsCommonLogRepository.save(log);
    }

    @RequestMapping(value = "/activate", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> activate(HttpServletRequest request,
                                        @RequestParam(value = "fileToUpload", required = false) MultipartFile file,
                                        @RequestParam(value = "sn") String sn,
                                        @RequestParam(value = "activateWay") String activateWay) {

        // Drops messages left from a previous run, so getActInfo only sees this activation's
        // progress.
        actQueue.clear();

        // A failed HTTPS setup is logged and queued as a message, but activation still goes ahead.
        if (!initFlag) {
            try {
                ConnectHttpsUtil.initHttpsUrlConnection();
            } catch (Exception e) {
                log.error("activation server activate ssl error!", e);
                actQueue.add(DateUtil.format(new Date()) + " "
                        + simpleExceptionMessageSupport.getMessage(CommonErrorCode.CSF_AUTH_MSG_ACTIVE_SSL_ERROR.code()));
            }
            initFlag = true;
        }

        actQueue.add(DateUtil.format(new Date()) + " " + getMessage(ActivationMessageEnum.CSF_AUTH_MSG_INIT.getDesc())
                + MSG_ELLIPSIS);
        /**
         * 在线激活，离线激活
         */
        try {
            // An activateWay that is neither "onLine" nor "offLine" runs nothing, so the client
            // sees only the start message and "end".
            if (ACTIVATE_TYPE_ONLINE.equals(activateWay)) {
                activationInfoService.onLineActivate(sn, actQueue);
            } else if (ACTIVATE_TYPE_OFFLINE.equals(activateWay)) {
                activationInfoService.offLineActivate(sn, file, actQueue);
            }

        } catch (Exception e) {
            // An exception from the service becomes one queued error message pointing to the
            // activation log; it never reaches the HTTP response.
            e.printStackTrace();
            actQueue.add(DateUtil.format(new Date())
                    + " "
                    + simpleExceptionMessageSupport.getMessage(CommonErrorCode.CSF_AUTH_MSG_ACTIVE_ERROR.code())
                    + getMessage(ActivationMessageEnum.CSF_AUTH_MSG_CHECK_ACTIVE_LOG.getDesc()) + MSG_ELLIPSIS);
        } finally {
            // "end" is queued last even after an exception, so a polling client learns that the
            // run is over.
            actQueue.add("end");
        }

        // The reply is "success" whenever the method returns; the real outcome is only in the
        // queued messages.
        Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
        responseMap.put("code", "success");
        insertCommonLog(request, "/activation/activate", "i18n{log.operate.activate}");
        return responseMap;

    }

    /**
     * Returns one message per call from the head of actQueue; take blocks until a message is
     * available. code is "success" only when the message contains the Chinese success text or
     * "success", and taking "end" empties the queue.
     */
    @RequestMapping(value = "/getActInfo", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getActInfo() {
        Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
        if (log.isDebugEnabled()) {
            log.debug("get avtive progress-----");
            log.debug(actQueue.toString());
        }
        String info = "";
        try {
            info = actQueue.take();
            if (info == null) {
                info = "end";
            }
            if (info != null && (info.contains("激活成功") || info.contains("success"))) {
                responseMap.put("code", "success");
            }
        } catch (Exception e) {
            // An interrupted or failed take is reported to the client as "end", which also clears
            // the queue.
            e.printStackTrace();
            info = "end";
        } finally {
            if ("end".equals(info)) {
                actQueue.clear();
            }
        }
        responseMap.put("info", info);
        return responseMap;
    }

    /**
     * authCode is NOT_INIT when no activation info exists; otherwise it is EXPIRED_DATE or AUTHED,
     * depending on whether the expiry date has already passed.
     */
    @RequestMapping(value = "/activateSys", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> activateSys() {
        Map<String, Object> doc = new LinkedHashMap<String, Object>();
        doc.put("appName", getMessage("com.sysName"));
        doc.put("appVersion", getMessage("system.version"));
        Date currentTime = new Date();
        doc.put("currentTime", DateUtil.format(currentTime));
        ActivationInfoBean aib = ActivationInfoServiceImpl.getActivateInfo();
        if (aib == null) {
            doc.put("authCode", ActivationInfoBean.NOT_INIT);
            return doc;
        }
        Date startTime = null;
        Date expiredTime = null;
        startTime = aib.getStartDate();
        expiredTime = aib.getExpiredDate();
        if (aib.getExpiredDate().before(new Date())) {
            doc.put("authCode", ActivationInfoBean.EXPIRED_DATE);
        } else {
            doc.put("authCode", ActivationInfoBean.AUTHED);
        }
        // expiredType 1 shows a fixed localized text instead of a countdown and leaves out
        // startTime and expiredTime.
        if (1 == aib.getExpiredType()) {
            doc.put("usedTime", getMessage(ActivationMessageEnum.CSF_AUTH_MSG_USABLE_TIME_LIMIT.getDesc()));
        } else {
            // Splits the remaining milliseconds by repeated division and remainder: 90061000 gives
            // 1 day, the 3661000 left gives 1 hour, 61000 gives 1 minute and 1000 gives 1 second;
            // after expiry each part is zero or negative.
            long dayMil = expiredTime.getTime() - currentTime.getTime();
            String usedTime = (dayMil / (24 * 60 * 60 * 1000)) + " " + getMessage(ActivationMessageEnum.CSF_AUTH_MSG_DAY.getDesc());
            long hourMil = dayMil % (24 * 60 * 60 * 1000);
            usedTime += (hourMil / (60 * 60 * 1000)) + " " + getMessage(ActivationMessageEnum.CSF_AUTH_MSG_HOUR.getDesc());
            long minuteMil = hourMil % (60 * 60 * 1000);
            usedTime += (minuteMil / (60 * 1000)) + "  " + getMessage(ActivationMessageEnum.CSF_AUTH_MSG_MIUNTE.getDesc());
            long secMil = minuteMil % (60 * 1000);
            usedTime += (secMil / 1000) + "  " + getMessage(ActivationMessageEnum.CSF_AUTH_MSG_SECOND.getDesc());
            doc.put("usedTime", usedTime);
            doc.put("startTime", DateUtil.toymdString(startTime));
            doc.put("expiredTime", DateUtil.toymdString(expiredTime));
        }
        doc.put("edition", getMessage(ActivationMessageEnum.CSF_AUTH_MSG_ONSTAR.getDesc()));
        doc.put("hv", getMessage(ActivationMessageEnum.CSF_AUTH_MSG_RELEASE.getDesc()));
        doc.put("sn", aib.getSn());
        return doc;
    }

    @RequestMapping(value = "/getOfflineActivation/{sn}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getOfflineActivation(@PathVariable("sn") String sn) {
        Map<String, Object> result = new HashMap<>();
        // qrCodeUrl is the fixed path of getQrCode below, where the service writes the QR code
        // content straight to the response.
        result.put("offLineUrl", activationInfoService.generateQrCodeFile(sn));
        result.put("qrCodeUrl", "/activation/getQrCode");
        result.put("installKey", activationInfoService.getInstallKey(sn));
        return result;
    }

    @RequestMapping(value = "/getQrCode", method = RequestMethod.GET)
    @ResponseBody
    public void getQrCode(HttpServletResponse response) {
        activationInfoService.getQrCodeFileContent(response);
    }

    public static void updateJarFile(String updateCommand) throws IOException {
        try {
            Process pro = Runtime.getRuntime().exec(updateCommand);
            InputStream in = pro.getInputStream();
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String temp = "";
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
