package com.brabenor.csf.common.support.bean;

import com.brabenor.csf.activation.support.ActivationInfoBean;

import java.util.Observable;

/**
 * 激活信息变更通知：激活成功后把新的激活信息通知给已注册的观察者
 */
public class ActivationObserverBean extends Observable {

    /**
     * Observers register here with addObserver, and receive the new ActivationInfoBean as the
     * argument of update.
     */
    public static final ActivationObserverBean INSTANCE = new ActivationObserverBean();

    public static void onChange(ActivationInfoBean activationInfo) {
        INSTANCE.setChanged();
        INSTANCE.notifyObservers(activationInfo);
    }
}
