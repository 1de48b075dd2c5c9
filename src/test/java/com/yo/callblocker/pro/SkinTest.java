/*
 * Checks the skin chooser from start to finish: the list rows and their free or premium marks, the
 * purchase gate on premium skins, applying a stock skin or a colour picked on the hue ring, and a
 * saved choice kept when the list is empty. setUp waits for the background skin load, makes later
 * AsyncTasks run at once, and opens a SettingsActivity that stays alive through each test. Each
 * test then opens ThemeActivity through open() and reads the result two ways: the stored theme
 * index in PrefStore, and the title bar colour of that SettingsActivity.
 */
package com.yo.callblocker.pro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.activity.ThemeActivity;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.colorpicker.ColorPicker;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1 skins: the list with its marks, applying a skin or a custom colour, and open screens recoloured. */
public class SkinTest extends AppTestCase {

    /**
     * Opened in setUp before any ThemeActivity, so titleBarColour() can show whether applying a
     * skin recolours a screen that was already open.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // The skin titles the Application loads in the background are in place first.
        Field field = ThemeProvider.class.getDeclaredField("loadTask");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) field.get(ThemeProvider.getInstance());
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds in all, and idles the main
        // looper each round so the task's main-thread completion can run; if it never finishes,
        // setup goes on after the last round without failing.
        for (int i = 0; i < 500 && load.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // From here on an AsyncTask runs its work on the calling thread as soon as it is executed,
        // so the screens opened in the tests finish their loads before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void skinsShowFreeAndPremiumMarksAndPremiumOnesNeedThePurchase() {
        // With the premium purchase off, a premium row can be chosen but not applied.
        PrefStore.setPremium1Purchased(context(), false);
        ThemeActivity skins = open();
        ListView list = (ListView) skins.findViewById(R.id.list_view);
        // Eleven rows in all; the row at position 10 is built with visibility GONE, so the list
        // shows ten skins.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Teal Free", rowText(list, 1, R.id.title, R.id.free_premium_textview));
        assertEquals("Orange Premium", rowText(list, 5, R.id.title, R.id.free_premium_textview));
        assertEquals(View.GONE, list.getAdapter().getView(10, null, list).getVisibility());

        // Position 5 is the row marked Orange Premium above; the set button must then leave the
        // screen open and keep the stored theme index at 0.
        list.performItemClick(null, 5, 5);
        skins.findViewById(R.id.set_background_button).performClick();
        assertFalse(skins.isFinishing());
        assertEquals(0, PrefStore.getThemeChange(context()));
    }

    @Test
    public void appliedSkinRecoloursOpenScreens() {
        ThemeActivity skins = open();
        ListView list = (ListView) skins.findViewById(R.id.list_view);
        // Position 5 is stored as theme index 5, and the expected colour is the theme6 action-bar
        // colour, so the zero-based index 5 matches the sixth theme's resources; this test does
        // not turn off the premium purchase that the first test checks.
        list.performItemClick(null, 5, 5);
        skins.findViewById(R.id.set_background_button).performClick();
        // Lets the recolouring that applying a skin posts reach the SettingsActivity before its
        // title bar is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(skins.isFinishing());
        assertEquals(5, PrefStore.getThemeChange(context()));
        assertEquals(context().getResources().getColor(R.color.theme6_actionbar_color), titleBarColour());
    }

    @Test
    public void customColourFromThePickerBecomesTheSkin() {
        ThemeActivity skins = open();
        skins.findViewById(R.id.custome_skin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idled after the dialog opens so the picker is laid out and has a real width and height
        // for the touch coordinates below.
        shadowOf(getMainLooper()).idle();
        // A touch on the right of the hue ring picks red.
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.color_picker);
        // x is 15/16 of the width, for example 300 when the picker is 320 px wide, and y is half
        // the height; the down and up events share that point and time, so they make a tap rather
        // than a drag.
        float x = picker.getWidth() * 15 / 16f, y = picker.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        dialog.findViewById(R.id.color_picked_button).performClick();
        assertEquals(0xffff0000, PrefStore.getSkinColor(context()));

        skins.findViewById(R.id.set_background_button).performClick();
        shadowOf(getMainLooper()).idle();
        // A picked colour is stored as theme index 10, the same index as the list row built as
        // GONE, and the title bar takes the exact ARGB value saved.
        assertEquals(10, PrefStore.getThemeChange(context()));
        assertEquals(0xffff0000, titleBarColour());
    }

    @Test
    public void savedSkinStaysWhenTheListLoadsAfterOpening() {
        PrefStore.setThemeChange(context(), 3);
        // The skin list is emptied after the stored index is set, so the screen opens with nothing
        // to choose from; pressing set must then leave index 3 in place.
        ThemeProvider.getInstance().getSkins().clear();
        open().findViewById(R.id.set_background_button).performClick();
        assertEquals(3, PrefStore.getThemeChange(context()));
    }

    /**
     * Idling the main looper after setup runs the work the screen posts while opening, so its list
     * and buttons are ready when this returns.
     */
    private ThemeActivity open() {
        Intent intent = new Intent(context(), ThemeActivity.class);
        ThemeActivity skins = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return skins;
    }

    private int titleBarColour() {
        // The cast assumes the title bar background is a ColorDrawable; any other drawable makes
        // this throw ClassCastException.
        return ((ColorDrawable) settings.findViewById(R.id.title_bar_view).getBackground()).getColor();
    }
}
