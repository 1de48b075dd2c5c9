/*
 * Carries one release-notes entry as separately set string fields, plus a list of change lines and
 * a sort position. All fields start null, or 0 for sortOrder, until their setters run.
 */
package com.yo.callblocker.pro.model;

import java.util.ArrayList;

/**
 * One release-notes version: name, description, date text (icon), a non-null color when it has
 * children, the change lines (members) and its sort order.
 */
public class Group {

    private String groupName;
    private String description;
    private String icon;
    private String color;
    /**
     * setMembers stores the caller's list reference without copying it, so later changes to that
     * list show through getMembers, and the getter hands out the same list.
     */
    private ArrayList<String> members;
    private int sortOrder;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
