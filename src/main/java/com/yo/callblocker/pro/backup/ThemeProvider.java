/*
 * Supplies theme-dependent colors and drawables, and caches the skin titles and a color palette
 * for the UI. Each getter turns its theme argument into a skin index, using the saved preference
 * when the argument is -1. Indexes 0 to 9 map to fixed theme resources, and 10 maps to the user's
 * custom skin color. The custom color and the action bar drawable read appContext, which only
 * reloadSkins or attachContext sets, so one of them should run before these getters. reloadSkins
 * starts an AsyncTask that fills the static skins list off the main thread, and getSkins returns
 * that list.
 */
package com.yo.callblocker.pro.backup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;

import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.Label;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Random;

public class ThemeProvider {
    /**
     * Created when the class loads, so getInstance returns this object unless the field is null;
     * volatile makes a replacement written in getInstance visible to other threads.
     */
    private volatile static ThemeProvider instance = new ThemeProvider();
    /**
     * Static and shared by every instance; null until loadSkinTitles first runs, then replaced by
     * a new list on each reload.
     */
    private static ArrayList<Label> skins;
    /**
     * Palette obtained on the first randomColor call and kept afterwards; it is recycled only when
     * getInstance builds a new instance.
     */
    private static TypedArray colorArray;
    /**
     * Last context given to reloadSkins or attachContext, and null before either runs; used for
     * the custom skin color and for the AppUtils rounded background.
     */
    private Context appContext;
    
    /**
     * Kept so a later reload can cancel a load that is still running.
     */
    private ThemeLoadTask loadTask;
    
    public static ThemeProvider getInstance() {
        if(instance == null) {
            // A TypedArray must be recycled once it is no longer used; clearing the field makes
            // the next randomColor call obtain a fresh array.
            if(colorArray != null) {
                colorArray.recycle();
                colorArray = null;
            }
            instance = new ThemeProvider();
        }
        return instance;
    }
    
    private ThemeProvider() {
        
    }
    
    /**
     * Picks one color uniformly from R.array.colors_name. Example: a 12-entry palette gives an
     * index from 0 to 11, and getColor returns 0 if that entry is not a color. An empty palette
     * makes nextInt throw IllegalArgumentException.
     */
    public int randomColor(Context context) {
        if(colorArray == null) {
            colorArray = context.getResources().obtainTypedArray(R.array.colors_name);
        }
        int index = new Random().nextInt(colorArray.length());
        return colorArray.getColor(index, 0);
    }
    
