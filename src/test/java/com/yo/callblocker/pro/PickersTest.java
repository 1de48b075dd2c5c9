/*
 * Checks the Settings pickers for tone, battery level, date format and country from end to end.
 * Before each test AsyncTasks run inline and Settings is opened. A test taps a Settings row with
 * open to get the picker intent, builds the picker from it, picks a row, and then uses done to
 * return RESULT_OK to Settings. It then checks PrefStore and the value text Settings shows. The
 * country test then drives the block manager with the saved setting, and other tests cover
 * select-all, the country comparator and leaving during a search.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.yo.callblocker.pro.activity.ChooseBatteryPercentageActivity;
import com.yo.callblocker.pro.activity.ChooseCountryCodeActivity;
import com.yo.callblocker.pro.activity.ChooseDateFormatActivity;
import com.yo.callblocker.pro.activity.NotificationToneActivity;
import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.adapter.CountryAdapter;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.Phone;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T3-T6: each picker opened from Settings, its choice saved, returned and shown there. */
public class PickersTest extends AppTestCase {

    /**
     * One fresh Settings per test; open and done both act on it.
     */
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void toneListsRawFilesPreviewsAndIsSaved() {
        // Gives every media source 500 ms of length and no preparation delay, so the shadow player
        // can prepare and start any raw sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent open = open(R.id.sound_tone_layout);
        Activity picker = Robolectric.buildActivity(NotificationToneActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals("DEFAULT CHIME DING DONG DOUBLE BEEP SOFT BELL",
                String.join(" ", column(list, R.id.name_textview)));

        // Position 2 is the raw file ding_dong, shown as DING DONG: upper case, with the
        // underscore turned into a space.
        shadowOf(list).performItemClick(2);
        // The player is read from AppUtils' static field by reflection.
        MediaPlayer player = ReflectionHelpers.getStaticField(AppUtils.class, "rawSoundPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(context(),
                Uri.parse("android.resource://" + context().getPackageName() + "/raw/ding_dong")),
                shadowOf(player).getDataSource());

        // With ASSERT, any player call made in the wrong state fails the test, so leaving the
        // picker must stop and release the player in a valid order, ending in END.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);   // as a device does
        done(picker, open);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("ding_dong", PrefStore.getNotificationTone(context()));
        assertEquals("DING DONG", text(settings, R.id.sound_tone_value_textview));
    }

    @Test
    public void batteryLevelIsSavedAndShownThenPreselected() {
        Intent open = open(R.id.battery_choose_layout);
        Activity picker = Robolectric.buildActivity(ChooseBatteryPercentageActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals("10% 15% 20% 25% 30% 40% 50%", String.join(" ", column(list, R.id.name_textview)));
        // Position 4 is 30%; the number alone is saved, and Settings wraps it as Below 30%.
        shadowOf(list).performItemClick(4);
        done(picker, open);
        assertEquals("30", PrefStore.getBatteryPercentage(context()));
        assertEquals("Below 30%", text(settings, R.id.battery_choose_value_textview));

        // Resetting the stored position to 0 shows that the picker sets it again from the saved
        // percentage: it is back at 4 after setup, with row 4 checked.
        PrefStore.setBatteryPercentagePosi(context(), 0);
        Activity again = Robolectric.buildActivity(ChooseBatteryPercentageActivity.class).setup().get();
        ListView againList = again.findViewById(R.id.list_view);
        assertEquals(4, PrefStore.getBatteryPercentagePosi(context()));
        assertEquals(R.drawable.rd_checked, checkOf(againList, 4));
    }

    @Test
    public void dateFormatIsSavedAndShownWithToday() {
        Intent open = open(R.id.date_format_layout);
        Activity picker = Robolectric.buildActivity(ChooseDateFormatActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals(6, list.getCount());
        // Position 4 of the six formats is yyyy-MM-dd, and Settings shows the pattern, " - ", then
        // today in that pattern.
        shadowOf(list).performItemClick(4);
        done(picker, open);
        assertEquals("yyyy-MM-dd", PrefStore.getDateFormat(context()));
        assertEquals("yyyy-MM-dd - " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                text(settings, R.id.date_format_value_textview));
    }

    @Test
    public void countryFoundBySearchIsSavedAndBlocksItsCalls() {
        Intent open = open(R.id.internation_call_layout);
        ChooseCountryCodeActivity picker =
                Robolectric.buildActivity(ChooseCountryCodeActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        assertTrue(list.getCount() > 200);
        ((EditText) picker.findViewById(R.id.search_box)).setText("germ");
        // The search runs only after a delay, so 600 ms of clock must pass before the list shows
        // the filtered result.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Germany", String.join(" ", column(list, R.id.name_textview)));
        shadowOf(list).performItemClick(0);
        done(picker, open);
        assertEquals("+49", PrefStore.getCountryCode(context()));
        assertEquals("Germany", text(settings, R.id.internation_call_value_textview));

        // Done in Settings is what turns international blocking on.
        settings.findViewById(R.id.done_imageview).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(PrefStore.isInternationBlocking(context()));
        // A call whose number starts +49 now matches the saved code, and the test expects it
        // logged as blocked with the reason international.
        CallBlockageServicePro.getBlockManager().handleIncomingCall(context(), "+49 30 1234567", 2);
        shadowOf(getMainLooper()).idle();
        List<SmsMessage> log = CallRecordStore.getMessagesByType(context(), "call");
        assertEquals("international", log.get(0).getBlockReason());
    }

    @Test
    public void selectAllCountriesStoresEveryCode() {
        ChooseCountryCodeActivity picker = Robolectric.buildActivity(ChooseCountryCodeActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        picker.findViewById(R.id.selectall_view).performClick();
        picker.findViewById(R.id.done_imageview).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Select all stores every code joined by commas, so the number of pieces equals the row
        // count.
        assertEquals(list.getCount(), PrefStore.getCountryCode(context()).split(",").length);
        assertTrue(PrefStore.getCountryName(context()).contains("Germany"));
    }

    @Test
    public void countryComparatorPutsSelectedCountriesFirst() {
        Phone france = new Phone();
        Phone germany = new Phone();
        germany.setFavorite(true);
        List<Phone> countries = new ArrayList<Phone>(Arrays.asList(france, germany));
        // The favorite country sorts before the other one, whatever order the list started in.
        Collections.sort(countries, CountryAdapter.comparator);
        assertEquals(Arrays.asList(germany, france), countries);
    }

    @Test
    public void leavingCountriesBeforeTheSearchDelayStartsNoSearch() {
        ActivityController<ChooseCountryCodeActivity> picker =
                Robolectric.buildActivity(ChooseCountryCodeActivity.class).setup();
        ((EditText) picker.get().findViewById(R.id.search_box)).setText("germ");
        // The activity is torn down before the search delay passes; the 600 ms idle then passes
        // only if nothing left pending throws after destroy.
        picker.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(picker.get().isDestroyed());
    }

    /** Taps a Settings row and returns the picker intent it starts. */
    private Intent open(int row) {
        // performClick returns true only when the row has a click listener.
        assertTrue(settings.findViewById(row).performClick());
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Taps the picker's Done, checks it returns RESULT_OK, and hands the result to Settings. */
    private void done(Activity picker, Intent open) {
        picker.findViewById(R.id.done_imageview).performClick();
        // Idling lets any work the Done click posted finish before the result is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
    }

    private static int checkOf(ListView list, int position) {
        // Reads the resource id that the row's check image background was created from.
        return shadowOf(row(list, position).findViewById(R.id.check_imageview).getBackground()).getCreatedFromResId();
    }
}
