/*
 * Supplies list rows for a list of Item objects, showing each item's description and title with a
 * remove icon per row. getView inflates or reuses a row, attaches a fresh ViewHolder and hands the
 * row to bindView, which fills the texts and reports remove taps to the listener set through
 * setRemoveListener.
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
import com.yo.callblocker.pro.model.Item;

import java.util.ArrayList;

public class WordAdapter extends BaseAdapter {
    private ArrayList<Item> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional; remove taps are ignored while it is null.
     */
    private OnWordRemoveListener removeListener;

    static class ViewHolder {
        ImageView removeButton;
        TextView wordText, countText;
    }

    public interface OnWordRemoveListener {
        void onRemove(int position, Item item);
    }

    public WordAdapter(Context ctx) {
        context = ctx;
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list itself rather than a copy, then refreshes the list view.
     */
    public void setItems(ArrayList<Item> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.word_item_layout, null);
        }

        // A new holder is built and its views looked up on every call, even for a recycled row, so
        // the tag always matches this row's views.
        ViewHolder holder = new ViewHolder();
        holder.wordText = (TextView) view.findViewById(R.id.name_textview);
        holder.countText = (TextView) view.findViewById(R.id.word_count_textview);
        holder.removeButton = (ImageView) view.findViewById(R.id.word_item_remove_imageview);
        view.setTag(holder);

        bindView(position, view);

        return view;
    }

    public void bindView(final int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final Item item = getItemAt(position);

        if (holder != null && item != null) {
            holder.wordText.setText(item.getDescription());
            holder.countText.setText(item.getTitle());
            // A title of "0" is hidden with INVISIBLE rather than GONE, so the row keeps the space
            // the count would take.
            if ("0".equals(item.getTitle())) {
                holder.countText.setVisibility(View.INVISIBLE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled row reports the position and
            // item it currently shows.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (removeListener != null) {
                        removeListener.onRemove(position, item);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Item getItemAt(int position) {
        // Returns null only when no list was set; an out-of-range position on a set list throws
        // from ArrayList.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRemoveListener(OnWordRemoveListener listener) {
        removeListener = listener;
    }
}
