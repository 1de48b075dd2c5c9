/*
 * Binds BlockRule entries into recycled rows of blacklist_item_layout for a list view. getView
 * inflates a row once and keeps its child views in a BlacklistViewHolder set as the row's tag. It
 * then calls bindView, which fills that row for the current position: unread badge, avatar, name,
 * number, relative time, checkbox and action buttons. Rules of type "word" and "series" get an
 * edit button, and other types get call and remove buttons. Row taps go out through the
 * BlacklistListener, and setItems swaps the whole list and refreshes; until then the list counts
 * as empty.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.lib.RoundedImageView;
import com.yo.callblocker.pro.lib.RoundedLetterView;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.util.AppUtils;

import java.util.ArrayList;

public class BlacklistAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<BlockRule> items;
	private BlacklistListener listener;
	/**
	 * Static, so every adapter instance shares one typeface, and each constructor call loads it
	 * again from assets and replaces it. Rows read it only when they are first inflated.
	 */
	private static Typeface descriptionFont;

	/**
	 * Localized labels whose first letter, upper-cased, becomes the avatar for word and series
	 * rules that have no caller.
	 */
	private String seriesLabel;
	private String wordLabel;

	/**
	 * Captions for the edit button, chosen by rule type during binding.
	 */
	private String editSeriesLabel;
	private String editWordsLabel;

	public BlacklistAdapter(Context context) {
		this.context = context;
		this.seriesLabel = this.context.getResources().getString(R.string.series);
		this.wordLabel = this.context.getResources().getString(R.string.word);

		this.editSeriesLabel = this.context.getResources().getString(R.string.edit_series);
		this.editWordsLabel = this.context.getResources().getString(R.string.edit_words);

        this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		descriptionFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/description.ttf");
	}

	/**
	 * The list is kept by reference, so later changes to it appear the next time the list
	 * refreshes.
	 */
	public void setItems(ArrayList<BlockRule> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setListener(BlacklistListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	/**
	 * Returns null when no list is set; a position outside the list throws from ArrayList.get.
	 */
	public BlockRule itemAt(int position) {
		return this.items != null ? this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids do not stay with an entry across setItems
		// calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its views looked up only when the list view has no recycled row to
		// hand over; recycled rows already carry a holder in their tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.blacklist_item_layout, null);
			BlacklistViewHolder viewHolder = new BlacklistViewHolder();

			viewHolder.editText = (TextView) convertView.findViewById(R.id.edit_textview);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.number_textview);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.block_unread_count_textview);

			viewHolder.toolView = (LinearLayout) convertView.findViewById(R.id.tool_view);
			viewHolder.callView = (RelativeLayout) convertView.findViewById(R.id.call_view);
			viewHolder.removeView = (RelativeLayout) convertView.findViewById(R.id.remove_view);
			viewHolder.editView = (RelativeLayout) convertView.findViewById(R.id.edit_view);

			viewHolder.removeImage = (ImageView) convertView.findViewById(R.id.remove_imageview);
			viewHolder.callImage = (ImageView) convertView.findViewById(R.id.call_imageview);
			viewHolder.photoView = (RoundedImageView) convertView.findViewById(R.id.profile_pic_imageview);
			viewHolder.letterView = (RoundedLetterView) convertView.findViewById(R.id.rounded_letter_view);
			// The letter typeface is applied once per inflated row, not on every bind.
			viewHolder.letterView.setTextTypeface(descriptionFont);
			viewHolder.swipeIndicator = (ImageView) convertView.findViewById(R.id.swipe_indicator);
			viewHolder.expandableLayout = (LinearLayout) convertView.findViewById(R.id.expandableLayout);

			convertView.setTag(viewHolder);
		}

		bindView(position, convertView);

		return convertView;
	}

	public void bindView(final int position, View view) {
		// A row with no holder tag, or a position with no entry, is left as it is.
		final BlacklistViewHolder viewHolder = (BlacklistViewHolder) view.getTag();
		final BlockRule entry = itemAt(position);
		if (viewHolder != null && entry != null) {

            // isWhitelisted() on the entry holds the row's expanded state, so a recycled row opens
            // or closes to match the entry it now shows.
            if (entry.isWhitelisted()) {
                viewHolder.expandableLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.expandableLayout.setVisibility(View.GONE);
            }

			// Example: type "word" shows the edit-words caption, shows the edit button and hides
			// call and remove; type "number", like any type other than word or series, hides edit
			// and shows call and remove.
			if (!TextUtils.isEmpty(entry.getType())) {
				if (entry.getType().equals("word")) {
					viewHolder.editText.setText(editWordsLabel);
				} else if (entry.getType().equals("series")) {
					viewHolder.editText.setText(editSeriesLabel);
				}

				if (entry.getType().equals("word") || entry.getType().equals("series")) {
					viewHolder.editView.setVisibility(View.VISIBLE);
					viewHolder.callView.setVisibility(View.GONE);
					viewHolder.removeView.setVisibility(View.GONE);
				} else {
					viewHolder.editView.setVisibility(View.GONE);
					viewHolder.callView.setVisibility(View.VISIBLE);
					viewHolder.removeView.setVisibility(View.VISIBLE);
				}
			}

			// getSound() text is used as the unread count: "0" hides the badge, "150" parses to
			// 150 and shows "99+", "7" shows "7", and an empty value hides the badge.
			if (!TextUtils.isEmpty(entry.getSound())) {
				int unreadCount = 0;
				// Text that does not parse leaves unreadCount at 0. That skips the "99+" branch, so
				// the raw text is shown.
				try {
					unreadCount = Integer.parseInt(entry.getSound());
				} catch (Exception ex) {

				}
				if (entry.getSound().equals("0")) {
					viewHolder.countText.setVisibility(View.GONE);
				} else if (unreadCount >= 100) {
					viewHolder.countText.setVisibility(View.VISIBLE);
					viewHolder.countText.setText("99+");
				} else {
					viewHolder.countText.setVisibility(View.VISIBLE);
					viewHolder.countText.setText(entry.getSound());
				}
			} else {
				viewHolder.countText.setVisibility(View.GONE);
			}

			// Word and series patterns may wrap across lines, while other patterns stay on one
			// line.
			if (!TextUtils.isEmpty(entry.getType())) {
				if (entry.getType().equals("word") || entry.getType().equals("series")) {
					viewHolder.nameText.setSingleLine(false);
				} else {
					viewHolder.nameText.setSingleLine(true);
				}
			}

			// When there is a caller number, the letter avatar is bound first so the row is not
			// blank while the photo loads. A load still pending for the entry this row showed
			// before is dropped.
			Picasso.with(context).cancelRequest(viewHolder.photoView);
			if (!TextUtils.isEmpty(entry.getCaller())) {
				
				viewHolder.letterView.setVisibility(View.VISIBLE);
				viewHolder.photoView.setVisibility(View.GONE);
				bindLetter(viewHolder, entry);
				
				Uri contactUri = AppUtils.getContactUri(context, entry.getCaller());
				if (contactUri != null) {
					Picasso.with(context).load(contactUri).into(viewHolder.photoView, new Callback() {
						@Override
						public void onSuccess() {
							// When onSuccess() runs, the photo view replaces the letter avatar. onError() leaves
							// the letter avatar in place.
							viewHolder.photoView.setVisibility(View.VISIBLE);
							viewHolder.letterView.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
						}
					});
				} else {
					// No contact URI was found for the caller, so only the letter avatar is shown.
					viewHolder.letterView.setVisibility(View.VISIBLE);
					viewHolder.photoView.setVisibility(View.GONE);
					bindLetter(viewHolder, entry);
				}
			} else {
				// Without a caller there is no photo lookup, and the letter here is computed on
				// every bind instead of being stored on the entry. Word and series rules show the
				// first letter of their label, other rules the first letter of the pattern (for
				// example "spam" gives "S"), and an empty pattern the first letter of the unknown
				// text.
				viewHolder.letterView.setVisibility(View.VISIBLE);
				viewHolder.photoView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(entry.getPattern())) {
					if ("word".equals(entry.getType())) {
						viewHolder.letterView.setTitleText(wordLabel.substring(0, 1).toUpperCase());
					} else if ("series".equals(entry.getType())) {
						viewHolder.letterView.setTitleText(seriesLabel.substring(0, 1).toUpperCase());
					} else {
						viewHolder.letterView.setTitleText(entry.getPattern().substring(0, 1).toUpperCase());
					}
				} else {
					viewHolder.letterView.setTitleText(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
				}
			}

			// An empty pattern shows the application's unknown text as the name.
			if (!TextUtils.isEmpty(entry.getPattern())) {
				viewHolder.nameText.setText(entry.getPattern());
			} else {
				viewHolder.nameText.setText(CallBlockerProApplication.getUnknownText());
			}

			viewHolder.numberText.setText(entry.getCaller());

			// The pattern string and entry.getMode() go to AppUtils.parseDateMillis, and the
			// millisecond result is shown as relative time.
			String longDate = "d MMM yyyy kk:mm:ss:SSS";
			long milliseconds = AppUtils.parseDateMillis(longDate, entry.getMode());
			String formattedDate = AppUtils.formatRelativeTime(milliseconds);
			viewHolder.dateText.setText(formattedDate);

			// The checkbox image changes only when both the silent flag and the block flag are
			// non-empty. A block flag of "TRUE" in any letter case, such as "true", checks it, and
			// any other value unchecks it.
			if ((!TextUtils.isEmpty(entry.getSilentFlag())) && (!TextUtils.isEmpty(entry.getBlockFlag()))) {
				if (entry.getBlockFlag().equalsIgnoreCase("TRUE")) {
					viewHolder.callImage.setBackgroundResource(R.drawable.cb_checked);
				} else {
					viewHolder.callImage.setBackgroundResource(R.drawable.cb_unchecked);
				}
			}

			// Listeners are set again on every bind so a recycled row reports the position and
			// entry it shows now, not the ones it first showed. With no listener set, taps do
			// nothing.
			viewHolder.callView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCall(position, entry);
					}
				}
			});

			viewHolder.removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRemove(position, entry);
					}
				}
			});

			viewHolder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onEdit(position, entry);
					}
				}
			});

			// The swipe indicator hands the row's expandable layout to the listener; the adapter
			// itself changes neither that layout nor the entry here.
			viewHolder.swipeIndicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onToggleExpand(entry, viewHolder.expandableLayout, position);
					}
				}
			});
		}
	}

	// Assigns a color and an initial letter once and keeps them on the entry.
	private void bindLetter(BlacklistViewHolder holder, BlockRule entry) {
		// A priority of -1 means no color yet, so a color from ThemeProvider is stored on the
		// entry and later binds reuse it. getSchedule() likewise holds the cached letter, e.g.
		// pattern "spam" stores "S", so a recycled row shows the same color and letter for the
		// same entry.
		try {
			if (entry.getPriority() == -1) {
				entry.setPriority(ThemeProvider.getInstance().randomColor(context));
			}
			holder.letterView.setBackgroundColor(entry.getPriority());
			if (!TextUtils.isEmpty(entry.getPattern())) {

				if (TextUtils.isEmpty(entry.getSchedule())) {
					entry.setSchedule(entry.getPattern().substring(0, 1).toUpperCase());
				}
				holder.letterView.setTitleText(entry.getSchedule());

			} else {

				if (TextUtils.isEmpty(entry.getSchedule())) {
					entry.setSchedule(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
				}
				holder.letterView.setTitleText(entry.getSchedule());

			}
		} catch (Exception ex) {
			// Any exception above, such as substring on an empty text, falls back to the letter
			// avatar showing the first letter of the unknown text.
			holder.letterView.setVisibility(View.VISIBLE);
			holder.photoView.setVisibility(View.GONE);
			holder.letterView.setTitleText(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
		}
	}
	
	/**
	 * Callbacks receive the position and entry captured when the row was last bound, and
	 * onToggleExpand also receives that row's expandable layout.
	 */
	public interface BlacklistListener {
		void onCall(int position, BlockRule entry);

		void onRemove(int position, BlockRule entry);

		void onEdit(int position, BlockRule entry);

		void onToggleExpand(BlockRule entry, View expandableLayout, int position);
	}

	/**
	 * Caches each row's child views so binding a recycled row skips the findViewById lookups.
	 */
	static class BlacklistViewHolder {
        TextView editText;
		TextView nameText;
		TextView numberText;
		TextView dateText;
		TextView countText;
		LinearLayout toolView;
		RelativeLayout callView;
		RelativeLayout removeView;
		RelativeLayout editView;
		ImageView removeImage;
		ImageView callImage;
		RoundedImageView photoView;
		RoundedLetterView letterView;
        LinearLayout expandableLayout;
		ImageView swipeIndicator;
	}
}
