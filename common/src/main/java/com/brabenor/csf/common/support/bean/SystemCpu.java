/*
 * Holds one CPU snapshot as a serializable bean: a frequency count, company and type strings, a
 * cache figure, and six usage rates kept as text. Each getter returns exactly what its setter
 * stored. Nothing is parsed, validated or derived, so the format of the rate strings is up to
 * whoever fills the bean.
 */
package com.brabenor.csf.common.support.bean;

import java.io.Serializable;

/**
 * CPU信息
 */
public class SystemCpu implements Serializable {
    /**
     * The id is fixed so serialized instances stay readable after a recompile; change it only when
     * the field layout changes incompatibly.
     */
    private static final long serialVersionUID = -5111657235195838549L;
    private int countMHz;
    private String company;
    private String type;
    private long cacheNumber;
    /**
     * 用户使用率
     */
    private String uerUsed;
    /**
     * 系统使用率
     */
    private String systemUsed;
    /**
     * 当前等待率
     */
    private String wait;
    /**
     * 错误率
     */
    private String error;
    /**
     * 空闲率
     */
    private String free;
    /**
     * 总使用率
     */
    private String countUsed;
    /**
     * Unset numeric fields read as 0 and unset string fields as null, because no constructor or
     * initializer assigns them.
     */
    public int getCountMHz() {
        return countMHz;
    }
    public void setCountMHz(int countMHz) {
        this.countMHz = countMHz;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public long getCacheNumber() {
        return cacheNumber;
    }
    public void setCacheNumber(long cacheNumber) {
        this.cacheNumber = cacheNumber;
    }
    /**
     * Under JavaBeans naming this accessor pair exposes a property named uerUsed, spelled exactly
     * as the field is.
     */
    public String getUerUsed() {
        return uerUsed;
    }
    public void setUerUsed(String uerUsed) {
        this.uerUsed = uerUsed;
    }
    public String getSystemUsed() {
        return systemUsed;
    }
    public void setSystemUsed(String systemUsed) {
        this.systemUsed = systemUsed;
    }
    public String getWait() {
        return wait;
    }
    public void setWait(String wait) {
        this.wait = wait;
    }
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
    public String getFree() {
        return free;
    }
    public void setFree(String free) {
        this.free = free;
    }
    public String getCountUsed() {
        return countUsed;
    }
    public void setCountUsed(String countUsed) {
        this.countUsed = countUsed;
    }

}
