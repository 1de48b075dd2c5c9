/*
 * Mutable row object whose string fields are reached through two sets of accessors. Both names
 * read and write the same field, so a change made through one shows through the other. The flag
 * fields are strings: isCallBlocked and isSmsBlocked treat only "TRUE", in any letter case, as
 * true, and the boolean setters write exactly "TRUE" or "FALSE". The boolean fields whitelisted,
 * blocked, enabled and selected are independent of those strings.
 */
package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * One block_table row. Callers use two names for most fields: number ≡ caller (phone number),
 * name ≡ pattern, date ≡ label, time ≡ note, type ≡ blockType ("call"/"series"/"word"),
 * callBlockStatus ≡ blockFlag and smsBlockStatus ≡ silentFlag ("TRUE"/"FALSE"),
 * lastMessageDate ≡ mode, unreadCount ≡ sound, value ≡ region (series/word text).
 */
public class BlockRule implements Serializable {

    /**
     * Shared by getNumber/setNumber and getCaller/setCaller.
     */
    private String number;
    /**
     * Shared by getName/setName and getPattern/setPattern.
     */
    private String name;
    /**
     * Shared by getDate/setDate and getLabel/setLabel.
     */
    private String date;
    /**
     * Shared by getTime/setTime and getNote/setNote.
     */
    private String time;
    /**
     * Read through both getType and getBlockType; only setType writes it.
     */
    private String type;
    /**
     * Text flag. null, "FALSE" or any text other than "TRUE" reads as false in isCallBlocked.
     */
    private String callBlockStatus;
    /**
     * Text flag shared by the SMS and silent accessors, so blocking SMS and being silent are one
     * and the same value.
     */
    private String smsBlockStatus;
    /**
     * Written by setLastMessageDate or setMode and read only through getMode.
     */
    private String lastMessageDate;
    /**
     * Written by setUnreadCount or setSound and read only through getSound.
     */
    private String unreadCount;
    /**
     * Written only by setRegion and read by getValue.
     */
    private String value;
    private String schedule;
    /**
     * Stays -1 until setPriority is called.
     */
    private int priority = -1;
    private boolean whitelisted;
    /**
     * Independent of callBlockStatus: isBlocked and isCallBlocked can disagree.
     */
    private boolean blocked;
    private boolean enabled;
    private boolean selected;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCaller() {
        return number;
    }

    public void setCaller(String caller) {
        this.number = caller;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPattern() {
        return name;
    }

    public void setPattern(String pattern) {
        this.name = pattern;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLabel() {
        return date;
    }

    public void setLabel(String label) {
        this.date = label;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNote() {
        return time;
    }

    public void setNote(String note) {
        this.time = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBlockType() {
        return type;
    }

    public String getCallBlockStatus() {
        return callBlockStatus;
    }

    public void setCallBlockStatus(String callBlockStatus) {
        this.callBlockStatus = callBlockStatus;
    }

    public String getBlockFlag() {
        return callBlockStatus;
    }

    public void setBlockFlag(String blockFlag) {
        this.callBlockStatus = blockFlag;
    }

    public String getSmsBlockStatus() {
        return smsBlockStatus;
    }

    public void setSmsBlockStatus(String smsBlockStatus) {
        this.smsBlockStatus = smsBlockStatus;
    }

    public String getSilentFlag() {
        return smsBlockStatus;
    }

    public void setSilentFlag(String silentFlag) {
        this.smsBlockStatus = silentFlag;
    }

    public boolean isCallBlocked() {
        // Calling equalsIgnoreCase on the constant handles a null status, which reads as false;
        // "true" and "True" both read as true.
        return "TRUE".equalsIgnoreCase(callBlockStatus);
    }

    public void setCallBlocked(boolean callBlocked) {
        // Always writes upper-case text, so a stored "true" becomes "TRUE" after
        // setCallBlocked(isCallBlocked()).
        this.callBlockStatus = callBlocked ? "TRUE" : "FALSE";
    }

    public boolean isBlockEnabled() {
        // Alias of isCallBlocked over the same callBlockStatus text.
        return isCallBlocked();
    }

    public void setBlockEnabled(boolean blockEnabled) {
        setCallBlocked(blockEnabled);
    }

    public boolean isSmsBlocked() {
        return "TRUE".equalsIgnoreCase(smsBlockStatus);
    }

    public void setSmsBlocked(boolean smsBlocked) {
        this.smsBlockStatus = smsBlocked ? "TRUE" : "FALSE";
    }

    public boolean isSilent() {
        // Alias of isSmsBlocked, so setSilent and setSmsBlocked change the same field.
        return isSmsBlocked();
    }

    public void setSilent(boolean silent) {
        setSmsBlocked(silent);
    }

    public void setLastMessageDate(String lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getMode() {
        return lastMessageDate;
    }

    public void setMode(String mode) {
        this.lastMessageDate = mode;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSound() {
        return unreadCount;
    }

    public void setSound(String sound) {
        this.unreadCount = sound;
    }

    public String getValue() {
        return value;
    }

    public void setRegion(String region) {
        this.value = region;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
