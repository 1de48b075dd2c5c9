/*
 * Mutable option row for a date format: a label, a pattern and a selected flag that starts false.
 * Nothing here ties the label to the pattern, so the caller must set a matching pair.
 */
package com.yo.callblocker.pro.model;

/**
 * A date format option: the label shown, its pattern, and whether it is the selected one.
 */
public class Recipient {

    private String label;
    private String pattern;
    private boolean selected;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
