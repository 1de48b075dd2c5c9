/*
 * Keeps one shared SQLite helper for yoblocker.db whose writable handle is opened once and
 * reopened by getInstance if it has been closed; update, delete and query pass straight to that
 * handle. Schema work happens only on upgrade: onCreate does nothing, and onUpgrade creates the
 * schedule and whitelist tables when missing and sets a new-version flag in preferences.
 */
package com.yo.callblocker.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;
    private SQLiteDatabase database;
    /**
     * Raising this value makes the next open call onUpgrade, which runs the IF NOT EXISTS creates
     * again.
     */
    public static int version = 4;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "yoblocker.db", null, version);
        // getWritableDatabase runs onCreate or onUpgrade here, before context is assigned, so
        // onUpgrade can see a null context.
        database = getWritableDatabase();
        this.context = context;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The first caller's context is kept for the life of the singleton; later contexts are
     * ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        if (!instance.database.isOpen()) {
            instance.database = instance.getWritableDatabase();
        }
        return instance;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	// Whitelist
	private String createWhitelistTable(SQLiteDatabase db) {
		StringBuffer whitelistColumn = new StringBuffer("");
		whitelistColumn.append("CREATE TABLE IF NOT EXISTS whitelist_table" + "(");
		whitelistColumn.append("number" + " TEXT" + ", ");
		whitelistColumn.append("name" + " TEXT" + ", ");
		whitelistColumn.append("date" + " TEXT" + ", ");
		whitelistColumn.append("time" + " TEXT" + ", ");
		whitelistColumn.append("message" + " TEXT" + " ,");
		whitelistColumn.append("status" + " TEXT" + " ,");
		whitelistColumn.append("isWhitelistNumber" + " TEXT" + " ,");
		whitelistColumn.append("type" + " TEXT" + " );");
		LogHelper.debug("TEST", "WhitelistColumn", "WhitelistColumn() query = " + whitelistColumn.toString());
		db.execSQL(whitelistColumn.toString());
		return whitelistColumn.toString();
	}

	/**
	 * The schedule times and millisecond bounds are stored as TEXT as well.
	 */
	private String createScheduleTable(SQLiteDatabase db) {
		StringBuffer scheduleTable = new StringBuffer("");
		scheduleTable.append("CREATE TABLE IF NOT EXISTS schedule_table" + "(");
		scheduleTable.append("to_time" + " TEXT" + ", ");
		scheduleTable.append("from_time" + " TEXT" + ", ");
		scheduleTable.append("to_millies" + " TEXT" + ", ");
		scheduleTable.append("from_millies" + " TEXT" + ", ");
		scheduleTable.append("date" + " TEXT" + " ,");
		scheduleTable.append("day" + " TEXT" + " ,");
		scheduleTable.append("type" + " TEXT" + " );");
		LogHelper.debug("TEST", "createScheduleTable", "createScheduleTable() query = " + scheduleTable.toString());
		db.execSQL(scheduleTable.toString());
		return scheduleTable.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogHelper.debug("TEST", "newVersion:" + newVersion + "oldVersion:" + oldVersion);
		// Both creates use IF NOT EXISTS, so running them on each upgrade leaves existing tables
		// and rows untouched.
		if (newVersion > oldVersion) {
			try {
				createScheduleTable(db);
				createWhitelistTable(db);
				// Falls back to the application context when the upgrade runs during construction.
				if (context == null)
				{
					context = CallBlockerProApplication.getAppContext();
				}
				PrefStore.setNewVersion(context, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        return database.delete(tableName, whereClause, whereArgs);
    }

    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
