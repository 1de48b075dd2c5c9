/*
 * Serves rows built by a test to the app through Robolectric's content resolver. register binds a
 * new instance to an authority, row appends to one list, and query and delete both work on that
 * same list. A query copies the list, may sort it, keeps the rows that pass both the lookup-number
 * check and the selection check, and copies the requested columns into a MatrixCursor. Rows added
 * after a query are not in that cursor.
 */
package com.yo.callblocker.pro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A device content provider made by a test (call log, contacts, SMS inbox): rows in the order added or
 * sorted by the query's column, a PhoneLookup filter query with the rows of that number, and a
 * {@code column = ?} selection (the form the app's call-log code uses) applied to queries and deletes;
 * other selections match every row.
 */
public class DeviceData extends ContentProvider {

    /**
     * Shared by query and delete; each map keeps its columns in insertion order, with _id first.
     */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    /**
     * Returns the instance so a test can chain row calls; this one object answers every query on
     * that authority.
     */
    public static DeviceData register(String authority) {
        DeviceData data = new DeviceData();
        ShadowContentResolver.registerProviderInternal(authority, data);
        return data;
    }

    /** Adds a row from column, value pairs. */
    public DeviceData row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        // Ids count from 1 by list size at insertion, and a pair that names _id overwrites it;
        // pairs must alternate name and value, or an odd count runs past the array.
        row.put("_id", rows.size() + 1);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        rows.add(row);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // For a lookup URI the last path segment is the number asked for, and only rows whose
        // number column equals that string exactly pass.
        String lookup = uri.getPath().contains("phone_lookup") ? uri.getLastPathSegment() : null;
        String[] columns = projection;
        if (columns == null) {
            // With no projection the columns are the first row's keys, so a later row lacking one
            // gives null there; an empty table yields only an _id column.
            columns = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        // Sorting a copy keeps the stored insertion order for later queries.
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
        if (order != null) {
            final String[] by = order.trim().split("\\s+");
            // Values compare as text, so 10 sorts before 9 ascending and a missing column compares
            // as the word null; the first word of the order names the column, and a second word
            // DESC reverses it.
            Comparator<Map<String, Object>> byColumn = Comparator.comparing(row -> String.valueOf(row.get(by[0])));
            sorted.sort(by.length > 1 && by[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        for (Map<String, Object> row : sorted) {
            // && binds tighter than ||, so a row is skipped if a lookup is given and its number
            // differs, or if the selection rejects it.
            if (lookup != null && !lookup.equals(row.get("number")) || !matches(row, selection, args)) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The count removed is the size difference; a selection outside the column = ? form
        // removes every row.
        int before = rows.size();
        rows.removeIf(row -> matches(row, selection, args));
        return before - rows.size();
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        // The whole selection must be one column against one placeholder. For example, number = ?
        // with args {"5551234"} keeps rows whose number prints as 5551234, and an Integer _id of 3
        // matches "3" through String.valueOf.
        Matcher equal = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*").matcher(selection == null ? "" : selection);
        // Any other selection, null included, fails the pattern and so matches every row.
        return !equal.matches() || args[0].equals(String.valueOf(row.get(equal.group(1))));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
