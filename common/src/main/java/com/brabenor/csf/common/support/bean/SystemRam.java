/*
 * Holds memory figures as a serializable bean: three totals (count, used, free) and three change
 * fields. All six are longs that are stored and returned unchanged.
 */
package com.brabenor.csf.common.support.bean;

import java.io.Serializable;

/**
 * 内存信息
 */
public class SystemRam implements Serializable {
    /**
     * The version id is fixed so serialized forms stay compatible across rebuilds.
     */
    private static final long serialVersionUID = -8599289864576174949L;
    /**
     * Nothing ties the fields together. The setters never check that used plus free equals count
     * and never compute the change fields, so callers must set each one.
     */
    private long count;
    private long used;
    private long free;
    private long changeCount;
    private long changeUsed;
    private long changeFree;
    public long getCount() {
        return count;
    }
    public void setCount(long count) {
        this.count = count;
    }
    public long getUsed() {
        return used;
    }
    public void setUsed(long used) {
        this.used = used;
    }
    public long getFree() {
        return free;
    }
    public void setFree(long free) {
        this.free = free;
    }
    public long getChangeCount() {
        return changeCount;
    }
    public void setChangeCount(long changeCount) {
        this.changeCount = changeCount;
    }
    public long getChangeUsed() {
        return changeUsed;
    }
    public void setChangeUsed(long changeUsed) {
        this.changeUsed = changeUsed;
    }
    public long getChangeFree() {
        return changeFree;
    }
    public void setChangeFree(long changeFree) {
        this.changeFree = changeFree;
    }

}
