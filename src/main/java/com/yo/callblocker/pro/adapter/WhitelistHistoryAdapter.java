/*
 * Binds SmsRecord entries to rows showing name, sender, relative time, formatted date and, for
 * non-call entries, the message. Each row's remove button reports its bound position and record to
 * the listener. The adapter never edits the list itself, so a removal shows only after the caller
 * changes the list and calls setItems or notifyDataSetChanged.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

/**
 * List adapter for whitelist history rows, each bound from an SmsRecord. Rows are recycled through a
 * ViewHolder kept as the view tag.
 */
public class WhitelistHistoryAdapter extends BaseAdapter {
    private ArrayList<SmsRecord> items;
    /**
     * Kept as passed, because the date-format preference is read from it on every bind.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must be set before any remove button can be tapped, since the click handler calls it
     * directly.
     */
    private OnHistoryRemoveListener removeListener;

    static class ViewHolder {
        ImageView removeButton;
        TextView nameText;
        TextView numberText;
        TextView messageText;
        TextView timeText;
        TextView dateText;
    }

    /**
     * Gets both the row position and the record, so the owner can remove by either.
     */
    public interface OnHistoryRemoveListener {
        void onRemove(int position, SmsRecord item);
    }

    public WhitelistHistoryAdapter(Context ctx) {
        context = ctx;
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the backing list by reference and redraws. Null is allowed and gives an empty list.
     */
    public void setItems(ArrayList<SmsRecord> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Views are looked up only when a new row is inflated. Recycled rows reuse the holder from
        // their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.history_detail_item_layout, null);

            ViewHolder holder = new ViewHolder();
            holder.removeButton = (ImageView) view.findViewById(R.id.remove_imageview);
            holder.nameText = (TextView) view.findViewById(R.id.name_textview);
            holder.numberText = (TextView) view.findViewById(R.id.number_textview);
            holder.messageText = (TextView) view.findViewById(R.id.message_textview);
            holder.timeText = (TextView) view.findViewById(R.id.time_textview);
            holder.dateText = (TextView) view.findViewById(R.id.date_textview);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // New and recycled rows both read their holder from the tag here, so the binding below is
        // a single path for both.
        final SmsRecord item = getItemAt(position);
        if (holder != null && item != null) {
            holder.nameText.setText(item.getName());
            holder.numberText.setText(item.getSender());
            // The timestamp text is date and time joined by one space, and that combined
            // string must match "d MMM yyyy kk:mm:ss:SSS" (kk is hour 1 to 24). It is parsed
            // twice: once for relative time, once for the date in the user's chosen format.
            String parsedTime = AppUtils.formatRelativeTime(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS", item.getDate() + " " + item.getTime()));
            holder.timeText.setText(parsedTime);
            // The variable now takes the date text; the millis are parsed again from the same
            // joined string rather than kept from the parse above.
            parsedTime = AppUtils.formatDate(AppUtils.parseDateMillis(
                    "d MMM yyyy kk:mm:ss:SSS", item.getDate() + " " + item.getTime()),
                    PrefStore.getDateFormat(context));
            holder.dateText.setText(parsedTime);
           // Rows whose type is exactly "call" hide the message line. Any other value
           // shows the message text.
           if ("call".equals(item.getType())) {
                // GONE rather than INVISIBLE, so call rows collapse and take less height.
                holder.messageText.setVisibility(View.GONE);
            } else { // message history
                // Made visible explicitly because a recycled row from a call entry arrives with
                // this line hidden.
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(item.getMessage());
            }

            // Set again on every bind so a recycled row reports its current position and record,
            // not those of an earlier bind.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeListener.onRemove(position, item);
                }
            });
        }

        return view;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null when no list has been set. An out-of-range position still throws from the list.
     */
    public SmsRecord getItemAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are removed and are not stable across list
        // changes.
        return position;
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setRemoveListener(OnHistoryRemoveListener listener) {
        removeListener = listener;
    }
}
