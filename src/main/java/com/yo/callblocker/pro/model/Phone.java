package com.yo.callblocker.pro.model;

/**
 * A country: display name, dial code (phoneNumber) and whether it is selected (favorite).
 */
public class Phone {

    private String displayName;
    private String phoneNumber;
    private boolean favorite;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
