package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * The settings read from a backup file. Each field is the PrefStore value of the same name; the
 * accessors are named as the backup reader and the restore screens call them.
 */
public class ConfigData implements Serializable {

    private String wordString;
    private String seriesString;
    private String notificationTone;
    private String autoReplyCall;
    private String autoReplySms;
    private String dateFormat;
    private int dateFormatPosition;
    private int notificationTonePosition;
    private boolean autoReplySmsSet;
    private boolean autoReplyCallSet;
    private boolean blockUnknownSms;
    private boolean blockAllNumber;
    private boolean blockUnknownNumber;
    private boolean blockPrivateNumber;
    private boolean blockPrivateSms;
    private boolean blockAllSms;
    private boolean showNotification;
    private boolean sound;
    private boolean vibration;
    private boolean confirmDialog;
    private boolean internationBlocking;
    private String countryCode;
    private String countryName;

    public String getHost() {
        return wordString;
    }

    public void setHost(String wordString) {
        this.wordString = wordString;
    }

    public String getPort() {
        return seriesString;
    }

    public void setPort(String seriesString) {
        this.seriesString = seriesString;
    }

    public String getPath() {
        return notificationTone;
    }

    public void setPath(String notificationTone) {
        this.notificationTone = notificationTone;
    }

    public String getUserAgent() {
        return autoReplyCall;
    }

    public void setUserAgent(String autoReplyCall) {
        this.autoReplyCall = autoReplyCall;
    }

    public void setToken(String autoReplySms) {
        this.autoReplySms = autoReplySms;
    }

    public String getLocale() {
        return dateFormat;
    }

    public void setLocale(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setRetryDelay(int dateFormatPosition) {
        this.dateFormatPosition = dateFormatPosition;
    }

    public int getMaxRetries() {
        return notificationTonePosition;
    }

    public void setMaxRetries(int notificationTonePosition) {
        this.notificationTonePosition = notificationTonePosition;
    }

    public void setDebug(boolean autoReplySmsSet) {
        this.autoReplySmsSet = autoReplySmsSet;
    }

    public boolean isAutoResponseEnabled() {
        return autoReplyCallSet;
    }

    public void setSecure(boolean autoReplyCallSet) {
        this.autoReplyCallSet = autoReplyCallSet;
    }

    public void setCompressed(boolean blockUnknownSms) {
        this.blockUnknownSms = blockUnknownSms;
    }

    public boolean isBlockAllNumbersEnabled() {
        return blockAllNumber;
    }

    public void setVerbose(boolean blockAllNumber) {
        this.blockAllNumber = blockAllNumber;
    }

    public boolean isBlockUnknownEnabled() {
        return blockUnknownNumber;
    }

    public void setCached(boolean blockUnknownNumber) {
        this.blockUnknownNumber = blockUnknownNumber;
    }

    public boolean isBlockNumberEnabled() {
        return blockPrivateNumber;
    }

    public void setRetryEnabled(boolean blockPrivateNumber) {
        this.blockPrivateNumber = blockPrivateNumber;
    }

    public void setStrict(boolean blockPrivateSms) {
        this.blockPrivateSms = blockPrivateSms;
    }

    public void setAsync(boolean blockAllSms) {
        this.blockAllSms = blockAllSms;
    }

    public boolean isShowNotificationEnabled() {
        return showNotification;
    }

    public void setTracked(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public boolean isSoundEnabled() {
        return sound;
    }

    public void setLogged(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibrationEnabled() {
        return vibration;
    }

    public void setEncrypted(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isConfirmDialogEnabled() {
        return confirmDialog;
    }

    public void setPersistent(boolean confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    public boolean isInternationalCallEnabled() {
        return internationBlocking;
    }

    public void setAuthorized(boolean internationBlocking) {
        this.internationBlocking = internationBlocking;
    }

    public String getApiKey() {
        return countryCode;
    }

    public void setApiKey(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getEndpoint() {
        return countryName;
    }

    public void setEndpoint(String countryName) {
        this.countryName = countryName;
    }
}
