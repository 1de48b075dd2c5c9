/*
 * Binds a list of Query items to a ListView, reusing each row's views through a ViewHolder stored
 * as the row's tag. Each row shows getSortField() as the name, or the application's unknown text
 * when that is empty. It also shows getKeyword() as the number, an optional date read from
 * getFilterValue() as a millisecond time, and an optional message from getNullText(). Items whose
 * isActive() is true are drawn dimmed with an already-added label, are skipped by setAllChecked,
 * and show a remove button only while remove mode is on. Tapping that button passes the row's
 * position and item to the registered OnContactActionListener.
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

public class ContactAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list passed to setContacts is kept by reference. getContacts hands back that same list,
	 * and setAllChecked changes its items in place.
	 */
	private ArrayList<Query> contacts;
	private OnContactActionListener listener;
	/**
	 * When true, active rows show their remove button. It is read only in getView, so a change
	 * shows only after the list is redrawn.
	 */
	private boolean removeMode;

	public ContactAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<Query> getContacts() {
		return contacts;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old remove-button
	 * state until the caller refreshes the adapter.
	 */
	public void setRemoveMode(boolean removeMode) {
		this.removeMode = removeMode;
	}

	public void setOnContactActionListener(final OnContactActionListener listener) {
		this.listener = listener;
	}

	/**
	 * A null list is allowed: getCount then returns 0 and getContact returns null.
	 */
	public void setContacts(ArrayList<Query> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Sets the descending flag on every item that is not active, then redraws once. The checkbox
	 * image in getView is driven by that flag. Does nothing when no list has been set.
	 */
	public void setAllChecked(final boolean isCheck) {
		if (contacts != null) {
			int size = contacts.size();
			Query item;
			for (int i = 0; i < size; i++) {
				item = contacts.get(i);
				// Active items keep their current flag, so select-all and clear-all never change
				// rows that are already added.
				if (!item.isActive()) {
					item.setDescending(isCheck);
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Query contact = getContact(position);
		// Finds the child views only when a new row is inflated. Recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_number_item_layout, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.contactNumber = (TextView) convertView.findViewById(R.id.contact_number_textview);
			viewHolder.contactName = (TextView) convertView.findViewById(R.id.contact_name_textview);
			viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.contact_check_imageview);
			viewHolder.date = (TextView) convertView.findViewById(R.id.contact_date_textview);
			viewHolder.message = (TextView) convertView.findViewById(R.id.contact_message_textview);
			viewHolder.alreadyAdded = (TextView) convertView.findViewById(R.id.contact_already_added_textview);
			viewHolder.parentView = (RelativeLayout) convertView.findViewById(R.id.contact_parent_view);
			viewHolder.removeImage = (ImageView) convertView.findViewById(R.id.contact_remove_imageview);
			viewHolder.logCard = (RelativeLayout) convertView.findViewById(R.id.contact_log_cardview);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder != null && (contact != null)) {
			// Every branch sets background, alpha and both visibilities, because a recycled row
			// may still carry the look of an item of the other kind.
			if (contact.isActive()) {
				holder.parentView.setBackgroundColor(context.getResources().getColor(R.color.theme9_actionbar_color));
				holder.alreadyAdded.setVisibility(View.VISIBLE);
				holder.logCard.setAlpha(0.5f);
				if (removeMode) {
					holder.removeImage.setVisibility(View.VISIBLE);
				} else {
					holder.removeImage.setVisibility(View.GONE);
				}
			} else {
				holder.logCard.setAlpha(1.0f);
				holder.parentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.all_listview_selector));
				holder.alreadyAdded.setVisibility(View.GONE);
				holder.removeImage.setVisibility(View.GONE);
			}
			if (contact.isDescending()) {
				holder.checkImage.setBackgroundResource(R.drawable.cb_checked);
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.cb_unchecked);
			}
			// An empty or null name falls back to the application's unknown text, so the name
			// field is never left blank.
			if (!TextUtils.isEmpty(contact.getSortField())) {
				holder.contactName.setText(contact.getSortField());
			} else {
				holder.contactName.setText(CallBlockerProApplication.getUnknownText());
			}
			holder.contactNumber.setText(contact.getKeyword());
			// The date field is shown only when getFilterValue() is non-empty. Its value is parsed
			// as a long and formatted with the user's chosen date format.
			if (!TextUtils.isEmpty(contact.getFilterValue())) {
				holder.date.setVisibility(View.VISIBLE);
				try {
					holder.date.setText(AppUtils.formatDate(Long.parseLong(contact.getFilterValue()), PrefStore.getDateFormat(context)));
				} catch (Exception e) {
					// When the value does not parse, for example "abc", the row shows the current
					// time instead of failing the whole list.
					holder.date.setText(AppUtils.formatDate(System.currentTimeMillis(), PrefStore.getDateFormat(context)));
				}
			} else {
				holder.date.setVisibility(View.GONE);
			}

			// The message is hidden both when it is empty and when it is the literal text "is
			// null".
			if (!TextUtils.isEmpty(contact.getNullText()) && !contact.getNullText().equals("is null")) {
				holder.message.setVisibility(View.VISIBLE);
				holder.message.setText(contact.getNullText());
			} else {
				holder.message.setVisibility(View.GONE);
			}
			// A new listener is set on each bind, so a recycled button reports the position and
			// item of the row it now shows. A click with no listener registered does nothing.
			holder.removeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onContactAction(position, contact);
					}

				}
			});
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return (this.contacts != null) ? this.contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when no list is set. An out-of-range position throws from ArrayList.get.
	 */
	public Query getContact(int position) {
		return (this.contacts != null) ? this.contacts.get(position) : null;
	}

	static class ViewHolder {
		TextView contactNumber;
		TextView contactName;
		TextView message;
		TextView date;
		ImageView checkImage;
		TextView alreadyAdded;
		RelativeLayout parentView;
		ImageView removeImage;
		RelativeLayout logCard;
	}

	/**
	 * Called with the adapter position and the Query of the row whose remove button was tapped.
	 */
	public interface OnContactActionListener {
		public void onContactAction(int position, Query item);
	}
}
