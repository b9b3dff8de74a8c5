/*
 * Tracks live HTTP sessions in a static concurrent map that is filled when a session is created
 * and emptied when it is destroyed. Both events are still forwarded to the Spring Security
 * publisher. invalidSession can then find a session by its current ID and end it from any caller.
 */
package com.brabenor.csf.core.security.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.security.web.session.HttpSessionEventPublisher;

/**
 * 会话监听: 保存存活的会话, 以便按会话ID使其失效(强制下线、踢掉重复登录);
 * 并把会话创建、销毁发布为Spring事件, 使SessionRegistry移除已销毁的会话。
 */
public class CsfSessionListener extends HttpSessionEventPublisher {

    /**
     * 存活的会话(以会话对象为键, 登录时会话ID会改变, 查找时按当前ID比较)
     */
    private static final Map<HttpSession, Boolean> SESSIONS = new ConcurrentHashMap<>();

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        SESSIONS.put(event.getSession(), Boolean.TRUE);
        // The super call publishes the creation event; removing it would hide the session from
        // Spring Security's event listeners.
        super.sessionCreated(event);
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        SESSIONS.remove(event.getSession());
        super.sessionDestroyed(event);
    }

    /**
     * 使指定ID的会话失效
     *
     * @param sessionId 会话ID
     */
    public static void invalidSession(String sessionId) {
        // Linear scan that compares each session's current ID, because the keys are session
        // objects whose ID can change after creation.
        for (HttpSession session : SESSIONS.keySet()) {
            if (session.getId().equals(sessionId)) {
                // Removed before invalidating, so the map drops the entry even if invalidate
                // throws because the session has already ended.
                SESSIONS.remove(session);
                try {
                    session.invalidate();
                } catch (IllegalStateException e) {
                    // 已失效
                }
                // Stops at the first match; an unknown ID leaves everything unchanged.
                return;
            }
        }
    }
}
