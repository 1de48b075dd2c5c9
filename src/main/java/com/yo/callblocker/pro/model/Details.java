package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * One schedule_table row. fromTime ≡ name, toTime ≡ email, day ≡ days ≡ website (comma list of
 * Calendar days), date ≡ notes, type ≡ scheduleType ≡ address ("once_time"/"repeat").
 */
public class Details implements Serializable {

    private String fromTime;
    private String toTime;
    private String day;
    private String date;
    private String type;
    private String toMillies;
    private String fromMillies;

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getName() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getEmail() {
        return toTime;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDays() {
        return day;
    }

    public void setDays(String days) {
        this.day = days;
    }

    public String getWebsite() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotes() {
        return date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScheduleType() {
        return type;
    }

    public void setScheduleType(String scheduleType) {
        this.type = scheduleType;
    }

    public String getAddress() {
        return type;
    }

    public String getToMillies() {
        return toMillies;
    }

    public String getFromMillies() {
        return fromMillies;
    }
}
