/*
 * Holds one logged call or message row as strings plus two flags. It is Serializable, so it can be
 * written whole with Java serialization. Six fields are also reachable under a second name, and
 * each pair shares one field, so writing through either name replaces what both return. A row
 * mapper that calls setMessage("hi") and then setServiceCenter("x") is left with "x" from both
 * getMessage and getServiceCenter. status starts as "unread", and deleted and outgoing start
 * false.
 */
package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * One call_message_table row. number ≡ address, name ≡ contactName, message ≡ serviceCenter,
 * status ≡ readState, blockReason ≡ subject, seriesWordValue ≡ folder. date holds the date text
 * ("d MMM yyyy"), time the time text ("kk:mm:ss:SSS") and type the kind ("call"/"message").
 */
public class SmsMessage implements Serializable {

    /**
     * Kept as text rather than a number; it is null until setId runs.
     */
    private String id;
    private String number;
    private String name;
    private String date;
    private String time;
    private String type;
    private String message;
    /**
     * Defaults to "unread", so a new instance reads as unread through both getStatus and
     * getReadState until a setter changes it.
     */
    private String status = "unread";
    private String blockReason;
    private String seriesWordValue;
    private boolean deleted;
    private boolean outgoing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAddress() {
        return number;
    }

    public void setAddress(String address) {
        this.number = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactName() {
        return name;
    }

    public void setContactName(String contactName) {
        this.name = contactName;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same field as message, so this getter returns whatever either setter last stored.
     */
    public String getServiceCenter() {
        return message;
    }

    public void setServiceCenter(String serviceCenter) {
        this.message = serviceCenter;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Alias of status; setReadState and setStatus overwrite each other.
     */
    public String getReadState() {
        return status;
    }

    public void setReadState(String readState) {
        this.status = readState;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    /**
     * Same field as blockReason, so setSubject and setBlockReason overwrite each other.
     */
    public String getSubject() {
        return blockReason;
    }

    public void setSubject(String subject) {
        this.blockReason = subject;
    }

    public String getSeriesWordValue() {
        return seriesWordValue;
    }

    public void setSeriesWordValue(String seriesWordValue) {
        this.seriesWordValue = seriesWordValue;
    }

    /**
     * Same field as seriesWordValue, so setFolder and setSeriesWordValue overwrite each other.
     */
    public String getFolder() {
        return seriesWordValue;
    }

    public void setFolder(String folder) {
        this.seriesWordValue = folder;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }
}
