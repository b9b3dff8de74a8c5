package com.brabenor.csf.core.websocket;

/**
 * 内置websocket实现
 *
 */
public abstract class AbstractInlayWebSocket {
}
