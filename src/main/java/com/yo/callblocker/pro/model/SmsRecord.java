/*
 * Holds one whitelist row: number, name, date, time, message and type, plus a flag, read status,
 * last date, unread count, message id, SIM slot and a draft marker. It is Serializable. Only
 * number has a second name, sender, and both names share one field. Most values are strings, and
 * they start null except status, which starts "unread". simSlot starts at -1 and draft starts
 * false.
 */
package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * One whitelist_table row. number ≡ sender.
 */
public class SmsRecord implements Serializable {

    private String number;
    private String name;
    private String date;
    private String time;
    private String message;
    private String type;
    private String whitelistFlag;
    /**
     * Defaults to "unread", so getStatus returns that until setStatus is called.
     */
    private String status = "unread";
    private String lastDate;
    /**
     * A count stored as text, so callers parse it themselves, and it is null until set.
     */
    private String unreadCount;
    private String messageId;
    /**
     * Starts at -1, so a record whose slot is never set reads -1 rather than 0.
     */
    private int simSlot = -1;
    private boolean draft;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Alias of number; setSender and setNumber overwrite each other.
     */
    public String getSender() {
        return number;
    }

    public void setSender(String sender) {
        this.number = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWhitelistFlag() {
        return whitelistFlag;
    }

    /**
     * Stores the flag as a string, not a boolean. For example, the add-screen test looks up
     * whitelist rows by the flag text "true".
     */
    public void setWhitelistFlag(String syncFlag) {
        this.whitelistFlag = syncFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }
}
