/*
 * Builds the rows of a drawer menu from DrawerItem objects, each showing an icon and a title, with
 * a zoom-in animation started on every bind. The row titled with the slider_updates string at
 * position 4 is relabelled and flashed when a stored mandatory version is above the installed
 * version code. That code is read once from the package manager in the constructor. A new row view
 * is inflated on every getView call, so no row state carries over.
 */
package com.yo.callblocker.pro.adapter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.DrawerItem;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private final Activity activity;
    private List<DrawerItem> items;
    /**
     * Stays 0 when the package lookup fails, and a 0 here turns off the update check in getView.
     */
    private int versionCode;


    public MenuAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        PackageInfo pInfo;
        try {
            // Only versionCode is used from the returned PackageInfo.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void setItems(ArrayList<DrawerItem> drawerItems) {
        this.items = drawerItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return getItemAt(position);
    }

    public DrawerItem getItemAt(int position) {

        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DrawerItem item = getItemAt(position);
        // Inflates a new row on every call instead of reusing convertView, so every row runs its
        // animation again each time it is bound.
        View vi = inflater.inflate(R.layout.row_menu, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) vi.findViewById(R.id.text_name);
        viewHolder.icon = (ImageView) vi.findViewById(R.id.image);
        vi.setTag(viewHolder);

        ViewHolder holder = (ViewHolder) vi.getTag();
        if ((holder != null) && (item != null)) {
            holder.icon.setImageResource(item.getIconRes());
            holder.name.setText(item.getTitle());
            // Later rows animate more slowly: duration is position * 100 + 1 ms, so position 0
            // takes 1 ms and position 3 takes 301 ms, each after a 100 ms delay.
            YoYo.with(Techniques.ZoomInUp).duration(position * 100 + 1).delay(100L).playOn(holder.icon);
            try {
                // Both the title and the position must match. A renamed or moved updates item is
                // never relabelled.
                if (item.getTitle().equals(activity.getString(R.string.slider_updates)) && position == 4) {
                    // All three checks must pass. For example, a mandatory value of 12 with
                    // versionCode 10 shows the new-updates label, while a mandatory value of 0 or
                    // a versionCode of 0 leaves the title as it is.
                    if (PrefStore.getMandatory(activity) != 0 && (versionCode != 0) && (PrefStore.getMandatory(activity) > versionCode)) {
                        holder.name.setText(activity.getString(R.string.new_updates));
                        AppUtils.flashView(holder.name);
                        AppUtils.flashView(holder.icon);
                    }
                } else {
                    // Runs for every row other than the updates row, clearing any animation set on
                    // the row view itself.
                    vi.clearAnimation();
                }
            } catch (Exception e) {
                // Any exception from the title or preference checks is only printed, so the row is
                // still returned.
                e.printStackTrace();
            }
        }

        return vi;
    }

    static class ViewHolder {
        TextView name;
        ImageView icon;

    }
}
