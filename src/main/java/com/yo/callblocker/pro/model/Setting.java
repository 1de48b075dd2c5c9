/*
 * Option row with a label string and a selected flag. The flag starts false, and the label is null
 * until setLabel runs.
 */
package com.yo.callblocker.pro.model;

/**
 * A battery level option: the label shown, and whether it is the selected one.
 */
public class Setting {

    private String label;
    private boolean selected;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
