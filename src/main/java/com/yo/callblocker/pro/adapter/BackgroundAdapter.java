/*
 * Feeds a list of Label entries into rows that each show a title, a free or premium tag and a
 * radio button, and keeps track of one selected position. setItems swaps the list and refreshes.
 * getView reuses rows through a holder kept in each view's tag. A radio tap stores the position,
 * tells the listener and refreshes, so every visible row redraws its checked state from
 * selectedPosition. release drops the list, inflater and context, after which getCount returns 0.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.Label;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

/**
 * This is custom adapter class to display
 * color or background items
 * */
public class BackgroundAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is checked until another is chosen. Calling
     * setSelectedPosition alone does not redraw any row.
     */
    private int selectedPosition;

    private ArrayList<Label> items;
    private BackgroundAdapter.BackgroundItemListener listener;

    public BackgroundAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<Label> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final Label item = getEntry(position);
        // A new row has its three child views looked up once and kept in a holder in the view's
        // tag. A reused row keeps that holder.
        if (view == null) {
            view = inflater.inflate(R.layout.background_item_layout, null);
            BackgroundAdapter.BackgroundViewHolder holder = new BackgroundAdapter.BackgroundViewHolder();
            holder.freeTextView = (TextView) view.findViewById(R.id.free_premium_textview);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.radioButton = (RadioButton) view.findViewById(R.id.bg_radiobutton);
            view.setTag(holder);
        }

        final BackgroundAdapter.BackgroundViewHolder holder = (BackgroundAdapter.BackgroundViewHolder) view.getTag();
        // item is null only when no list is set, and then the row is returned unbound.
        if (holder != null && item != null) {

            // The row of the last entry is hidden with GONE. With five entries, position 4 is
            // hidden and positions 0 to 3 are shown.
            if (items != null && (position == items.size() - 1)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

           if ( PrefStore.isPremium1Purchased(context)) {
                holder.freeTextView.setVisibility(View.INVISIBLE);
            } else {

                // Without that purchase, positions 0 to 4 are tagged free and position 5 onward
                // premium. With the purchase the tag is made invisible.
                if (position < 5) {
                    holder.freeTextView.setText(context.getString(R.string.free));
                    holder.freeTextView.setTextColor(context.getResources().getColor(R.color.free_color));

                } else {
                    holder.freeTextView.setText(context.getString(R.string.premium));
                    holder.freeTextView.setTextColor(context.getResources().getColor(R.color.premium_color));
                }
            }

            holder.titleText.setText(item.getTitle());
            if (selectedPosition == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            // The click listener is set again on every bind, so the position and item it captures
            // match the entry the row now shows.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundAdapter.this.setSelectedPosition(position);
                    if (listener != null) {
                        listener.onItemSelected(position, item);
                    }
                    // The refresh unchecks the row that was selected before, because each bind
                    // sets the check state from selectedPosition.
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Label getEntry(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. Returns null only when
        // no list is set.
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

    static class BackgroundViewHolder {
        TextView freeTextView;
        TextView titleText;
        RadioButton radioButton;
    }

    public void setListener(BackgroundAdapter.BackgroundItemListener listener) {
        this.listener = listener;
    }

    public interface BackgroundItemListener {
        void onItemSelected(int position, Label label);
    }

    /**
     * After this, getView must not be asked to inflate a new row, because the inflater is gone.
     */
    public void release() {
        items = null;
        inflater = null;
        context = null;
    }
}
