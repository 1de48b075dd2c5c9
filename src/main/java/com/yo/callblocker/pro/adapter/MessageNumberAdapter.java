/*
 * Binds a list of Query records to rows of a list view and keeps each row's looked-up child views
 * in a holder stored as the view's tag. Callers hand in the list with setItems and can check every
 * row with setAllChecked; both refresh the list. setSelectionMode does not refresh. Items flagged
 * as already added are dimmed and tinted. In selection mode those rows show a remove icon, and a
 * click on it passes the row's position and item to the registered listener. A null list reads as
 * zero rows.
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

public class MessageNumberAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private MessageItemClickListener itemClickListener;
    private ArrayList<Query> items;
    private Context context;
    /**
     * Only affects the remove icon on already-added rows. Setting it does not refresh the list, so
     * the change appears on the next getView pass, for example after setItems or setAllChecked.
     */
    private boolean selectionMode;

    public MessageNumberAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setItemClickListener(MessageItemClickListener listener) {
        itemClickListener = listener;
    }

    public ArrayList<Query> getItems() {
        return items;
    }

    /**
     * Keeps the given list object itself. Later edits to that list show only once something calls
     * notifyDataSetChanged again.
     */
    public void setItems(ArrayList<Query> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Already-added items keep their checked state. With three items where the second is already
     * added, setAllChecked(true) checks only the first and third. A null list does nothing and
     * sends no refresh.
     */
    public void setAllChecked(boolean checked) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Query item = items.get(i);
                if (!item.isAlreadyAdded()) {
                    item.setChecked(checked);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Query item = getItemAt(position);

        ViewHolder holder;

        // Inflates and looks up child views only when no recycled view is offered. Reused views
        // get their holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_number_item_layout,
                    null);

            holder = new ViewHolder();
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.message_number_textview);

            holder.nameText = (TextView) convertView
                    .findViewById(R.id.message_name_textview);
            holder.checkImage = (ImageView) convertView
                    .findViewById(R.id.message_check_imageview);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.message_date_textview);
            holder.messageText = (TextView) convertView
                    .findViewById(R.id.message_message_textview);

            holder.alreadyAddedText = (TextView) convertView
                    .findViewById(R.id.message_already_added_textview);

            holder.parentView = (RelativeLayout) convertView
                    .findViewById(R.id.message_parent_view);

            holder.removeImage = (ImageView) convertView
                    .findViewById(R.id.message_remove_imageview);

            holder.logCardView = (RelativeLayout)convertView
                    .findViewById(R.id.message_log_cardview);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        if (holder != null && item != null) {

            // Each branch sets the background, alpha, label and remove icon, because a recycled
            // row may still show the other state.
            if (item.isAlreadyAdded()) {
                holder.parentView.setBackgroundColor(context.getResources().getColor(R.color.theme9_actionbar_color));
                holder.alreadyAddedText.setVisibility(View.VISIBLE);
                holder.logCardView.setAlpha(0.5f);
                if (selectionMode) {
                    holder.removeImage.setVisibility(View.VISIBLE);
                } else {
                    holder.removeImage.setVisibility(View.GONE);
                }
            } else {
                holder.logCardView.setAlpha(1.0f);
                holder.parentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.all_listview_selector));
                holder.alreadyAddedText.setVisibility(View.GONE);
                holder.removeImage.setVisibility(View.GONE);
            }

            if (item.isChecked()) {
                holder.checkImage.setBackgroundResource(R.drawable.cb_checked);
            } else {
                holder.checkImage.setBackgroundResource(R.drawable.cb_unchecked);
            }

            if (!TextUtils.isEmpty(item.getName())) {
                holder.nameText.setText(item.getName());
            } else {
                holder.nameText.setText(CallBlockerProApplication
                        .getUnknownText());
            }

            holder.numberText.setText(item.getNumber());

            // The date is expected as epoch milliseconds held in a string. If parsing fails, the
            // current time is shown in the user's date format. An empty date hides the field.
            if (!TextUtils.isEmpty(item.getDate())) {
                holder.dateText.setVisibility(View.VISIBLE);
                try {
                    long date = Long.parseLong(item.getDate());
                    holder.dateText.setText(AppUtils.formatDate(date,
                            PrefStore.getDateFormat(context)));
                } catch (Exception ex) {
                    holder.dateText.setText(AppUtils.formatDate(System.currentTimeMillis(),
                            PrefStore.getDateFormat(context)));
                }
            } else {
                holder.dateText.setVisibility(View.GONE);
            }

            // The literal text "is null" is treated like an empty message and hides the field.
            if (!TextUtils.isEmpty(item.getMessage())
                    && (!item.getMessage().equals("is null"))) {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(item.getMessage());
            } else {
                holder.messageText.setVisibility(View.GONE);
            }

            // A fresh listener is attached on every bind, so a recycled view reports the row it
            // now shows. The listener field is read at click time, so it may be set after binding.
            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, item);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Query getItemAt(int position) {
        // Does no bounds check; a position outside the list throws from ArrayList.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView numberText, nameText, dateText, messageText,
                alreadyAddedText;
        RelativeLayout logCardView,parentView;
        ImageView checkImage, removeImage;

    }

    /**
     * Receives the row position and item when a row's remove icon is clicked.
     */
    public interface MessageItemClickListener {
        void onItemClick(int position, Query item);
    }

}
