/*
 * Two strings for a list entry. getName is a second reader of description, so setDescription
 * decides what both getName and getDescription return, while title is independent.
 */
package com.yo.callblocker.pro.model;

/**
 * A series or word entry: description ≡ name (the text), title (its unread count text).
 */
public class Item {

    private String description;
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