    public GradientDrawable getActionBarDrawable(Context context, int theme) {
        int skin = PrefStore.getThemeChange(context);
        // Example: theme -1 with saved value 3 gives skin 3 and theme4_actionbar_color; theme 5
        // ignores the saved value.
        skin = theme == -1 ? skin : theme;
        // Built before the switch as the fallback, so a skin outside 0 to 10 gets the theme1 color
        // instead of null.
        GradientDrawable drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme1_actionbar_color));
        switch (skin) {
            case 0:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme1_actionbar_color));
                break;
            case 1:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme2_actionbar_color));
                break;
            case 2:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme3_actionbar_color));
                break;
            case 3:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme4_actionbar_color));
                break;
            case 4:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme5_actionbar_color));
                break;
            case 5:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme6_actionbar_color));
                break;
            case 6:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme7_actionbar_color));
                break;
            case 7:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme8_actionbar_color));
                break;
            case 8:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme9_actionbar_color));
                break;
            case 9:
                drawable = AppUtils.roundedButtonBackground(appContext, context.getResources().getColor(R.color.theme10_actionbar_color));
                break;
            case 10:
                // Skin 10 has no color resource, so the user's chosen color is read from PrefStore
                // through appContext.
                drawable = AppUtils.roundedButtonBackground(appContext, PrefStore.getSkinColor(appContext));
                break;
        }
        return drawable;
    }
    
    /**
     * Wraps the skin's selected-button drawable with AppUtils.activeStateDrawable, using the same
     * index rules and theme1 fallback as getActionBarDrawable.
     */
    public StateListDrawable getButtonDrawable(Context context, int theme) {
        int skin = PrefStore.getThemeChange(context);
        skin = theme == -1 ? skin : theme;
        StateListDrawable drawable = AppUtils
                .activeStateDrawable(
                        context,
                        context.getResources().getDrawable(
                                R.drawable.theme1_btn_selected));
        switch (skin) {
            case 0:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme1_btn_selected));
                break;
            case 1:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme2_btn_selected));
                break;
            case 2:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme3_btn_selected));
                break;
            case 3:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme4_btn_selected));
                break;
            case 4:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme5_btn_selected));
                break;
            case 5:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme6_btn_selected));
                break;
            case 6:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme7_btn_selected));
                break;
            case 7:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme8_btn_selected));
                break;
            case 8:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme9_btn_selected));
                break;
            case 9:
                drawable = AppUtils
                        .activeStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme10_btn_selected));
                break;
            case 10:
                // The custom skin uses a plain ColorDrawable of the saved color instead of a
                // drawable resource.
                drawable = AppUtils.activeStateDrawable(context, new ColorDrawable(PrefStore.getSkinColor(appContext)));
                break;
        }
        return drawable;
    }
    
    /**
     * Same mapping as getButtonDrawable, but each drawable goes through
     * AppUtils.normalStateDrawable instead, so the two methods differ only in which helper builds
     * the state list.
     */
    public StateListDrawable getTintedButtonDrawable(Context context, int theme) {
        int skin = PrefStore.getThemeChange(context);
        skin = theme == -1 ? skin : theme;
        StateListDrawable drawable = AppUtils
                .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme1_btn_selected));
        switch (skin) {
            case 0:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme1_btn_selected));
                break;
            case 1:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme2_btn_selected));
                break;
            case 2:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme3_btn_selected));
                break;
            case 3:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme4_btn_selected));
                break;
            case 4:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme5_btn_selected));
                break;
            case 5:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme6_btn_selected));
                break;
            case 6:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme7_btn_selected));
                break;
            case 7:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme8_btn_selected));
                break;
            case 8:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(R.drawable.theme9_btn_selected));
                break;
            case 9:
                drawable = AppUtils
                        .normalStateDrawable(
                                context,
                                context.getResources().getDrawable(
                                        R.drawable.theme10_btn_selected));
                break;
            case 10:
                drawable = AppUtils.normalStateDrawable(context, new ColorDrawable(PrefStore.getSkinColor(appContext)));
                break;
        }
        return drawable;
    }
    
    //theme color as an ARGB int
    public int getActionBarColor(Context context, int theme) {
        // Same skin mapping as getActionBarDrawable, but it returns the raw color; getPrimaryColor
        // delegates here.
        int skin = PrefStore.getThemeChange(context);
        skin = theme == -1 ? skin : theme;
        
        // Fallback for a skin outside 0 to 10.
        int color = context.getResources().getColor(R.color.theme1_actionbar_color);
        switch (skin) {
            case 0:
                color = context.getResources().getColor(R.color.theme1_actionbar_color);
                break;
            case 1:
                color = context.getResources().getColor(R.color.theme2_actionbar_color);
                break;
            case 2:
                color = context.getResources().getColor(R.color.theme3_actionbar_color);
                break;
            case 3:
                color = context.getResources().getColor(R.color.theme4_actionbar_color);
                break;
            case 4:
                color = context.getResources().getColor(R.color.theme5_actionbar_color);
                break;
            case 5:
                color = context.getResources().getColor(R.color.theme6_actionbar_color);
                break;
            case 6:
                color = context.getResources().getColor(R.color.theme7_actionbar_color);
                break;
            case 7:
                color = context.getResources().getColor(R.color.theme8_actionbar_color);
                break;
            case 8:
                color = context.getResources().getColor(R.color.theme9_actionbar_color);
                break;
            case 9:
                color = context.getResources().getColor(R.color.theme10_actionbar_color);
                break;
            case 10:
                color = PrefStore.getSkinColor(appContext);
                break;
        }
        
        return color;
    }

    public int getPrimaryColor(Context context, int theme) {
        return getActionBarColor(context, theme);
    }

    /**
     * Dialogs reuse the rounded action bar background, so both change together with the skin.
     */
    public GradientDrawable getDialogBackground(Context context, int theme) {
        return getActionBarDrawable(context, theme);
    }

    public StateListDrawable getButtonBackground(Context context, int theme) {
        return getButtonDrawable(context, theme);
    }
    
    public int getScreenBgColor(Context context, int theme) {
        int skin = PrefStore.getThemeChange(context);
        skin = theme == -1 ? skin : theme;
        int color;

        // The switch has only a default branch, so every skin index, including 10, yields
        // R.color.screen_bg.
        switch (skin) {
        default:
            color = context.getResources().getColor(R.color.screen_bg);
            break;
        }

        return color;
    }
    
  //the button text style
    public int getButtonTextStyle(Context context, int theme) {
        // Ignores both parameters, so every theme shares one button text style.
        return R.style.ButtonTextStyle;
    }

    /**
     * Stores the given context, or the application context when it is null, cancels any earlier
     * load and then starts a new one.
     */
    public void reloadSkins(Context context) {
        if(context != null) {
            appContext = context;
        } else {
            appContext = CallBlockerProApplication.getAppContext();
        }
        
        if(loadTask != null) {
            // cancel(true) asks the running task to stop and may interrupt its thread; dropping
            // the reference means only the newest task is tracked.
            loadTask.cancel(true);
            loadTask = null;
        }
        

        // An AsyncTask instance can execute only once, so each reload needs a new one.
        loadTask = new ThemeLoadTask();
        loadTask.execute();
        
    }
    
    /**
     * Runs attachContext on a background thread and returns false if it threw, true otherwise. It
     * reads the outer appContext when it runs, not when it is created, so a later reloadSkins call
     * can change which context it uses.
     */
    public class ThemeLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                attachContext(appContext);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Rebuilds the static skins list with one Label for each R.array.skin_titles entry, in
     * resource order.
     */
    public void loadSkinTitles(Context context) {
        if (skins != null) {
            // The old list is emptied before it is replaced, so a caller still holding the list
            // from getSkins sees it become empty.
            skins.clear();
            skins = null;
        }
        skins = new ArrayList<Label>();
        String[] skinTitles = context.getResources().getStringArray(
                R.array.skin_titles);

        for (int i = 0; i < skinTitles.length; i++) {
            Label skinItem = new Label();
            skinItem.setText(skinTitles[i]);
            skins.add(skinItem);
        }
    }
    
    /**
     * Assigns appContext even when it is null; titles load only for a non-null context, so null
     * leaves skins as it was.
     */
    public void attachContext(Context context) {
        appContext = context;
        if(appContext != null) {
            loadSkinTitles(appContext);
        }
        
    }
    
    /**
     * Returns the shared list itself, which is null before the first load and may be replaced
     * while the background task runs.
     */
    public ArrayList<Label> getSkins() {
        return skins;
    }
    
}
