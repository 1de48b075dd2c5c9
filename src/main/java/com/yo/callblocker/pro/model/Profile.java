package com.yo.callblocker.pro.model;

import java.util.ArrayList;

/**
 * A backup file found on storage: name (file name), title (full path), city (parent folder path),
 * address (parent folder name), tags (all backup paths found).
 */
public class Profile {

    private String name;
    private String title;
    private String city;
    private String address;
    private ArrayList<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
