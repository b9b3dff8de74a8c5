package com.brabenor.csf.common.service;

import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Activation progress lines are added to the queue the caller passes in. The caller reads them
 * from there. An invalid serial number throws an exception.
 */
public interface ActivationInfoService {

    /**
     * 在线激活
     * @param actQueue
     * @throws Exception
     */
    void onLineActivate(String sn, LinkedBlockingQueue<String> actQueue) throws Exception;

    /**
     * 离线激活
     *
     * @param file
     * @param actQueue
     * @throws Exception
     */
    void offLineActivate(String sn, MultipartFile file, LinkedBlockingQueue<String> actQueue) throws Exception;

    /**
     * 生成二维码图片
     *
     * @return
     */
    String generateQrCodeFile(String sn);

    /**
     * 获取二维码图片文件内容
     */
    void getQrCodeFileContent(HttpServletResponse response);

    /**
     * 获取产品安装密钥
     *
     * @return 产品安装密钥
     */
    String getInstallKey(String sn);

}
