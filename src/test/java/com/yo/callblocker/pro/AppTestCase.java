package com.yo.callblocker.pro;

import android.content.Context;

import com.yo.callblocker.pro.activity.fragment.RestoreBlackListFragment;
import com.yo.callblocker.pro.activity.fragment.RestoreSettingsFragment;
import com.yo.callblocker.pro.backup.BackupManager;
import com.yo.callblocker.pro.database.DatabaseHelper;
import com.yo.callblocker.pro.util.AppUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric makes a new Application for each test, but the app's singletons
 * keep the previous test's context, caches and database handle, so they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void clearSingletons() throws Exception {
        DatabaseHelper helper = (DatabaseHelper) get(DatabaseHelper.class, "instance");
        if (helper != null) {
            helper.close();
        }
        set(DatabaseHelper.class, "instance", null);
        CallBlockageServicePro.callManager = null;
        CallBlockageServicePro.prefsManager = null;
        CallBlockageServicePro.blockManager = null;
        BackupManager.instance = null;
        set(CallEnder.class, "instance", null);
        set(CallActionsReceiver.class, "lastState", null);
        set(RestoreBlackListFragment.class, "backupSource", null);
        set(RestoreSettingsFragment.class, "settingsProvider", null);
        set(AppUtils.class, "progressDialog", null);
        set(AppUtils.class, "toast", null);
    }

    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
