/*
 * Serializable result of a backup read. enabled reports whether the read succeeded and filter
 * carries the failure message. rules and config stay null unless their setters are called. The
 * whole object can be serialized because BlockRule and ConfigData are Serializable and rules is an
 * ArrayList.
 */
package com.yo.callblocker.pro.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a backup file read gives: whether it was read (enabled), the failure message (filter), the
 * block rules and the settings.
 */
public class BlockData implements Serializable {

    private boolean enabled;
    private String filter;
    private ArrayList<BlockRule> rules;
    private ConfigData config;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ArrayList<BlockRule> getRules() {
        return rules;
    }

    public void setRules(ArrayList<BlockRule> rules) {
        this.rules = rules;
    }

    public ConfigData getConfig() {
        return config;
    }

    public void setConfig(ConfigData config) {
        this.config = config;
    }
}
