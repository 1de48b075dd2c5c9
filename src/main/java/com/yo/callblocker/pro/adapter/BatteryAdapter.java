/*
 * Backs a single-choice list of battery-level Settings, each shown as its label with a radio.
 * setItems replaces the list and redraws. setSelectedPosition only stores the index, so the caller
 * must redraw to move the check. Rows reuse a ViewHolder kept in the view's tag.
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
import com.yo.callblocker.pro.model.Setting;

import java.util.ArrayList;

/**
 * Single-choice list of battery levels: only the row at selectedPosition shows the checked radio.
 */
public class BatteryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Setting> items;
	/**
	 * Defaults to 0, so with a list set the first level is checked and returned by getSelected
	 * until the caller sets another.
	 */
	private int selectedPosition;

	public BatteryAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public Setting getItemAt(int position) {
		// Unlike getSelected, there is no range check here: a position outside the list throws
		// from the list itself.
		return (items != null) ? items.get(position) : null;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Null when no list is set or the position is outside it.
	 */
	public Setting getSelected() {
		// With 4 levels, positions 0 to 3 return an item, while -1 or 4 return null. Storing -1
		// therefore gives a state with no choice.
		return (selectedPosition >= 0 && selectedPosition < getCount()) ? getItemAt(selectedPosition) : null;
	}

	public void setItems(ArrayList<Setting> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Setting item = getItemAt(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.battery_item_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_textview);
			viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if ((holder != null) && (item != null)) {
			if (selectedPosition == position) {
				holder.checkImage.setBackgroundResource(R.drawable.rd_checked);
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.rd_unchecked);
			}
			holder.name.setText(item.getLabel());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView checkImage;
	}

}
