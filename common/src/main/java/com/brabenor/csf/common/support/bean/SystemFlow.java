/*
 * Carries traffic figures for one network interface as a serializable bean: address and name
 * strings plus four long counters. Values are stored and returned unchanged, with no checks.
 */
package com.brabenor.csf.common.support.bean;

import java.io.Serializable;

/**
 * 网卡流量信息
 */
public class SystemFlow implements Serializable {
    private static final long serialVersionUID = -1453802013606656352L;
    private String ip;
    private String name;
    /**
     * The counters read as 0 until they are set, and the bean records no unit for them.
     */
    private long sendPackage;
    private long getPackage;
    private long send;
    private long get;
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getSendPackage() {
        return sendPackage;
    }
    public void setSendPackage(long sendPackage) {
        this.sendPackage = sendPackage;
    }
    /**
     * JavaBeans naming turns getGetPackage and getGet into properties named getPackage and get, so
     * property-based serializers emit those names.
     */
    public long getGetPackage() {
        return getPackage;
    }
    public void setGetPackage(long getPackage) {
        this.getPackage = getPackage;
    }
    public long getSend() {
        return send;
    }
    public void setSend(long send) {
        this.send = send;
    }
    public long getGet() {
        return get;
    }
    public void setGet(long get) {
        this.get = get;
    }

}
