/*
 * Shows a list of Phone items as checkable rows, with getDisplayName() as the name, getDialCode()
 * as the number, and a checkbox drawn from isFavorite(). setItems keeps the given list by
 * reference and redraws. setAllChecked writes the same favorite flag on every item. The static
 * comparator orders items by that flag, so checked entries can be grouped before the list is
 * passed in.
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
import com.yo.callblocker.pro.model.Phone;

import java.util.ArrayList;
import java.util.Comparator;

public class CountryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Phone> items;
	private int mode;


	public CountryAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Unlike ContactAdapter, no item is skipped: each one gets the new flag. Nothing happens when
	 * no list has been set.
	 */
	public void setAllChecked(final boolean isCheck) {
		if (items != null) {
			int size = items.size();
			Phone item;
			for (int i = 0; i < size; i++) {
				item = items.get(i);
				item.setFavorite(isCheck);
			}
			notifyDataSetChanged();
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Returns null when no list is set. An out-of-range position throws from ArrayList.get.
	 */
	public Phone getItemAt(int position) {
		return (items != null) ? items.get(position) : null;
	}

	public void setItems(ArrayList<Phone> items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Phone item = getItemAt(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.country_item_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.number = (TextView) convertView.findViewById(R.id.number_textview);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_textview);
			viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The checkbox image is chosen on every bind, because a recycled row may still show the
		// previous item's state.
		if ((holder != null) && (item != null)) {
			if (item.isFavorite()) {
				holder.checkImage.setBackgroundResource(R.drawable.cb_checked);
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.cb_unchecked);
			}
			holder.name.setText(item.getDisplayName());
			holder.number.setText(item.getDialCode());

		}
		return convertView;

	}

	static class ViewHolder {
		TextView number;
		TextView name;
		ImageView checkImage;
	}

	/**
	 * Equal flags compare as 0, so a stable sort keeps the existing order inside each group. For
	 * example, a favorite lhs and a non-favorite rhs give Boolean.compare(false, true) = -1, so
	 * lhs comes first.
	 */
	public static Comparator<Phone> comparator = new Comparator<Phone>() {

		@Override
		public int compare(Phone lhs, Phone rhs) {
			return compareItems(lhs, rhs);
		}

		public int compareItems(Phone lhs, Phone rhs) {
			int result;
			// Returns 1 whenever either side is null, whichever argument it is.
			if ((lhs == null) || (rhs == null)) {
				result = 1;
			} else {
				// Selected countries sort ahead of unselected ones.
				result = Boolean.compare(rhs.isFavorite(), lhs.isFavorite());
			}
			return result;
		}
	};
}
