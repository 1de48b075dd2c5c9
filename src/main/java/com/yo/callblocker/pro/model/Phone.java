/*
 * Mutable bean for one country entry. The name and dial code start null until set, and favorite is
 * a primitive, so it starts false on a new instance.
 */
package com.yo.callblocker.pro.model;

/**
 * A country: display name, dial code and whether it is selected (favorite).
 */
public class Phone {

    private String displayName;
    private String dialCode;
    private boolean favorite;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
