package com.yo.callblocker.pro.model;

/**
 * A notification tone; the session id is the tone name.
 */
public class Session {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
