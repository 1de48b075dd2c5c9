/*
 * Wraps a single tone name string, null until setToneName runs.
 */
package com.yo.callblocker.pro.model;

/**
 * A notification tone, by name.
 */
public class Session {

    private String toneName;

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }
}
