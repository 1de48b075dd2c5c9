/*
 * Shows SmsRecord entries as rows with a name, a number, a relative last date, an unread badge, an
 * avatar, and an expandable tool area whose actions depend on the record's type. getView inflates
 * a row once, keeps a holder of its child views in the tag, and passes every row to bindView. The
 * avatar starts as a letter on a colored background. When the contact has a photo, Picasso loads
 * it and swaps it in. bindAvatar writes the chosen color and letter back into the record, so later
 * binds of the same record reuse them. Action taps go to the listener and then collapse the tool
 * area.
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
import com.yo.callblocker.pro.lib.RoundedImageView;
import com.yo.callblocker.pro.lib.RoundedLetterView;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.util.AppUtils;

import java.util.ArrayList;

public class WhitelistAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<SmsRecord> items;
    /**
     * Static, so all instances share it, and each new adapter replaces it with a fresh load of the
     * same asset font.
     */
    private static Typeface typeface;
    private WhitelistAdapter.WhitelistItemListener listener;

    public WhitelistAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/description.ttf");
    }

    public void setItems(ArrayList<SmsRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.whitelist_item_layout, null);
            final WhitelistAdapter.WhitelistViewHolder holder = new WhitelistViewHolder();

            holder.expandableLayout = (LinearLayout) view.findViewById(R.id.expandableLayout);
            holder.nameText = (TextView) view.findViewById(R.id.name_textview);
            holder.numberText = (TextView) view.findViewById(R.id.number_textview);
            holder.dateText = (TextView) view.findViewById(R.id.date_textview);
            holder.countText = (TextView) view.findViewById(R.id.block_unread_count_textview);
            holder.toolView = (LinearLayout) view.findViewById(R.id.tool_view);
            holder.callView = (RelativeLayout) view.findViewById(R.id.call_view);
            holder.smsView = (RelativeLayout) view.findViewById(R.id.sms_view);
            holder.removeView = (RelativeLayout) view.findViewById(R.id.remove_view);
            holder.editView = (RelativeLayout) view.findViewById(R.id.edit_view);
            holder.removeImage = (ImageView) view.findViewById(R.id.remove_imageview);
            holder.callImage = (ImageView) view.findViewById(R.id.call_imageview);
            holder.photoAvatar = (RoundedImageView) view.findViewById(R.id.profile_pic_imageview);
            holder.letterAvatar = (RoundedLetterView) view.findViewById(R.id.rounded_letter_view);
            holder.swipeIndicator = (ImageView) view.findViewById(R.id.swipe_indicator);

            // The typeface is applied once for each inflated row, and reused rows keep it.
            holder.letterAvatar.setTextTypeface(typeface);
            view.setTag(holder);

        } else {
            view = convertView;
        }

        bindView(position, view);
        return view;
    }

    public void bindView(final int position, View view) {
        final WhitelistAdapter.WhitelistViewHolder holder = (WhitelistAdapter.WhitelistViewHolder) view.getTag();
        final SmsRecord item = getEntry(position);

        // holder is null for a view not built here, and item is null when no list is set. In both
        // cases nothing is bound.
        if (holder != null && item != null) {

            // A type of "word" or "series" offers only edit. Any other non-empty value shows
            // call, SMS and remove and hides edit.
            if (!TextUtils.isEmpty(item.getType())) {
                if (item.getType().equals("word") || item.getType().equals("series")) {
                    holder.editView.setVisibility(View.VISIBLE);
                    holder.callView.setVisibility(View.GONE);
                    holder.smsView.setVisibility(View.GONE);
                    holder.removeView.setVisibility(View.GONE);
                } else {
                    holder.editView.setVisibility(View.GONE);
                    holder.callView.setVisibility(View.VISIBLE);
                    holder.smsView.setVisibility(View.VISIBLE);
                    holder.removeView.setVisibility(View.VISIBLE);
                }
            }

            // The unread count "0" hides the badge, "7" shows 7, and "100"
            // or more shows 99+. Text that does not parse leaves count at 0 and is shown as it is.
            // Empty or null hides the badge.
            if (!TextUtils.isEmpty(item.getUnreadCount())) {
                int count = 0;
                try {
                    count = Integer.parseInt(item.getUnreadCount());
                } catch (Exception e) {
                }
                if (item.getUnreadCount().equals("0")) {
                    holder.countText.setVisibility(View.GONE);
                } else {
                    if (count >= 100) {
                        holder.countText.setVisibility(View.VISIBLE);
                        holder.countText.setText("99+");
                    } else {
                        holder.countText.setVisibility(View.VISIBLE);
                        holder.countText.setText(item.getUnreadCount());
                    }
                }
            } else {
                holder.countText.setVisibility(View.GONE);
            }

            // The letter avatar is bound first. The photo view replaces it only when the first
            // callback method runs, and the second one changes nothing. A load still pending for
            // the entry this row showed before is dropped.
            Picasso.with(context).cancelRequest(holder.photoAvatar);
            if (!TextUtils.isEmpty(item.getSender())) {
                holder.letterAvatar.setVisibility(View.VISIBLE);
                holder.photoAvatar.setVisibility(View.GONE);
                bindAvatar(holder, item);
                // With a contact URI, Picasso loads the photo into the photo view. When the URI is
                // null, the letter avatar set just above stays.
                Uri uri = AppUtils.getContactUri(context, item.getSender());
                if (uri != null) {
                    Picasso.with(context).load(uri).into(holder.photoAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.photoAvatar.setVisibility(View.VISIBLE);
                            holder.letterAvatar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    holder.letterAvatar.setVisibility(View.VISIBLE);
                    holder.photoAvatar.setVisibility(View.GONE);
                    bindAvatar(holder, item);
                }
            } else {
                holder.letterAvatar.setVisibility(View.VISIBLE);
                holder.photoAvatar.setVisibility(View.GONE);
                bindAvatar(holder, item);
            }

            // An empty or null name shows the application's unknown text instead.
            if (!TextUtils.isEmpty(item.getName())) {
                holder.nameText.setText(item.getName());
            } else {
                holder.nameText.setText(CallBlockerProApplication.getUnknownText());
            }

            // The number line shows the sender as it is, even when it is empty.
            holder.numberText.setText(item.getSender());
            // The last date holds the date string and is parsed with the same day, short month,
            // year and kk:mm:ss:SSS pattern.
            String dateString = AppUtils.formatRelativeTime(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS", item.getLastDate()));
            holder.dateText.setText(dateString);

            // Each action listener is set again on every bind, so the captured position, item and
            // holder match the row's current entry. Each action first notifies the listener and
            // then collapses the row, and does neither when no listener is set.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCallClick(position, item);
                        collapseItem(holder, item);
                    }
                }
            });

            holder.smsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSmsClick(position, item);
                        collapseItem(holder, item);
                    }
                }
            });

            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemoveClick(position, item);
                        collapseItem(holder, item);
                    }
                }
            });

            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick(position, item);
                        collapseItem(holder, item);
                    }
                }
            });

            // Expanding is left to the listener, which receives the expandable layout. This
            // adapter only collapses it.
            holder.swipeIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExpand(item, holder.expandableLayout, position);
                    }
                }
            });
        }
    }

    private void collapseItem(WhitelistViewHolder holder, SmsRecord item) {
        // Clears the entry's draft flag before the expandable area is animated closed.
        item.setDraft(false);
        ViewAnimator.collapse(holder.expandableLayout);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Fills the letter avatar from values cached on the record. The color is kept in the sim slot
     * and the letter in the message id, and both are computed only when missing.
     */
    private void bindAvatar(WhitelistAdapter.WhitelistViewHolder holder, SmsRecord record) {
        try {
            // A sim slot of -1 marks a record that has no color yet. A random color from
            // ThemeProvider is stored in it, so the same record shows the same color on every
            // rebind.
            if (record.getSimSlot() == -1) {
                int color = ThemeProvider.getInstance().randomColor(context);
                record.setSimSlot(color);
            }
            holder.letterAvatar.setBackgroundColor(record.getSimSlot());
            //Set Name First Letter...
            if (!TextUtils.isEmpty(record.getName())) {
                // The letter is cached in the message id. For example, a name "xyz" stores "X".
                // Once set, the cached letter is reused without checking the name again.
                if (TextUtils.isEmpty(record.getMessageId())) {
                    String firstLet = record.getName().substring(0, 1).toUpperCase();
                    record.setMessageId(firstLet);
                }
                holder.letterAvatar.setTitleText(record.getMessageId());
            } else {
                // Without a name, the first letter of the unknown text, in upper case, is cached
                // instead.
                if (TextUtils.isEmpty(record.getMessageId())) {
                    String firstLet = CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase();
                    record.setMessageId(firstLet);
                }
                holder.letterAvatar.setTitleText(record.getMessageId());
            }
        } catch (Exception e) {
            // Any exception in the steps above falls back to a letter avatar with the unknown
            // text's first letter, and hides the photo view.
            holder.letterAvatar.setVisibility(View.VISIBLE);
            holder.photoAvatar.setVisibility(View.GONE);
            String firstLet = CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase();
            holder.letterAvatar.setTitleText(firstLet);
        }
    }

    public SmsRecord getEntry(int position) {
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

    static class WhitelistViewHolder {
        TextView countText;
        TextView nameText, numberText, dateText;
        ImageView callImage, removeImage, swipeIndicator;
        LinearLayout toolView, expandableLayout;
        RelativeLayout callView, smsView, removeView, editView;
        RoundedImageView photoAvatar;
        RoundedLetterView letterAvatar;
    }

    public void setListener(WhitelistAdapter.WhitelistItemListener listener) {
        this.listener = listener;
    }

    public interface WhitelistItemListener {

        void onSmsClick(int position, SmsRecord item);

        void onCallClick(int position, SmsRecord item);

        void onRemoveClick(int position, SmsRecord item);

        void onEditClick(int position, SmsRecord item);

        void onExpand(SmsRecord item, LinearLayout expandableLayout, int position);
    }
}
