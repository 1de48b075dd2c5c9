/*
 * Lets the user pick a battery level from two parallel string-array resources and saves it to
 * preferences. onCreate logs a screen-launch event, marks the result cancelled, and wires and
 * colours the views. loadOptions then builds one Setting per label, marks the one whose value
 * matches the stored percentage and preselects the stored position. Row taps only move the
 * adapter's selection; the done button or view saves the position and matching value, broadcasts a
 * settings update and finishes with RESULT_OK.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.BatteryAdapter;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Setting;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class ChooseBatteryPercentageActivity extends Activity {

    private Context context;
    private ListView listView;
    private RelativeLayout rootView;
    private RelativeLayout titleBar;
    private BatteryAdapter adapter;
    private FloatingActionButton doneButton;

    private ArrayList<Setting> batteryOptions;
    private Setting selectedOption;
    /**
     * Labels and stored values are parallel arrays: index i of levelValues is the value for label
     * i, so levelValues must be at least as long as levelLabels.
     */
    private String[] levelLabels;
    private String[] levelValues;

    private int lastFirstVisible;
    private boolean listScrolledUp;
    private Animation hideAnimation;
    private Animation showAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_layout);
        context = this;
        AnalyticsTracker.getInstance().logEvent(context, "Battery level screen launched");
        // Set first so that leaving through back reports RESULT_CANCELED; both done paths
        // overwrite it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        // initViews assigns doneButton and listView, which applyTheme and loadOptions then use, so
        // this order is required.
        initViews();
        applyTheme();
        loadOptions();
    }

    public void viewClickHandler(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_view:
                finish();
                break;
            case R.id.done_imageview:
                // The adapter's selected position is used both to store the position and to index
                // levelValues, so the saved value is the one paired with the highlighted label.
                selectedOption = adapter.getSelected();
                if (selectedOption != null) {
                    PrefStore.setBatteryPercentagePosi(context, adapter.getSelectedPosition());
                    PrefStore.setBatteryPercentage(context, levelValues[adapter.getSelectedPosition()]);
                    sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
                }
                // RESULT_OK is set even when no option was selected and nothing was saved.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == null) {
                return;
            }

            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Each call rebuilds the option list from resources, so it reflects the currently stored
     * percentage.
     */
    private void loadOptions() {
        levelLabels = getResources().getStringArray(R.array.battery_string_items);
        levelValues = getResources().getStringArray(R.array.battery_value_items);
        batteryOptions = new ArrayList<Setting>();
        int optionsSize = levelLabels.length;
        for (int i = 0; i < optionsSize; i++) {
            Setting opt = new Setting();
            opt.setLabel(levelLabels[i]);
            // Compares the stored value with each resource value; on a match the option is marked
            // and its index is saved as the position. For example, if the stored value equals
            // levelValues[2], option 2 is selected and position 2 is stored. With no match, the
            // previously stored position is kept and used below.
            if (levelValues[i].equals(PrefStore.getBatteryPercentage(context))) {
                opt.setSelected(true);
                selectedOption = opt;
                PrefStore.setBatteryPercentagePosi(context, i);
            } else {
                opt.setSelected(false);
            }

            batteryOptions.add(opt);
        }

        // batteryOptions is never null here; the size check shows the list only when the label
        // array is non-empty.
        if (batteryOptions != null && batteryOptions.size() > 0) {
            if (adapter == null) {
                adapter = new BatteryAdapter(context);
            }

            listView.setVisibility(View.VISIBLE);
            adapter.setItems(batteryOptions);
            // The adapter's selection comes from the stored position written in the loop above,
            // not from the Setting flags directly.
            adapter.setSelectedPosition(PrefStore.getBatteryPercentagePosi(context));
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);
        listView.setOnItemClickListener(itemClickListener);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = adapter.getSelected();
                if (selectedOption != null) {
                    PrefStore.setBatteryPercentagePosi(context, adapter.getSelectedPosition());
                    PrefStore.setBatteryPercentage(context, levelValues[adapter.getSelectedPosition()]);
                    sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
        // On each scroll-state change, the done button animates in when the first visible row
        // index has grown since the previous change and out when it has shrunk; an equal index
        // leaves the button as it is.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                final int currentFirstVisible = listView.getFirstVisiblePosition();

                if (currentFirstVisible > lastFirstVisible) {
                    listScrolledUp = false;

                    doneButton.setShowAnimation(showAnimation);
                    doneButton.show(true);
                } else if (currentFirstVisible < lastFirstVisible) {
                    listScrolledUp = true;
                    if (listScrolledUp) {
                        listScrolledUp = false;

                        doneButton.setHideAnimation(hideAnimation);
                        doneButton.hide(true);
                    }
                }

                lastFirstVisible = currentFirstVisible;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    private void applyTheme() {
        if (rootView == null) {
            rootView = (RelativeLayout) findViewById(R.id.rootview);
        }

        if (titleBar == null) {
            titleBar = (RelativeLayout) findViewById(R.id.title_bar_view);
        }

        // All five colour calls pass -1 as the second argument, and the button's normal, pressed
        // and ripple colours equal the title bar colour.
        titleBar.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }
}
