/*
 * Holds one schedule entry as plain strings: start and end time, the days list, a date, the
 * schedule kind and two millisecond texts. Two field pairs have two names each: day is read and
 * written as both day and days, and type as both type and scheduleType. Because each pair shares
 * one field, a setter under either name changes what both getters return. The class is
 * Serializable, so an instance can be written whole with Java serialization.
 */
package com.yo.callblocker.pro.model;

import java.io.Serializable;

/**
 * One schedule_table row. day ≡ days (comma list of Calendar days), type ≡ scheduleType
 * ("once_time"/"repeat").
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

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Second name for day, so setDays("1,3,5") followed by getDay() returns "1,3,5".
     */
    public String getDays() {
        return day;
    }

    public void setDays(String days) {
        this.day = days;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Second name for type, so setType and setScheduleType overwrite each other.
     */
    public String getScheduleType() {
        return type;
    }

    public void setScheduleType(String scheduleType) {
        this.type = scheduleType;
    }

    public String getToMillies() {
        return toMillies;
    }

    public String getFromMillies() {
        return fromMillies;
    }
}
