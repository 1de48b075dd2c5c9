/*
 * Shows a list of Recipient items as single-choice radio rows, with getLabel() in the name field
 * and getPattern() in the number field. Only the row whose position equals selectedIndex is drawn
 * checked. getSelectedItem reads the item at that index from the list given to setItems.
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
import com.yo.callblocker.pro.model.Recipient;

import java.util.ArrayList;

public class DateFormatAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Recipient> items;
	/**
	 * Starts at 0, so the first row is drawn selected until setSelectedIndex is called.
	 */
	private int selectedIndex;


	public DateFormatAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public Recipient getItemAt(int position) {
		return (items != null) ? items.get(position) : null;
	}

	/**
	 * Only stores the index. The radio images change only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns null when no list is set. Throws from ArrayList.get when the index is outside the
	 * list, for example on an empty list with the default index 0.
	 */
	public Recipient getSelectedItem() {
		return getItemAt(getSelectedIndex());
	}
	public void setItems(ArrayList<Recipient> items) {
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
		final Recipient item = getItemAt(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dateformat_item_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.number = (TextView) convertView.findViewById(R.id.number_textview);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_textview);
			viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if ((holder != null) && (item != null)) {
			// Compares the row position with the stored index, so at most one row shows the
			// checked radio image.
			if (selectedIndex == position) {
				holder.checkImage.setBackgroundResource(R.drawable.rd_checked);
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.rd_unchecked);
			}
			// The name field shows getLabel() and the number field shows getPattern().
			holder.name.setText(item.getLabel());
			holder.number.setText(item.getPattern());

		}
		return convertView;

	}

	static class ViewHolder {
		TextView number;
		TextView name;
		ImageView checkImage;
	}

}
