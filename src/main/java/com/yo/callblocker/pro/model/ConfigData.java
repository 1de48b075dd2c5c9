/*
 * Serializable set of settings, with one field per accessor and no checks or conversions. Booleans
 * start false, ints 0 and strings null until set. Several accessor names differ from their fields:
 * blockAllNumber sits behind isBlockAllNumbersEnabled, internationBlocking behind
 * isInternationalBlockingEnabled, and autoReplyCallSet and autoReplySmsSet behind the
 * AutoReply...Enabled accessors.
 */
package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * The settings read from a backup file. Each field is the PrefStore value of the same name, and
 * the accessors are named after the setting they carry.
 */
public class ConfigData implements Serializable {

    /**
     * Word and series settings text, stored exactly as given, with null meaning not set.
     */
    private String wordString;
    private String seriesString;
    private String notificationTone;
    private String autoReplyCall;
    private String autoReplySms;
    private String dateFormat;
    /**
     * Index of the chosen date format, kept next to the dateFormat text; nothing here keeps the
     * two in step.
     */
    private int dateFormatPosition;
    /**
     * Index kept next to notificationTone in the same way; it is 0 until set.
     */
    private int notificationTonePosition;
    /**
     * Written by setAutoReplySmsEnabled.
     */
    private boolean autoReplySmsSet;
    /**
     * Read by isAutoReplyCallEnabled and written by setAutoReplyCallEnabled.
     */
    private boolean autoReplyCallSet;
    /**
     * Written by setBlockUnknownSmsEnabled; separate from blockUnknownNumber, which covers calls.
     */
    private boolean blockUnknownSms;
    /**
     * Backs isBlockAllNumbersEnabled and setBlockAllNumbersEnabled.
     */
    private boolean blockAllNumber;
    /**
     * Backs isBlockUnknownEnabled and setBlockUnknownEnabled.
     */
    private boolean blockUnknownNumber;
    /**
     * Backs isBlockBlacklistEnabled and setBlockBlacklistEnabled.
     */
    private boolean blockBlacklist;
    /**
     * Written by setBlockPrivateSmsEnabled.
     */
    private boolean blockPrivateSms;
    /**
     * Written by setBlockAllSmsEnabled.
     */
    private boolean blockAllSms;
    private boolean showNotification;
    /**
     * A boolean here, unlike the sound text held by BlockRule.
     */
    private boolean sound;
    private boolean vibration;
    private boolean confirmDialog;
    /**
     * Backs isInternationalBlockingEnabled and setInternationalBlockingEnabled.
     */
    private boolean internationBlocking;
    /**
     * The country code and name are separate strings; setting one leaves the other unchanged.
     */
    private String countryCode;
    private String countryName;

    public String getWordString() {
        return wordString;
    }

    public void setWordString(String wordString) {
        this.wordString = wordString;
    }

    public String getSeriesString() {
        return seriesString;
    }

    public void setSeriesString(String seriesString) {
        this.seriesString = seriesString;
    }

    public String getNotificationTone() {
        return notificationTone;
    }

    public void setNotificationTone(String notificationTone) {
        this.notificationTone = notificationTone;
    }

    public String getAutoReplyCall() {
        return autoReplyCall;
    }

    public void setAutoReplyCall(String autoReplyCall) {
        this.autoReplyCall = autoReplyCall;
    }

    public void setAutoReplySms(String autoReplySms) {
        this.autoReplySms = autoReplySms;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setDateFormatPosition(int dateFormatPosition) {
        this.dateFormatPosition = dateFormatPosition;
    }

    public int getNotificationTonePosition() {
        return notificationTonePosition;
    }

    public void setNotificationTonePosition(int notificationTonePosition) {
        this.notificationTonePosition = notificationTonePosition;
    }

    public void setAutoReplySmsEnabled(boolean autoReplySmsSet) {
        this.autoReplySmsSet = autoReplySmsSet;
    }

    /**
     * Returns autoReplyCallSet, the flag, not the autoReplyCall text.
     */
    public boolean isAutoReplyCallEnabled() {
        return autoReplyCallSet;
    }

    public void setAutoReplyCallEnabled(boolean autoReplyCallSet) {
        this.autoReplyCallSet = autoReplyCallSet;
    }

    public void setBlockUnknownSmsEnabled(boolean blockUnknownSms) {
        this.blockUnknownSms = blockUnknownSms;
    }

    public boolean isBlockAllNumbersEnabled() {
        return blockAllNumber;
    }

    public void setBlockAllNumbersEnabled(boolean blockAllNumber) {
        this.blockAllNumber = blockAllNumber;
    }

    public boolean isBlockUnknownEnabled() {
        return blockUnknownNumber;
    }

    public void setBlockUnknownEnabled(boolean blockUnknownNumber) {
        this.blockUnknownNumber = blockUnknownNumber;
    }

    public boolean isBlockBlacklistEnabled() {
        return blockBlacklist;
    }

    public void setBlockBlacklistEnabled(boolean blockBlacklist) {
        this.blockBlacklist = blockBlacklist;
    }

    public void setBlockPrivateSmsEnabled(boolean blockPrivateSms) {
        this.blockPrivateSms = blockPrivateSms;
    }

    public void setBlockAllSmsEnabled(boolean blockAllSms) {
        this.blockAllSms = blockAllSms;
    }

    public boolean isShowNotificationEnabled() {
        return showNotification;
    }

    public void setShowNotificationEnabled(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public boolean isSoundEnabled() {
        return sound;
    }

    public void setSoundEnabled(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibrationEnabled() {
        return vibration;
    }

    public void setVibrationEnabled(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isConfirmDialogEnabled() {
        return confirmDialog;
    }

    public void setConfirmDialogEnabled(boolean confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    /**
     * Reads the field spelled internationBlocking.
     */
    public boolean isInternationalBlockingEnabled() {
        return internationBlocking;
    }

    public void setInternationalBlockingEnabled(boolean internationBlocking) {
        this.internationBlocking = internationBlocking;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
