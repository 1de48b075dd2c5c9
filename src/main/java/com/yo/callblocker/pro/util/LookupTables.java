/*
 * Holds static arrays that other code reads by index, so the order of each array is part of its
 * contract. The two date-format arrays are parallel: one index gives a label and the
 * SimpleDateFormat pattern that produces it. monthNames follows 0-based month numbers, and
 * dayNames follows 1-based Calendar day numbers.
 */
package com.yo.callblocker.pro.util;

/**
 * Fixed tables: the licence obfuscator salt, the date formats offered, month names and day names.
 */
public class LookupTables {

    /** 20-byte salt of the licence response obfuscator. */
    public static final byte[] publicKey = new byte[]{
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88,
            -95, -45, 77, -117, -36, -113, -11, 32, -64, 89};

    /** Labels shown for DATE_FORMAT_PATTERNS, same order; the first is PrefStore's default. */
    public static final String[] DATE_FORMAT_LABELS = new String[]{
            "Jan 31, 2017",
            "31 Jan 2017",
            "31/01/2017",
            "01/31/2017",
            "2017-01-31",
            "31-01-2017"};

    /**
     * This array is in the same order as DATE_FORMAT_LABELS. For example, index 1, "dd MMM yyyy",
     * formats 31 January 2017 as "31 Jan 2017", which is label 1. Reordering one array without the
     * other pairs labels with the wrong patterns.
     */
    public static final String[] DATE_FORMAT_PATTERNS = new String[]{
            "MMM dd, yyyy",
            "dd MMM yyyy",
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy-MM-dd",
            "dd-MM-yyyy"};

    /** Indexed by 0-based month (DatePicker.getMonth()). */
    public static final String[] monthNames = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** Indexed by Calendar.DAY_OF_WEEK (1 = Sunday .. 7 = Saturday); 0 is unused. */
    public static final String[] dayNames = new String[]{
            "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
}
