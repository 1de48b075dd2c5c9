package com.yo.callblocker.pro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A device content provider made by a test (call log, contacts, SMS inbox): rows in the order added,
 * each query answered with every row, a PhoneLookup filter query with the rows of that number.
 */
public class DeviceData extends ContentProvider {

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public static DeviceData register(String authority) {
        DeviceData data = new DeviceData();
        ShadowContentResolver.registerProviderInternal(authority, data);
        return data;
    }

    /** Adds a row from column, value pairs. */
    public DeviceData row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("_id", rows.size() + 1);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        rows.add(row);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String lookup = uri.getPath().contains("phone_lookup") ? uri.getLastPathSegment() : null;
        String[] columns = projection;
        if (columns == null) {
            columns = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            if (lookup != null && !lookup.equals(row.get("number"))) {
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
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
