/*
 * Plain holder for a contact's name and number strings; both stay null until their setters are
 * called.
 */
package com.yo.callblocker.pro.model;

/**
 * A cached contact: name and number.
 */
public class Account {

    private String name;
    private String number;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
