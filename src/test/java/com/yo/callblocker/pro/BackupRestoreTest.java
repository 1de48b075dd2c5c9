/*
 * Each test exports rules and preferences with BackupManager and then restores them, either
 * straight through importBackupFile or through the Settings dialog, the file picker and the
 * restore screens. Rules are seeded through AppTestCase and preferences through PrefStore.
 * Background tasks run inline, so a step only needs the main looper idled before its result is
 * checked. onlyBackupFile asserts there is exactly one file in the backup folder, so each test
 * exports at most once.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.yo.callblocker.pro.activity.BackupFileActivity;
import com.yo.callblocker.pro.activity.RestoreBackUpActivity;
import com.yo.callblocker.pro.activity.RestoreBackupIntermediateActivity;
import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.backup.BackupManager;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.database.DatabaseHelper;
import com.yo.callblocker.pro.model.BlockData;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.ConfigData;
import com.yo.callblocker.pro.model.Profile;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** R1 backup and R2 restore, through the backup, file picker and restore screens. */
public class BackupRestoreTest extends AppTestCase {

    /**
     * AsyncTask work runs on the calling thread, while its onPostExecute still waits on the paused
     * main looper.
     */
    @Before
    public void setUp() {
        // Background work runs at once, its results on the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Storage is marked mounted first, so code that checks the external storage state sees it
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Follows the user's path: the Settings row opens a dialog, its backup item starts the
     * intermediate screen, and that screen writes the file.
     */
    @Test
    public void backupFromSettingsShowsFullPathAndSharesTheFile() throws Exception {
        addBlock("+15550100", "Bob", true, false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.backup_restore_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.backup_layout).performClick();
        // Robolectric does not launch started activities itself, so the captured intent is
        // replayed into a new screen by start().
        Intent intent = shadowOf(settings).getNextStartedActivity();
        RestoreBackupIntermediateActivity backup = start(RestoreBackupIntermediateActivity.class, intent);

        File file = onlyBackupFile();
        // Only the name's shape is checked, since its middle part varies from run to run.
        assertTrue(file.getName().matches("YoBlocker-BackUp-.+\\.yb"));
        assertEquals(file.getAbsolutePath(), text(backup, R.id.file_value_textview));
        // The file is text in which a rule's name and number follow each other, split by "#####".
        assertTrue(read(file).contains("Bob#####+15550100#####"));
        backup.findViewById(R.id.share_button).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does; the file's
        // URI is on the inner intent.
        Intent send = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exportThenImportGivesSameRulesAndSettings() throws Exception {
        addBlock("+15550100", "Bob", true, false);
        addBlock("+15550111", "", false, true);
        PrefStore.setWordString(context(), "loan,prize");
        PrefStore.setSeriesString(context(), "*123");
        PrefStore.setNotificationTone(context(), "soft_bell");
        PrefStore.setNotificationTonePosition(context(), 3);
        PrefStore.setAutoReplyCall(context(), "Busy, call later");
        PrefStore.setBlockAllNumber(context(), true);
        PrefStore.setBlockUnknownNumber(context(), true);
        PrefStore.setVibration(context(), true);
        PrefStore.setConfirmDialog(context(), false);
        PrefStore.setCountryCode(context(), "44,91");
        PrefStore.setCountryName(context(), "United Kingdom,India");
        Handler handler = new Handler(getMainLooper());
        assertTrue(BackupManager.getInstance().exportBackup(context(), handler));

        BlockData data = BackupManager.getInstance().importBackupFile(
                context(), onlyBackupFile().getAbsolutePath(), handler);
        // Rules are compared by index, so this relies on the import returning rules in the same
        // order getBlockEntries gives.
        ArrayList<BlockRule> stored = CallRecordStore.getBlockEntries(context());
        assertEquals(stored.size(), data.getRules().size());
        for (int i = 0; i < stored.size(); i++) {
            BlockRule read = data.getRules().get(i);
            assertEquals(stored.get(i).getNumber(), read.getCaller());
            assertEquals(stored.get(i).getDate(), read.getLabel());
            assertEquals(stored.get(i).getTime(), read.getNote());
            assertEquals(stored.get(i).getCallBlockStatus(), read.getCallBlockStatus());
            assertEquals(stored.get(i).getSmsBlockStatus(), read.getSmsBlockStatus());
        }
        assertEquals("Bob", data.getRules().get(0).getPattern());
        // The second rule was stored with an empty name and is read back with "Unknown" as its
        // pattern.
        assertEquals("Unknown", data.getRules().get(1).getPattern());
        ConfigData config = data.getConfig();
        assertEquals("loan,prize", config.getWordString());
        assertEquals("*123", config.getSeriesString());
        assertEquals("soft_bell", config.getNotificationTone());
        assertEquals(3, config.getNotificationTonePosition());
        assertEquals("Busy, call later", config.getAutoReplyCall());
        // The date format and the blacklist flag are not set here, so they are compared with
        // whatever PrefStore currently holds rather than with fixed values.
        assertEquals(PrefStore.getDateFormat(context()), config.getDateFormat());
        assertTrue(config.isBlockAllNumbersEnabled());
        assertTrue(config.isBlockUnknownEnabled());
        assertEquals(PrefStore.isBlockBlacklist(context()), config.isBlockBlacklistEnabled());
        assertTrue(config.isVibrationEnabled());
        assertFalse(config.isConfirmDialogEnabled());
        assertEquals("44,91", config.getCountryCode());
        assertEquals("United Kingdom,India", config.getCountryName());
    }

    @Test
    public void ruleWithEmptyNoteIsReadBackToo() {
        addBlock("+15550100", "Bob", true, false);
        // Raw SQL blanks the time column of every row, because addBlock always writes a time. The
        // backup then ends in an empty field, which must still parse into a rule with an empty
        // note instead of being dropped.
        DatabaseHelper.getInstance(context()).getDatabase().execSQL("UPDATE block_table SET time = ''");
        Handler handler = new Handler(getMainLooper());
        assertTrue(BackupManager.getInstance().exportBackup(context(), handler));
        BlockData data = BackupManager.getInstance().importBackupFile(
                context(), onlyBackupFile().getAbsolutePath(), handler);
        assertEquals("+15550100", data.getRules().get(0).getCaller());
        assertEquals("", data.getRules().get(0).getNote());
    }

    @Test
    public void restoreFromPickedFileFillsBlockListAndSettings() throws Exception {
        addBlock("+15550100", "Bob", true, false);
        addBlock("+15550111", "Ann", true, false);
        PrefStore.setSeriesString(context(), "*123");
        PrefStore.setBlockBlacklist(context(), true);
        PrefStore.setSound(context(), true);
        assertTrue(BackupManager.getInstance().exportBackup(context(), new Handler(getMainLooper())));
        // The table and the three preferences are wiped after export, so everything checked below
        // can only come from the restore.
        DatabaseHelper.getInstance(context()).getDatabase().delete("block_table", null, null);
        PrefStore.setSeriesString(context(), "");
        PrefStore.setBlockBlacklist(context(), false);
        PrefStore.setSound(context(), false);
        // Reloading makes the blocker's loaded settings match the wiped state before the restore
        // starts.
        CallBlocker.getInstance().loadSettings(context());

        RestoreBackUpActivity restore = pickAndOpen(onlyBackupFile().getName());
        ListView rows = (ListView) restore.findViewById(R.id.blacklist_view);
        // The series list comes first, then the rules newest first.
        assertEquals(3, rows.getAdapter().getCount());
        // Adapter rows are the series row at 0, then +15550111 at 1 and +15550100 at 2, so
        // position 2 restores just the older rule.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.restore_view).performClick();
        shadowOf(getMainLooper()).idle();
        // blockTable sorts by number and shows the call status column as stored text, here TRUE.
        assertEquals("[+15550100 TRUE]", blockTable());

        restore.findViewById(R.id.restore_blacklist_settings_button).performClick();
        shadowOf(getMainLooper()).idle();
        // +15550100 was already restored and still appears once, so restoring all adds no
        // duplicate of it.
        assertEquals("[+15550100 TRUE, +15550111 TRUE]", blockTable());
        assertEquals("*123", PrefStore.getSeriesString(context()));

        ((ViewPager) restore.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        restore.findViewById(R.id.restore_add_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(PrefStore.isBlockBlacklist(context()));
        assertTrue(PrefStore.isSound(context()));

        // The restored entry is blocked like one added in the app, with the reloaded settings.
        CallBlocker.getInstance().handleIncomingCall(context(), "+15550111", AudioManager.RINGER_MODE_NORMAL);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, CallRecordStore.countUnreadByType(context(), "call"));
    }

    @Test
    public void backupWithoutSettingsOpensAndShowsTheDefaultReply() {
        // With no config, the list holds the two rules alone and the reply text falls back to the
        // string resource.
        RestoreBackUpActivity restore = openRestore(2, null).get();
        assertEquals(2, ((ListView) restore.findViewById(R.id.blacklist_view)).getAdapter().getCount());
        assertEquals(restore.getString(R.string.auto_response_call_desc), text(restore, R.id.auto_response_call_sub_textview));
    }

    @Test
    public void settingsShownAreTheOnesRestoredAndABackupWithoutToneKeepsTheTone() {
        PrefStore.setNotificationTone(context(), "soft_bell");
        ConfigData config = new ConfigData();
        config.setConfirmDialogEnabled(true);
        RestoreBackUpActivity restore = openRestore(1, config).get();
        assertEquals(R.drawable.cb_checked,
                shadowOf(restore.findViewById(R.id.confirm_dialog_cb_imageview).getBackground()).getCreatedFromResId());
        restore.findViewById(R.id.restore_add_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(PrefStore.isConfirmDialog(context()));
        assertEquals("soft_bell", PrefStore.getNotificationTone(context()));
    }

    @Test
    public void restoreScreenKeepsItsOwnBackupWhenRecreated() {
        ConfigData config = new ConfigData();
        config.setSeriesString("*123");
        ActivityController<RestoreBackUpActivity> first = openRestore(1, config);
        openRestore(3, null);
        first.recreate();
        shadowOf(getMainLooper()).idle();
        // The series row and the one rule, each once.
        assertEquals(2, ((ListView) first.get().findViewById(R.id.blacklist_view)).getAdapter().getCount());
    }

    @Test
    public void pickerListsEveryBackupFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "YoBlocker/BackUp");
        File other = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(folder.mkdirs() && other.mkdirs());
        for (File file : new File[] {new File(folder, "a.yb"), new File(folder, "b.yb"), new File(other, "c.YB")}) {
            assertTrue(file.createNewFile());
        }
        BackupFileActivity picker = start(BackupFileActivity.class, null);
        assertEquals(3, ((ListView) picker.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void fileThatIsNotABackupShowsTheFailure() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.yb");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("shopping list\nmilk\nbread\n");
        }
        ActivityController<RestoreBackupIntermediateActivity> screen = pick("notes.yb");
        assertEquals(context().getString(R.string.import_failed_file_edited),
                text(screen.get(), R.id.error_textview));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    /** Restore from Settings: the file picker, the chosen file, then the intermediate screen's result. */
    private ActivityController<RestoreBackupIntermediateActivity> pick(String name) {
        // The "restore" extra makes the intermediate screen start the file picker as soon as it is
        // set up.
        Intent intent = new Intent(context(), RestoreBackupIntermediateActivity.class)
                .putExtra("extra_type_for_restore_backup", "restore");
        ActivityController<RestoreBackupIntermediateActivity> screen =
                Robolectric.buildActivity(RestoreBackupIntermediateActivity.class, intent).setup();
        Intent pickIntent = shadowOf(screen.get()).getNextStartedActivity();
        BackupFileActivity picker = start(BackupFileActivity.class, pickIntent);
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // Every item whose name matches is clicked, using its position as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Profile) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // Done must finish the picker, and its result code is then handed back by hand, because
        // Robolectric does not deliver results between activities. No data intent is passed, and
        // the chosen file is still expected to be processed.
        picker.findViewById(R.id.done_imageview).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen.get()).receiveResult(pickIntent, shadowOf(picker).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private RestoreBackUpActivity pickAndOpen(String name) {
        // After a good file, the intermediate screen starts the restore screen, which is replayed
        // here.
        Intent next = shadowOf(pick(name).get()).getNextStartedActivity();
        return start(RestoreBackUpActivity.class, next);
    }

    /** The restore screen for a backup of that many rules and these settings. */
    private ActivityController<RestoreBackUpActivity> openRestore(int rules, ConfigData config) {
        // Callers are "+155501" followed by the index, so three rules give +1555010, +1555011 and
        // +1555012. A null config yields a backup without settings.
        BlockData data = new BlockData();
        data.setRules(new ArrayList<BlockRule>());
        for (int i = 0; i < rules; i++) {
            BlockRule rule = new BlockRule();
            rule.setCaller("+155501" + i);
            data.getRules().add(rule);
        }
        data.setConfig(config);
        ActivityController<RestoreBackUpActivity> screen = Robolectric.buildActivity(RestoreBackUpActivity.class,
                new Intent().putExtra("extra_item_for_restore_backup", data)).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advances the paused main looper by 100 ms, so tasks posted with short delays during
        // setup also run before the test looks at the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Rows are sorted by number, so the expected string does not depend on insert order.
     */
    private String blockTable() {
        ArrayList<String> rows = new ArrayList<String>();
        Cursor cursor = DatabaseHelper.getInstance(context()).getDatabase().rawQuery(
                "SELECT number, call_block_status FROM block_table ORDER BY number", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        return rows.toString();
    }

    private static File onlyBackupFile() {
        // listFiles returns null when the folder does not exist, which fails the test here before
        // the count is checked.
        File[] files = new File(Environment.getExternalStorageDirectory(), "YoBlocker/BackUp").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static String read(File file) throws Exception {
        // Bytes are decoded as UTF-8 so that the contains check compares text.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
