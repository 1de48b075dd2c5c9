/*
 * Lists BlockRule entries on a restore screen. getView makes a new holder on every call, recycled
 * views included, colours the tool bar from the theme, and then hands off to bindView. bindView
 * reads the holder back from the view tag and fills in the texts. It sets visibility from the
 * rule's type and flags, animates the done view for enabled rules, and passes restore clicks to
 * the listener with position and item. selectAll marks every rule selected and refreshes.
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class RestoreBlackListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BlackListClickListener itemClickListener;
    private ArrayList<BlockRule> items;
    private Context context;

    public RestoreBlackListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setItems(ArrayList<BlockRule> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(BlackListClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public BlockRule getItemAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No item is skipped. A null list does nothing and sends no refresh.
     */
    public void selectAll() {
        if (items != null) {
            for (BlockRule item : items) {
                item.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.restore_blacklist_item_layout,
                    null);
        }

        // The holder and all findViewById lookups are redone on each call, and the view's tag is
        // overwritten even when convertView was recycled.
        holder = new ViewHolder();
        holder.dividerView = (ImageView) convertView.findViewById(R.id.call_divider);
        holder.nameText = (TextView) convertView.findViewById(R.id.name_textview);
        holder.numberText = (TextView) convertView.findViewById(R.id.number_textview);
        holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
        holder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);
        holder.doneView = (RelativeLayout) convertView.findViewById(R.id.done_view);
        holder.toolView = (LinearLayout) convertView.findViewById(R.id.tool_view);
        holder.callView = (RelativeLayout)convertView.findViewById(R.id.call_view);
        holder.restoreView = (RelativeLayout)convertView.findViewById(R.id.restore_view);
        holder.callImage = (ImageView)convertView.findViewById(R.id.call_imageview);

        // The tool bar colour comes from ThemeProvider's action bar colour and is reapplied on
        // every bind.
        holder.toolView.setBackgroundDrawable(new ColorDrawable(ThemeProvider
                .getInstance().getActionBarColor(context,
                        -1)));

        convertView.setTag(holder);

        bindView(position, convertView);
        return convertView;
    }

    /**
     * Depends on getView having set a ViewHolder tag on the view. With no tag or a null item,
     * nothing is bound.
     */
    public void bindView(final int position, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final BlockRule item = getItemAt(position);
        if (holder != null && item != null) {

            if (!TextUtils.isEmpty(item.getPattern())) {
                holder.nameText.setText(item.getPattern());
            } else {
                holder.nameText.setText(CallBlockerProApplication.getUnknownText());
            }

            // The types "word" and "series" show the done view and hide the call controls, and
            // any other non-empty type does the reverse. An empty type leaves these views as
            // they were.
            if (!TextUtils.isEmpty(item.getType())) {

                if (item.getType().equals("word") || item.getType().equals("series")) {
                    holder.doneView.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.GONE);
                    holder.callView.setVisibility(View.GONE);
                } else {
                    holder.doneView.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.callView.setVisibility(View.VISIBLE);
                }
            }

            holder.numberText.setText(item.getCaller());

            // The date is rebuilt by joining label and note with one space. The result is parsed
            // with the pattern "d MMM yyyy kk:mm:ss:SSS" and shown in the user's date format. So
            // the label must hold the day, month and year, and the note the time with
            // milliseconds.
            holder.dateText.setText(AppUtils.formatDate(AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS",item.getLabel() + " "+ item.getNote()),
                    PrefStore.getDateFormat(context)));

            // Runs after the type check, so a disabled rule ends with the done view hidden even
            // for "word" or "series". An enabled rule replays a 400 ms slide-in on every bind and
            // makes the view visible when the animation starts.
            if (item.isEnabled()) {

                YoYo.with(Techniques.SlideInRight).duration(400).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        holder.doneView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(holder.doneView);


            } else {
                holder.doneView.setVisibility(View.GONE);
            }

            // The call icon shows whether blocking is enabled for this rule.
            if(item.isBlockEnabled()){
                holder.callImage.setBackgroundResource(R.drawable.call_enabled);
            }else{
                holder.callImage.setBackgroundResource(R.drawable.call_blocked);
            }

            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The click passes this row's captured position and item to the listener, if one is
            // set at click time.
            holder.restoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(position,item);
                    }
                }
            });

        }
    }

    static class ViewHolder {

        RelativeLayout callView,restoreView;
        LinearLayout toolView;
        ImageView dividerView, checkImage, callImage;
        TextView nameText, numberText, dateText;
        RelativeLayout doneView;

    }

    public interface BlackListClickListener {
        void onItemClick(int position, BlockRule item);
    }

}
