package com.yo.callblocker.pro.model;

/**
 * A date format option: email is the label shown, nickname the pattern, verified marks the
 * selected one.
 */
public class Recipient {

    private String email;
    private String nickname;
    private boolean verified;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
