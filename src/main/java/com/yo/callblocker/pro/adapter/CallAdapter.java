/*
 * Shows call log entries, held as SmsMessage objects, in recycled rows of call_item_layout.
 * getView inflates a row once, keeps its views in a CallViewHolder tag and hands off to bindView.
 * bindView fills the name, number, a date in the user's chosen format, a relative time, a reason
 * label taken from the subject, and read or unread styling. The entry's isDeleted flag holds
 * whether the row's tool area is expanded. Call and SMS taps collapse the row and clear that flag
 * before notifying the CallListener, while remove and swipe taps only notify it.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class CallAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SmsMessage> items;
    private CallListener listener;
    private LayoutInflater inflater;

    /**
     * Localized reason labels, chosen by matching the entry subject in bindView.
     */
    private String seriesLabel;
    private String wordLabel;
    private String batteryLabel;

    private String internationalLabel;
    private String privateLabel;
    private String scheduleLabel;

    /**
     * All labels are read once here, so an existing adapter keeps showing the texts it loaded.
     */
    public CallAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.seriesLabel = this.context.getResources().getString(R.string.series);
        this.wordLabel = this.context.getResources().getString(R.string.word);

        this.batteryLabel = this.context.getResources().getString(
                R.string.battery_block);

        this.internationalLabel = this.context.getResources().getString(
                R.string.international);
        this.privateLabel = this.context.getResources().getString(
                R.string.private_reason);
        this.scheduleLabel = this.context.getResources().getString(
                R.string.schedule_reason);
    }

    /**
     * Keeps the given list by reference and refreshes; with no list set, getCount is 0 and itemAt
     * returns null.
     */
    public void setItems(ArrayList<SmsMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.call_item_layout, null);
            CallViewHolder holder = new CallViewHolder();
            holder.expandableLayout = (LinearLayout) convertView.findViewById(R.id.call_expandableLayout);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
            holder.featuredText = (TextView) convertView.findViewById(R.id.call_featured_textview);
            holder.countBadge = (TextView) convertView.findViewById(R.id.call_item_count_notifications);
            holder.numberText = (TextView) convertView.findViewById(R.id.number_textview);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_textview);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
            holder.toolView = (LinearLayout) convertView.findViewById(R.id.call_item_tool_view);
            holder.callView = (RelativeLayout) convertView.findViewById(R.id.call_item_call_view);
            holder.smsView = (RelativeLayout) convertView.findViewById(R.id.call_item_sms_view);
            holder.removeView = (RelativeLayout) convertView.findViewById(R.id.call_item_remove_view);
            holder.callImage = (ImageView) convertView.findViewById(R.id.call_item_call_imageview);
            holder.smsImage = (ImageView) convertView.findViewById(R.id.call_item_sms_imageview);
            holder.swipeIndicator = (ImageView) convertView.findViewById(R.id.call_swipe_indicator);
            // The badge background is set from ThemeProvider once per inflated row, not on every
            // bind, so a later theme change reaches only newly inflated rows.
            holder.countBadge.setBackgroundDrawable(new ColorDrawable(ThemeProvider.getInstance().getActionBarColor(context, -1)));
            convertView.setTag(holder);
        }
        bindView(position, convertView);
        return convertView;
    }

    /**
     * Holds each row's child views so rebinding a recycled row needs no lookups.
     */
    static class CallViewHolder {
        TextView nameText;
        TextView featuredText;
        TextView countBadge;
        TextView numberText;
        TextView dateText;
        TextView timeText;
        RelativeLayout callView;
        RelativeLayout smsView;
        RelativeLayout removeView;
        LinearLayout toolView;
        LinearLayout expandableLayout;
        ImageView smsImage;
        ImageView callImage;
        ImageView swipeIndicator;
    }

    public void bindView(final int position, View view) {
        // A row without a holder tag, or a position without an entry, is not bound.
        final CallViewHolder holder = (CallViewHolder) view.getTag();
        final SmsMessage entry = itemAt(position);
        if (holder != null && entry != null) {

            // isDeleted() stands for the expanded state here, so a recycled row opens or closes to
            // match its entry.
            if (entry.isDeleted()) {
                holder.expandableLayout.setVisibility(View.VISIBLE);
            } else {
                holder.expandableLayout.setVisibility(View.GONE);
            }

            holder.nameText.setText(entry.getContactName());
            holder.numberText.setText(entry.getAddress());

            // The date text and time text are joined with one space before being parsed with this
            // pattern. Both displays parse the same joined text: dateText formats it with the date
            // format from PrefStore, and timeText shows the longer relative form.
            String longDate = "d MMM yyyy kk:mm:ss:SSS";

            long milliseconds = AppUtils.parseDateMillis(longDate,
                    entry.getDate() + " " + entry.getTime());
            String shortDate = AppUtils.formatDate(milliseconds,
                    PrefStore.getDateFormat(context));
            holder.dateText.setText(shortDate);

            milliseconds = AppUtils.parseDateMillis(longDate,
                    entry.getDate() + " " + entry.getTime());
            String formattedDate = AppUtils.formatRelativeTimeLong(milliseconds);
            holder.timeText.setText(formattedDate);

            // Subject keys map to localized reason labels, and an unknown or empty key hides the label.
            // Matching is exact and case-sensitive, so "private number" must include the space.
            if (!TextUtils.isEmpty(entry.getSubject())) {
                if (entry.getSubject().equals("series")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(seriesLabel);
                } else if (entry.getSubject().equals("word")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(wordLabel);
                } else if (entry.getSubject().equals("battery")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(batteryLabel);
                } else if (entry.getSubject().equals("international")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(internationalLabel);
                } else if (entry.getSubject().equals("private number")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(privateLabel);
                } else if (entry.getSubject().equals("schedule")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(scheduleLabel);
                } else {
                    holder.featuredText.setVisibility(View.GONE);
                }
            } else {
                holder.featuredText.setVisibility(View.GONE);
            }

            // Only the exact string "read" counts as read; any other value gets the unread name
            // style and a visible badge.
            if (entry.getReadState().equals("read")) {
                holder.nameText.setTextAppearance(context, R.style.NameTextStyle);
                holder.countBadge.setVisibility(View.GONE);
            } else {
                holder.nameText.setTextAppearance(context, R.style.NameUnreadTextStyle);
                holder.countBadge.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind so a recycled row reports its current position
            // and entry.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Collapsing first clears the entry's expanded flag, so the row stays closed
                    // when it is bound again after the listener acts.
                    collapseItem(holder, entry);

                    if (listener != null) {
                        listener.onCall(position, entry);
                    }

                }

            });

            holder.smsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    collapseItem(holder, entry);

                    if (listener != null) {
                        listener.onSms(position, entry);
                    }

                }

            });

            // Unlike call and SMS, remove neither collapses the row nor clears the entry's
            // expanded flag.
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemove(position, entry);
                    }
                }
            });

            // The adapter passes the layout to onToggleExpand and changes neither the layout nor
            // the entry flag here.
            holder.swipeIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onToggleExpand(entry, holder.expandableLayout, position);
                    }
                }
            });
        }
    }

    /**
     * The flag is cleared before the animation so the data and the view agree;
     * ViewAnimator.collapse animates the layout.
     */
    private void collapseItem(final CallViewHolder holder, final SmsMessage entry) {
        entry.setDeleted(false);
        ViewAnimator.collapse(holder.expandableLayout);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    public SmsMessage itemAt(int position) {
        // Returns null when no list is set; ArrayList.get throws for a position outside the list.
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when entries move.
        return position;
    }

    public void setListener(CallListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks receive the position and entry captured at the row's last bind, and onToggleExpand
     * also gets that row's expandable layout.
     */
    public interface CallListener {
        void onCall(int position, SmsMessage entry);

        void onSms(int position, SmsMessage entry);

        void onRemove(int position, SmsMessage entry);

        void onToggleExpand(SmsMessage entry, View expandableLayout, int position);
    }
}
