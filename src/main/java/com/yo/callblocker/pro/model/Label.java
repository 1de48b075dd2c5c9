/*
 * Holds one string: setText writes it and getTitle reads it back.
 */
package com.yo.callblocker.pro.model;

/**
 * A skin (background) entry; its text is read back as the title.
 */
public class Label {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return text;
    }
}
