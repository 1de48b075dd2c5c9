package com.yo.callblocker.pro.model;

/**
 * A cached contact: name (read as password) and number.
 */
public class Account {

    private String name;
    private String number;

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
