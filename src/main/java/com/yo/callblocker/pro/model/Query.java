/*
 * Mutable row for a phone-log entry, where every field is reachable under two names: a generic
 * getter or setter, and a domain reader such as getNumber, getName, getDate, getMessage,
 * isAlreadyAdded or isChecked. Because each pair shares one field, writing through either name
 * changes what both return. For example, setKeyword("5551001") makes getNumber() return "5551001".
 */
package com.yo.callblocker.pro.model;

/**
 * A phone-log row offered for blocking. keyword ≡ number, sortField ≡ name, filterValue ≡ date,
 * nullText ≡ message ("is null" = none), active ≡ alreadyAdded, descending ≡ checked.
 */
public class Query {

    private String keyword;
    private String sortField;
    private String filterValue;
    private String nullText;
    /**
     * Starts false; both isActive and isAlreadyAdded read it.
     */
    private boolean active;
    /**
     * Starts false; setChecked(true) also makes isDescending() return true, because both names
     * write this one field.
     */
    private boolean descending;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getNumber() {
        return keyword;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getName() {
        return sortField;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public String getDate() {
        return filterValue;
    }

    public String getNullText() {
        return nullText;
    }

    public void setNullText(String nullText) {
        this.nullText = nullText;
    }

    public String getMessage() {
        return nullText;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAlreadyAdded() {
        return active;
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public boolean isChecked() {
        return descending;
    }

    public void setChecked(boolean checked) {
        this.descending = checked;
    }
}
