/*
 * Lists Query entries as selectable rows of call_number_item_layout, binding each row directly in
 * getView. isActive marks an entry as already added: its row gets a highlight color, half opacity
 * and an "already added" label, plus a remove button when setShowRemove was given true.
 * isDescending drives the checkbox, and setAllSelected sets it for each entry not already added.
 * getItems returns the same list the adapter shows, so callers read selections from the entries
 * themselves.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.Query;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class NumberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private NumberListener listener;
    private ArrayList<Query> items;
    /**
     * Read only while binding already-added rows. setShowRemove does not refresh the list, so a
     * change appears when rows are next bound.
     */
    private boolean showRemove;

    public NumberAdapter(Context context) {
        this.context = context;

        this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<Query> getItems() {
        return items;
    }

    public void setItems(ArrayList<Query> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowRemove(boolean showRemove) {
        this.showRemove = showRemove;
    }

    // Entries that are already added keep their selection state.
    public void setAllSelected(boolean allSelected) {
        // With no list set, nothing changes and no refresh happens. Example: for three entries
        // with one already added, setAllSelected(true) checks the other two and the added one
        // keeps its state.
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Query entry = items.get(i);
                if (!entry.isActive()) {
                    entry.setDescending(allSelected);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The entry is read before inflation; a null entry or a missing holder leaves the row
        // unbound.
        final Query entry = itemAt(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.call_number_item_layout, null);
            NumberViewHolder holder = new NumberViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.call_number_textview);
            holder.nameText = (TextView) convertView.findViewById(R.id.call_name_textview);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.call_check_imageview);
            holder.dateText = (TextView) convertView.findViewById(R.id.call_date_textview);
            holder.messageText = (TextView) convertView.findViewById(R.id.call_message_textview);
            holder.alreadyAddedText = (TextView) convertView.findViewById(R.id.call_already_added_textview);
            holder.parentView = (RelativeLayout) convertView.findViewById(R.id.call_parent_view);
            holder.removeImage = (ImageView) convertView.findViewById(R.id.call_remove_imageview);
            holder.logsCardView = (RelativeLayout) convertView.findViewById(R.id.call_logs_cardview);
            convertView.setTag(holder);
        }

        NumberViewHolder holder = (NumberViewHolder) convertView.getTag();

        if (holder != null && entry != null) {

            // Both branches set the alpha, background, label and remove-button visibility, so a
            // recycled row shows no leftover styling from its earlier entry.
            if (entry.isActive()) {
                holder.parentView
                        .setBackgroundColor(context.getResources().getColor(R.color.theme9_actionbar_color));
                holder.alreadyAddedText.setVisibility(View.VISIBLE);
                holder.logsCardView.setAlpha(0.5f);
                if (showRemove) {
                    holder.removeImage.setVisibility(View.VISIBLE);
                } else {
                    holder.removeImage.setVisibility(View.GONE);
                }
            } else {
                holder.logsCardView.setAlpha(1.0f);
                holder.parentView.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.all_listview_selector));
                holder.alreadyAddedText.setVisibility(View.GONE);
                holder.removeImage.setVisibility(View.GONE);
            }

            if (entry.isDescending()) {
                holder.checkImage.setBackgroundResource(R.drawable.cb_checked);
            } else {
                holder.checkImage.setBackgroundResource(R.drawable.cb_unchecked);
            }

            // An empty sort field shows the application's unknown text as the name.
            if (!TextUtils.isEmpty(entry.getSortField())) {

                holder.nameText.setText(entry.getSortField());

            } else {
                holder.nameText.setText(CallBlockerProApplication.getUnknownText());
            }

            holder.numberText.setText(entry.getKeyword());

            // getFilterValue() is read as a millisecond count. Text that does not parse, e.g.
            // "abc", shows the current time in the same preference date format instead, and an
            // empty value hides the date.
            if (!TextUtils.isEmpty(entry.getFilterValue())) {
                holder.dateText.setVisibility(View.VISIBLE);
                long milliseconds = 0;
                try {
                    milliseconds = Long.parseLong(entry.getFilterValue());
                    String shortDate = AppUtils.formatDate(milliseconds,
                            PrefStore.getDateFormat(context));
                    holder.dateText.setText(shortDate);
                } catch (Exception ex) {
                    milliseconds = System.currentTimeMillis();
                    String shortDate = AppUtils.formatDate(milliseconds,
                            PrefStore.getDateFormat(context));
                    holder.dateText.setText(shortDate);
                }
            } else {
                holder.dateText.setVisibility(View.GONE);
            }

            // The message is hidden when it is empty or exactly "is null"; any other text is shown
            // as it is.
            if (!TextUtils.isEmpty(entry.getNullText()) && !entry.getNullText().equals("is null")) {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(entry.getNullText());
            } else {
                holder.messageText.setVisibility(View.GONE);
            }

            // Set on every bind so a recycled row reports its current position. The button is
            // visible only on already-added rows while showRemove is true.
            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemove(position, entry);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    public Query itemAt(int position) {
        // Returns null when no list is set; a position outside the list throws from ArrayList.get.
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setNumberListener(NumberListener listener) {
        this.listener = listener;
    }

    /**
     * Only removal is reported; checkbox state is not sent through this listener.
     */
    public interface NumberListener {
        void onRemove(int position, Query entry);
    }

    /**
     * Caches a row's child views on its tag so rebinding skips the lookups.
     */
    static class NumberViewHolder {
        TextView nameText;
        TextView numberText;
        ImageView checkImage;
        TextView dateText;
        TextView messageText;
        TextView alreadyAddedText;
        RelativeLayout parentView;
        RelativeLayout logsCardView;
        ImageView removeImage;
    }
}
