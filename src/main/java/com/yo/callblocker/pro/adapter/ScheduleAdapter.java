/*
 * Lists schedule Details rows. Each row shows the from and to times, a repeat or one-time label,
 * and either the repeat days or a formatted date. The constructor loads the label strings and
 * records today's date once as a day-month-year string, used to decide whether "once_time" rows
 * are outdated. The remove icon and the outdated-delete icon both pass the item and position to
 * the same listener.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Details;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Package-private; set through setItemClickListener.
     */
    ScheduleClickListener itemClickListener;
    private ArrayList<Details> items;
    private Context context;
    private String repeatText, oneTimeText, dayText, dateText;
    private Calendar calendar;
    private int currentYear, currentMonth, currentDay;
    private String todayString;

    public ScheduleAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        repeatText = this.context.getResources().getString(R.string.repeat);
        oneTimeText = this.context.getResources().getString(R.string.one_time);
        dayText = this.context.getResources().getString(R.string.day);
        dateText = this.context.getResources().getString(R.string.date);

        // Today is captured only once, at construction, so an adapter kept alive past midnight
        // still compares against that day. The month gets +1 because Calendar months are
        // zero-based. Parts are not zero-padded: day 7 with month index 2 gives "7-3-" followed by
        // the year.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayString = currentDay + "-" + currentMonth + "-"
                + currentYear;


    }

    public void setItems(ArrayList<Details> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Details item = getItemAt(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_item_layout,
                    null);

            holder = new ViewHolder();
            holder.featuredText = (TextView) convertView
                    .findViewById(R.id.schedule_featured_textview);
            holder.removeImage = (ImageView) convertView
                    .findViewById(R.id.schedule_remove_imageview);
            holder.fromTimeText = (TextView) convertView
                    .findViewById(R.id.from_time_value_textview);
            holder.toTimeText = (TextView) convertView
                    .findViewById(R.id.to_time_value_textview);
            holder.dayText = (TextView) convertView
                    .findViewById(R.id.schedule_day_textview);
            holder.outdatedText = (TextView) convertView
                    .findViewById(R.id.outdated_textview);
            // The day text colour is applied only when a row is inflated, so recycled rows keep
            // the colour from when they were created.
            holder.dayText.setTextColor(ThemeProvider
                    .getInstance().getActionBarColor(context,
                            -1));
            holder.outdatedDeleteImage = (ImageView) convertView
                    .findViewById(R.id.outdated_delete_textview);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        if (holder != null && item != null) {

            holder.fromTimeText.setText(item.getFromTime());
            holder.toTimeText.setText(item.getToTime());

            if (!TextUtils.isEmpty(item.getType())) {

                // Only "repeat" counts as repeating. Any other non-empty type is shown as
                // one-time, with the date parsed as "dd-MM-yyyy".
                if (item.getType().equals("repeat")) {
                    holder.featuredText.setText(repeatText);
                    // An empty day field leaves dayText untouched in this branch.
                    if (!TextUtils.isEmpty(item.getDay())) {
                        // The day field holds a comma list. Each entry goes through
                        // getDayNameByIndex and gets a space after it, so three entries give three
                        // words and a trailing space.
                        ArrayList<String> splitDays = AppUtils.splitCommaList(item.getDay());
                        String dayNames = "";
                        if (splitDays != null && splitDays.size() > 0) {
                            for (int i = 0, size = splitDays.size(); i < size; i++) {
                                dayNames = dayNames + AppUtils.getDayNameByIndex(splitDays.get(i)) + " ";
                            }
                        }
                        holder.dayText.setText(dayNames);
                    }

                } else {
                    holder.featuredText.setText(oneTimeText);
                    String date = AppUtils.formatDate(AppUtils.parseDateMillis("dd-MM-yyyy", item.getDate()),
                            PrefStore.getDateFormat(context));
                    holder.dayText.setText(date);
                }
            }

            // Checked only for "once_time". The row counts as current only when
            // isDateOnOrAfter(today, date) holds and, on today's date, isTimeBetween(from, to).
            // Otherwise the outdated text and delete icon are shown.
            if (!TextUtils.isEmpty(item.getType()) && item.getType().equals("once_time")) {

                boolean isCurrentDate = AppUtils.isDateOnOrAfter(todayString,item.getDate());
                // True for any date other than today. Only a row dated today is further limited by
                // the from and to times.
                boolean isTimeBetween = !AppUtils.isSameDate(todayString, item.getDate()) || AppUtils.isTimeBetween(item.getFromTime(),item.getToTime());
                Log.d("TEST","isTimeBetween->" + isTimeBetween);
                Log.d("TEST","isCurrentDate->" + isCurrentDate);
                Log.d("TEST","item.getDate()->" + item.getDate());
                // Both views are set in every case, so a recycled row never keeps the previous
                // row's outdated marker.
                if (isCurrentDate && isTimeBetween) {
                    holder.outdatedText.setVisibility(View.GONE);
                    holder.outdatedDeleteImage.setVisibility(View.GONE);
                } else {
                    holder.outdatedText.setVisibility(View.VISIBLE);
                    holder.outdatedDeleteImage.setVisibility(View.VISIBLE);
                }


            } else {
                // Rows of any type other than "once_time", including "repeat", are never shown as
                // outdated.
                holder.outdatedText.setVisibility(View.GONE);
                holder.outdatedDeleteImage.setVisibility(View.GONE);
            }

            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
                    }
                }
            });

            // Calls the listener exactly as the remove icon does, so the listener cannot tell
            // which icon was clicked.
            holder.outdatedDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Does no bounds check; a position outside the list throws from ArrayList.get.
     */
    public Details getItemAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView featuredText, fromTimeText, toTimeText, dayText, outdatedText;
        ImageView removeImage, outdatedDeleteImage;
    }

    public void setItemClickListener(ScheduleClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Note the argument order here is item, then position, unlike the other adapters' listeners.
     */
    public interface ScheduleClickListener {
        void onItemClick(Details item, int position);
    }


}
