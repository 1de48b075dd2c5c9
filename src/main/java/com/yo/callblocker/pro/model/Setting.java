package com.yo.callblocker.pro.model;

/**
 * A battery level option: key is the label shown, enabled marks the selected one.
 */
public class Setting {

    private String key;
    private boolean enabled;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
