/*
 * Backs a single-choice list of backup files held as Profile records. setItems replaces the list
 * and redraws. setSelectedPosition only stores the index, so the caller must call
 * notifyDataSetChanged for the radios to follow. Rows are recycled through a ViewHolder kept in
 * each view's tag.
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
import com.yo.callblocker.pro.model.Profile;

import java.util.ArrayList;

/**
 * Single-choice list of backup files: each row shows the file name and its folder, and the row at
 * selectedPosition shows the checked radio.
 */
public class BackupFileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Profile> items;
    /**
     * Starts at 0, so once a list is set the first file shows as checked and getSelected returns
     * it until the caller picks another.
     */
    private int selectedPosition;

    public BackupFileAdapter(Context context) {
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<Profile> items) {
        // Kept by reference: later edits to the caller's list appear at the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Null while no list is set.
     */
    public Profile getSelected() {
        return getItemAt(selectedPosition);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Profile getItemAt(int position) {
        // A position at or past the end gives null instead of throwing. For example, with 3 files,
        // position 3 yields null, so a selection left over from a longer list does not crash
        // getSelected.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Profile item = getItemAt(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the list does not apply the row root's own layout
            // parameters.
            convertView = inflater.inflate(R.layout.backup_file_item_layout, null);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
            holder.pathText = (TextView) convertView.findViewById(R.id.path_textview);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // A null item leaves a recycled row showing whatever it showed before.
        if (holder != null && item != null) {
            holder.nameText.setText(item.getName());
            holder.pathText.setText(item.getFolderPath());
            if (selectedPosition == position) {
                holder.checkImage.setBackgroundResource(R.drawable.rd_checked);
            } else {
                holder.checkImage.setBackgroundResource(R.drawable.rd_unchecked);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameText, pathText;
        ImageView checkImage;
    }
}
