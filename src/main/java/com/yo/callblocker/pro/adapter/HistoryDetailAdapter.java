/*
 * Shows a list of SmsMessage history entries, each with contact name, address, a relative time, a
 * formatted date and, for entries that are not calls, a message text. getDate() and getTime() are
 * joined with a space and parsed with one fixed pattern, and the result drives both the time and
 * the date fields. Tapping a row's remove image reports its position and item to the
 * OnHistoryRemoveListener.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class HistoryDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SmsMessage> items;
	private OnHistoryRemoveListener listener;

	/**
	 * Must be set before any remove image is tapped, because the click handler calls the listener
	 * with no null check.
	 */
	public void setOnHistoryRemoveListener(final OnHistoryRemoveListener listener) {
		this.listener = listener;
	}

	public HistoryDetailAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the list by reference. A null list shows no rows.
	 */
	public void setItems(ArrayList<SmsMessage> smsMessages) {
		this.items = smsMessages;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Finds the child views only for new rows. Recycled rows reuse the holder stored in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_detail_item_layout, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.removeImage = (ImageView) convertView.findViewById(R.id.remove_imageview);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_textview);
			viewHolder.number = (TextView) convertView.findViewById(R.id.number_textview);
			viewHolder.message = (TextView) convertView.findViewById(R.id.message_textview);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time_textview);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date_textview);
			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final SmsMessage item = getItemAt(position);
		if ((holder != null) && (item != null)) {
			holder.name.setText(item.getContactName());
			holder.number.setText(item.getAddress());
			 // The combined text, date then time, must match the pattern "d MMM yyyy kk:mm:ss:SSS"
			 // used by both parse calls below.
			 String times = (item.getDate() + " " + item.getTime());
			String time = AppUtils.formatRelativeTime(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS", times));
			holder.time.setText(time);
			// The same timestamp is parsed a second time here and shown in the date format chosen
			// in preferences.
			holder.date.setText(AppUtils.formatDate(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS",
					item.getDate() + " " + item.getTime()), PrefStore.getDateFormat(context)));

			// Entries whose type is exactly "call" hide the message field. Any other type,
			// including null, shows it.
			if ("call".equals(item.getType())) {
				holder.message.setVisibility(View.GONE);
			} else {
				holder.message.setVisibility(View.VISIBLE);
				// When getFolder() is non-empty it is passed to highlightRed together with the
				// getServiceCenter() text. Otherwise the plain text is shown.
				if (!TextUtils.isEmpty(item.getFolder())) {
					holder.message.setText(AppUtils.highlightRed(item.getServiceCenter(), item.getFolder()));
				} else {
					holder.message.setText(item.getServiceCenter());
				}
			}


			// Replaced on each bind so that a recycled row reports its current position and item.
			holder.removeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRemoveItem(position, item);
				}
			});
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return (this.items != null) ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when no list is set. An out-of-range position throws from ArrayList.get.
	 */
	public SmsMessage getItemAt(int position) {
		return (this.items != null) ? this.items.get(position) : null;
	}

	static class ViewHolder {
		ImageView removeImage;
		TextView name;
		TextView number;
		TextView message;
		TextView time;
		TextView date;
	}

	public interface OnHistoryRemoveListener {
		public void onRemoveItem(int position, SmsMessage item);
	}
}
