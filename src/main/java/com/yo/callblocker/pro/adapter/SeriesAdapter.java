/*
 * Shows Item entries as rows with a name, a count and a remove button. A tap on the button goes to
 * the listener with the row's position and entry. getView inflates a row only when none is passed
 * in for reuse. It then builds a holder of the three child views on every call and stores it in
 * the tag before bindView fills them. bindView uses the entry's description as the name and its
 * title as the count.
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

/**
 * Custom adapter class for populating {@link android.widget.ListView}
 * */
public class SeriesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Item> items;
    private SeriesItemListener listener;

    /**
     * Constructor
     *
     * @param context A {@link Context} using the data
     */
    public SeriesAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set the data items to be used by this adapter
     *
     * @param items {@link ArrayList} of data items
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.series_item_layout, null);
        }

        // The holder is built and attached again on every call, so bindView always finds a holder
        // for this row, even in a reused view.
        SeriesViewHolder holder = new SeriesViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.series_name_textview);
        holder.countText = (TextView) view.findViewById(R.id.series_count_textview);
        holder.removeImage = (ImageView) view.findViewById(R.id.series_item_remove_imageview);

        view.setTag(holder);
        bindView(position, view);

        return view;
    }

    public void bindView(final int position, View view) {
        SeriesViewHolder holder = (SeriesViewHolder) view.getTag();
        final Item series = getEntry(position);

        // holder is never null after getView, so only a missing list, which makes series null,
        // skips the binding.
        if (holder != null && series != null) {

            holder.nameText.setText(series.getDescription());
            holder.countText.setText(series.getTitle());
            // A title of exactly "0" hides the count but keeps its space, because it uses
            // INVISIBLE. Any other title, including an empty one, is shown.
            if ("0".equals(series.getTitle())) {
                holder.countText.setVisibility(View.INVISIBLE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
            }

            // The listener is set on each bind, so the position and entry it captures match the
            // row's current contents.
            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onRemoveClick(position, series);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Item getEntry(int position) {
        // Returns null only when no list is set. A position outside the list throws
        // IndexOutOfBoundsException.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public void setListener(SeriesItemListener listener) {
        this.listener = listener;
    }

    static class SeriesViewHolder {
        TextView nameText;
        TextView countText;
        ImageView removeImage;
    }

    public interface SeriesItemListener {
        void onRemoveClick(int position, Item series);
    }
}
