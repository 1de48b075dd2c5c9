/*
 * Shows Session tones as radio-style rows: the row whose position equals selectedPosition gets the
 * checked mark and every other row gets the unchecked one. Selection is kept only as an index, so
 * replacing the list keeps the old index. Clicking a row's play icon passes its position and item
 * to the registered listener.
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
import com.yo.callblocker.pro.model.Session;

import java.util.ArrayList;

public class NotificationToneAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ToneClickListener itemClickListener;
    private ArrayList<Session> items;
    private Context context;

    /**
     * Starts at 0, so before any setSelectedPosition call the first row looks selected and
     * getSelectedItem returns the first item.
     */
    private int selectedPosition;

    public NotificationToneAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not refresh the list. The caller must trigger a redraw so that both the old and the new
     * row update.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null when no list has been set.
     */
    public Session getSelectedItem(){
        return getItemAt(selectedPosition);
    }

    public void setItems(ArrayList<Session> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Session item = getItemAt(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_tone_item_layout,
                    null);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.name_textview);
            holder.checkImage = (ImageView) convertView
                    .findViewById(R.id.check_imageview);
            holder.playImage = (ImageView) convertView
                    .findViewById(R.id.play_imageview);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        if (holder != null && item != null) {
            // The tone name is shown upper-cased with underscores turned into spaces, so
            // "soft_bell" becomes "SOFT BELL".
            holder.nameText.setText(item.getToneName().toUpperCase().replace("_", " "));
            // The mark is decided on every bind from the current selectedPosition, so a recycled
            // row drops a stale mark.
            if (selectedPosition == position) {
                holder.checkImage.setBackgroundResource(R.drawable.rd_checked);
            } else {
                holder.checkImage.setBackgroundResource(R.drawable.rd_unchecked);
            }

            // The new listener captures this row's position and item, and the field is checked
            // only when the click happens.
            holder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position,item);
                    }
                }
            });
        }
        return convertView;
    }

    public void setItemClickListener(ToneClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Session getItemAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {

        TextView nameText;
        ImageView checkImage, playImage;

    }

    public interface ToneClickListener {
        void onItemClick(int position, Session item);
    }
}
