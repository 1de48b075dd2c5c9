/*
 * Drop-down source for an auto-complete number field. The filter searches contact phone rows whose
 * number or display name contains the typed text, and keeps each match as a name/number pair.
 * publishResults then swaps in the new list and redraws. Picking a row puts only the number into
 * the field.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Suggests contact numbers for the manual-add input while the user types a number or a name.
 */
public class NumberSuggestAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, so the choice is shared by every instance and lasts for the process; names are shown
     * until it is turned off.
     */
    private static boolean showNames = true;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each entry is a pair: index 0 is the display name, which may be null, and index 1 is the
     * number.
     */
    private ArrayList<String[]> suggestions = new ArrayList<String[]>();

    public NumberSuggestAdapter(Context ctx) {
        context = ctx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** false: a suggestion shows the number only, not the contact name with it. */
    public static void setShowNames(boolean show) {
        showNames = show;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the number, never the name, and this is the value the field receives on a pick.
        return suggestions.get(position)[1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        // A row without a name falls back to the number even while names are shown. A contact
        // named Home with number 555 shows as "Home 555".
        String[] suggestion = suggestions.get(position);
        ((TextView) view).setText(showNames && suggestion[0] != null
                ? suggestion[0] + " " + suggestion[1] : suggestion[1]);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<String[]> found = new ArrayList<String[]>();
                // Null or empty input skips the query and publishes an empty list, clearing the
                // suggestions.
                if (constraint != null && constraint.length() > 0) {
                    // Wrapping the trimmed text in % lets LIKE match it anywhere, so typing 12
                    // finds number 0123 and any name containing 12. The text is bound as an
                    // argument, not joined into the SQL.
                    String like = "%" + constraint.toString().trim() + "%";
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? OR "
                                        + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?",
                                new String[]{like, like}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                        while (cursor != null && cursor.moveToNext()) {
                            found.add(new String[]{cursor.getString(0), cursor.getString(1)});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The fallback keeps suggestions non-null, which getCount and getView depend on.
                suggestions = results.values != null ? (ArrayList<String[]>) results.values : new ArrayList<String[]>();
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The cast holds because getItem returns the number as a String.
                return (String) resultValue;
            }
        };
    }
}
