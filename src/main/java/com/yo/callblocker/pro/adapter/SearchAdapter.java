/*
 * Shows SmsMessage entries as rows with a name, number, message text, absolute and relative time
 * and a subject tag. Each row also has an expandable tool area with call, SMS and remove actions.
 * getView inflates a row once, keeps a holder of its child views in the tag, and passes every row,
 * new or reused, to bindView, which fills the views from the entry at that position. Action taps
 * go to the listener and collapse the tool area, and a tap on the swipe indicator asks the
 * listener to expand it. The tag texts are read from resources once, in the constructor.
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

import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Localized tag texts, loaded once so that bindView does no resource lookups for each row.
     */
    private String seriesLabel, wordLabel, callLabel, smsLabel, batteryLabel, internationalLabel, privateLabel;
    private ArrayList<SmsMessage> items;
    private SearchAdapter.SearchItemListener listener;

    public SearchAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        seriesLabel = context.getResources().getString(R.string.series);
        wordLabel = context.getResources().getString(R.string.word);
        callLabel = context.getResources().getString(R.string.call);
        smsLabel = context.getResources().getString(R.string.sms);
        batteryLabel = context.getResources().getString(R.string.battery_block);
        internationalLabel = context.getResources().getString(R.string.international);
        privateLabel = context.getResources().getString(R.string.private_reason);
    }

    public void setItems(ArrayList<SmsMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        // Only a fresh row builds a holder. A reused row keeps the holder in its tag, so the
        // one-time setup done here, the tag color and the hidden remove action, carries over to
        // every reuse.
        if (convertView == null) {
            view = inflater.inflate(R.layout.search_item_layout, null);
            final SearchAdapter.SearchViewHolder holder = new SearchAdapter.SearchViewHolder();

            holder.countText = (TextView) view.findViewById(R.id.message_item_count_notifications);
            holder.featuredText = (TextView) view.findViewById(R.id.message_featured_textview);
            holder.nameText = (TextView) view.findViewById(R.id.name_textview);
            holder.numberText = (TextView) view.findViewById(R.id.number_textview);
            holder.messageText = (TextView) view.findViewById(R.id.message_textview);
            holder.dateText = (TextView) view.findViewById(R.id.date_textview);
            holder.timeText = (TextView) view.findViewById(R.id.time_textview);
            holder.toolView = (LinearLayout) view.findViewById(R.id.sms_item_tool_view);
            holder.callView = (RelativeLayout) view.findViewById(R.id.sms_item_call_view);
            holder.smsView = (RelativeLayout) view.findViewById(R.id.sms_item_sms_view);
            holder.removeView = (RelativeLayout) view.findViewById(R.id.sms_item_remove_view);
            holder.callImage = (ImageView) view.findViewById(R.id.sms_item_call_imageview);
            holder.smsImage = (ImageView) view.findViewById(R.id.sms_item_sms_imageview);
            holder.swipeIndicator = (ImageView) view.findViewById(R.id.message_swipe_indicator);
            // The featured label takes the action bar color of the saved theme (theme index -1).
            // This runs once per inflated row.
            holder.featuredText.setBackgroundDrawable(new ColorDrawable(ThemeProvider
                    .getInstance().getActionBarColor(context, -1)));
            holder.expandableLayout = (LinearLayout) view.findViewById(R.id.expandableLayout);

            // The remove action starts hidden, and bindView never changes its visibility.
            holder.removeView.setVisibility(View.GONE);
            view.setTag(holder);

        } else {
            view = convertView;
        }

        // bindView reads only the holder from the view's tag, so it can also refresh a row that
        // was already inflated.
        bindView(position, view);
        return view;
    }

    public void bindView(final int position, View view) {
        final SearchAdapter.SearchViewHolder holder = (SearchAdapter.SearchViewHolder) view.getTag();
        final SmsMessage item = getEntry(position);

        // holder is null for a view not built by getView, and item is null when no list is set. In
        // either case the row is left unchanged.
        if (holder != null && item != null) {

            // An empty or null contact name shows the application's unknown text instead.
            if (!TextUtils.isEmpty(item.getContactName())) {
                holder.nameText.setText(item.getContactName());
            } else {
                holder.nameText.setText(CallBlockerProApplication.getUnknownText());
            }

            // Each of the subjects "series", "word", "call", "sms", "international", "battery" and
            // "private number" shows its own label. Call, sms, international and battery also
            // enable the SMS action. Any other value, or an empty subject, changes neither the tag
            // nor its visibility.
            if (!TextUtils.isEmpty(item.getSubject())) {
                if (item.getSubject().equals("series")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(seriesLabel);
                } else if (item.getSubject().equals("word")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(wordLabel);
                } else if (item.getSubject().equals("call")) {
                    holder.smsView.setEnabled(true);
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(callLabel);
                } else if (item.getSubject().equals("sms")) {
                    holder.smsView.setEnabled(true);
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(smsLabel);
                } else if (item.getSubject().equals("international")) {
                    holder.smsView.setEnabled(true);
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(internationalLabel);
                } else if (item.getSubject().equals("battery")) {
                    holder.smsView.setEnabled(true);
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(batteryLabel);
                } else if (item.getSubject().equals("private number")) {
                    holder.featuredText.setVisibility(View.VISIBLE);
                    holder.featuredText.setText(privateLabel);
                }
            }

            // The date and time fields are joined with one space and parsed into milliseconds with
            // a day, short month, year and kk:mm:ss:SSS pattern. The result is then formatted with
            // the user's date format from PrefStore.
            holder.dateText.setText(AppUtils.formatDate(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS",
                    item.getDate() + " " + item.getTime()), PrefStore.getDateFormat(context)));
            holder.numberText.setText(item.getAddress());
            // The message line shows the service center field of the entry.
            holder.messageText.setText(item.getServiceCenter());

            // The same joined string is parsed a second time to give the long relative time text.
            String dateString = AppUtils.formatRelativeTimeLong(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS", item.getDate() + " " + item.getTime()));
            holder.timeText.setText(dateString);
            // The count badge is always hidden in this list.
            holder.countText.setVisibility(View.GONE);

            // Every listener is set again on each bind, so the position, item and holder it
            // captures match the row's current entry.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call action collapses the row even when no listener is set. The SMS and
                    // remove actions below collapse only when a listener is set, and only after
                    // notifying it.
                    collapseItem(holder, item);
                    if (listener != null) {
                        listener.onCallClick(position, item);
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

            holder.swipeIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The adapter does not expand the row itself. The listener receives the
                        // expandable layout and opens it.
                        listener.onExpand(item, holder.expandableLayout, position);
                    }
                }
            });
        }
    }

    private void collapseItem(SearchViewHolder holder, SmsMessage item) {
        // Clears the entry's deleted flag before the tool area is animated closed.
        item.setDeleted(false);
        ViewAnimator.collapse(holder.expandableLayout);
    }

    public void setListener(SearchAdapter.SearchItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public SmsMessage getEntry(int position) {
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

    static class SearchViewHolder {
        TextView countText, featuredText;
        TextView nameText, numberText, messageText, dateText, timeText;
        ImageView callImage, smsImage, swipeIndicator;
        LinearLayout toolView, expandableLayout;
        RelativeLayout callView, smsView, removeView;
    }

    public interface SearchItemListener {

        void onSmsClick(int position, SmsMessage item);

        void onCallClick(int position, SmsMessage item);

        void onRemoveClick(int position, SmsMessage item);

        /**
         * The expand callback receives the layout to open. The adapter itself only ever collapses
         * it.
         */
        void onExpand(SmsMessage item, LinearLayout expandableLayout, int position);
    }
}
