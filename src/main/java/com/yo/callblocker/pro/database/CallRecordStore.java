/*
 * Stores and queries the app's blocking data in four SQLite tables, all reached through the
 * DatabaseHelper singleton: block_table holds block rules, whitelist_table holds whitelist and
 * unknown-sender entries, schedule_table holds time windows, and call_message_table logs blocked
 * calls and messages. Word and series rules do not go into the database; they are kept as comma
 * lists through PrefStore, and getContactMap reads the device contacts provider. Every public
 * method is static and synchronized on the class, so calls from different threads run one at a
 * time. Numbers go through the AppUtils stripping helpers before they are stored or matched, and
 * every value is spliced into WHERE text through quote. Many writes send a broadcast intent when
 * rows actually change.
 */
package com.yo.callblocker.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.model.Account;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.Details;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Has no fields, so the class monitor taken by each synchronized method is the only shared state
 * between callers.
 */
public class CallRecordStore {

    // Escapes a value as an SQL string literal so it cannot alter the statement
    private static String quote(Object value) {
        // A null value becomes the four-letter text null through String.valueOf, so a condition
        // built from it compares against that text and never against SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    //REMOVE FROM BlOCK
    public static synchronized boolean removeBlockNumber(Context mContext, String number) {
        // Returns true only when at least one block row matched. A null or empty number skips both
        // the delete and the read-marking and returns false.
        boolean result = false;
        String where;
        if(!TextUtils.isEmpty(number)) {
            // The number is stripped with the same helper that addBlockEntry applies before
            // storing, so the lookup form and the stored form agree.
            number = AppUtils.stripQuotesAndSpaces(mContext, number);
            where = "number=" + quote(number);
            if (DatabaseHelper.getInstance(mContext).delete("block_table",
                    where, null) > 0) {
                result = true;
            }
            // Runs even when no block row was deleted. It marks every logged call or message from
            // this number as read, and it broadcasts only if some log row changed.
            markMessagesReadByNumber(mContext, number);
        }
        return result;
    }


    /**
     * Deletes every block row whose number contains the stripped input anywhere, using a LIKE
     * pattern wrapped in percent signs. For example, an input of 555 removes both 5551234 and
     * 1555. The method returns true when at least one row was deleted; an empty input returns
     * false without touching the table.
     */
    public static synchronized boolean removeBlockNumbersContaining(Context mContext, String number) {
        boolean result = false;
        if (!TextUtils.isEmpty(number)) {
            String where = "number LIKE " + quote("%" + AppUtils.stripQuotesAndSpaces(mContext, number) + "%");
            if (DatabaseHelper.getInstance(mContext).delete("block_table",
                    where, null) > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each rule is removed by its stripped number together with its date, so two rules for the
     * same number saved on different dates are told apart. Any non-null list returns true, even an
     * empty one or one whose rows no longer exist; a null list returns false.
     */
    public static synchronized boolean removeBlockEntriesList(Context mContext, ArrayList<BlockRule> records) {
        boolean result = false;
        String where;
        BlockRule blockRule;
        String number;
        String date;

        if (records != null) {
            int total = records.size();
            for (int i = 0; i < total; i++) {
                blockRule = records.get(i);
                number = AppUtils.stripQuotesAndSpaces(mContext, blockRule.getNumber());
                date = blockRule.getDate();
                where = "number=" + quote(number) + " AND " +
                        "date=" + quote(date);
                DatabaseHelper.getInstance(mContext).delete("block_table",
                        where, null);
                // Unlike the whitelist removal, the read-marking runs once per record, and each
                // call can send its own broadcast.
                markMessagesReadByNumber(mContext, number);
            }
            result = true;
        }
        return result;
    }
    ///REMOVE FROM BlOCK


    //REMOVE FROM WILE
    public static synchronized boolean removeWhiteEntriesList(Context mContext, ArrayList<SmsRecord> records) {
        // Only rows flagged isWhitelistNumber "false" are deleted, so real whitelist entries
        // survive even when their number and date match. Any non-null list returns true and a null
        // list returns false.
        boolean result = false;
        String where;
        SmsRecord blockRule;
        String number;
        String date;

        if (records != null) {
            int total = records.size();
            for (int i = 0; i < total; i++) {
                blockRule = records.get(i);
                number = blockRule.getNumber();
                date = blockRule.getDate();
                where = "number=" + quote(AppUtils.stripQuotesAndSpaces(mContext,number)) + " AND " +
                        "date=" + quote(date) + " AND " +
                        "isWhitelistNumber=\"false\"";
                DatabaseHelper.getInstance(mContext).delete("whitelist_table",
                        where, null);
            }
            // Runs once after the loop rather than per record. It marks every whitelist row read,
            // not only the ones for these numbers.
            markWhiteNumbersRead(mContext);
            result = true;
        }
        return result;
    }
    ///REMOVE FROM WILE


    //ADD TO BLOCK*******
    public static synchronized boolean addBlockEntriesList(Context mContext, ArrayList<BlockRule> records) {

        // Inserts many block rules inside one transaction and skips any rule whose stripped number
        // and name already exist. A failure on one record is caught inside the loop, so the
        // remaining records are still attempted. The method returns false only for a null or empty
        // list, or when setup fails before the first record is reached.
        Iterator<BlockRule> iter;
        BlockRule blockRule;
        boolean result = false;
        if (records != null && records.size() > 0) {

            SQLiteDatabase mDB = DatabaseHelper.getInstance(mContext)
                    .getDatabase();
            // The InsertHelper compiles one INSERT for block_table and reuses it for every row,
            // which is why the column indexes are looked up once before the loop.
            DatabaseUtils.InsertHelper mInsertHelper = new DatabaseUtils.InsertHelper(mDB,
                    "block_table");
            try {
                mDB.beginTransaction();
                // Locking is switched off for the bulk insert, and the finally block switches it
                // back on.
                mDB.setLockingEnabled(false);
                // need to know the column indexes of the fields we are updating
                int numCol = mInsertHelper.getColumnIndex("number");
                int dateCol = mInsertHelper.getColumnIndex("date");
                int typeCol = mInsertHelper.getColumnIndex("type");
                int badCol = mInsertHelper.getColumnIndex("call_block_status");
                int bacCol = mInsertHelper.getColumnIndex("sms_block_status");
                int nameCol = mInsertHelper.getColumnIndex("name");
                int timeCol = mInsertHelper.getColumnIndex("time");
                String number, name;
                iter = records.iterator();
                while (iter.hasNext()) {
                    blockRule = iter.next();
                    try {
                        // Matching uses the stripped number plus the name, so the same number
                        // under a different name is inserted as a separate rule.
                        if(!isBlockContactExist(mContext, blockRule)) {
                            number = AppUtils.stripQuotesAndSpaces(mContext, blockRule.getNumber());
                            name = AppUtils.stripQuotes(mContext, blockRule.getName());
                            mInsertHelper.prepareForInsert();
                            // Numbers are stored upper-cased. getBlockNumberMap also upper-cases
                            // what it reads, so letters in a number compare the same on both
                            // sides.
                            mInsertHelper.bind(numCol, number.toUpperCase());
                            mInsertHelper.bind(dateCol, (blockRule.getDate()));
                            mInsertHelper.bind(typeCol, (blockRule.getType()));
                            mInsertHelper.bind(badCol, (blockRule.getCallBlockStatus()));
                            mInsertHelper.bind(bacCol, (blockRule.getSmsBlockStatus()));
                            mInsertHelper.bind(nameCol, (name));
                            mInsertHelper.bind(timeCol, (blockRule.getTime()));
                            mInsertHelper.execute();
                        }
                        // Set even when the record was skipped as a duplicate, so a list made only
                        // of existing rules still reports true.
                        result = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.debug("TEST", "addBlockNumberNEW error:" + e.getMessage());
                    }

                }
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.debug("TEST", "addBlockNumberNEW error:" + e.getMessage());
            } finally {
                if (mInsertHelper != null) {
                    mInsertHelper.close();
                }
                // Called in finally, so the transaction commits whatever was inserted even after
                // an exception. endTransaction then closes it.
                mDB.setTransactionSuccessful();
                mDB.setLockingEnabled(true);
                mDB.endTransaction();

            }
        }

        return result;
    }
    ///ADD TO BLOCK*******

    /////ADD TO WHITE*******
    public static synchronized boolean addWhiteEntriesList(Context mContext, ArrayList<SmsRecord> records, boolean ignoreDuplicate) {

        // Follows the same bulk pattern as addBlockEntriesList, but for whitelist_table, whose
        // rows also carry message text, a read status and the isWhitelistNumber flag. With
        // ignoreDuplicate true, no existence check runs and repeated number-and-name pairs are
        // inserted again. The result rules match the block variant: false only for a null or empty
        // list or a failure before the loop.
        Iterator<SmsRecord> iter;
        SmsRecord blockRule;
        boolean result = false;
        if (records != null && records.size() > 0) {

            SQLiteDatabase mDB = DatabaseHelper.getInstance(mContext)
                    .getDatabase();
            DatabaseUtils.InsertHelper mInsertHelper = new DatabaseUtils.InsertHelper(mDB,
                    "whitelist_table");
            try {
                mDB.beginTransaction();
                mDB.setLockingEnabled(false);
                // need to know the column indexes of the fields we are updating
                int numCol = mInsertHelper.getColumnIndex("number");
                int dateCol = mInsertHelper.getColumnIndex("date");
                int typeCol = mInsertHelper.getColumnIndex("type");
                int nameCol = mInsertHelper.getColumnIndex("name");
                int timeCol = mInsertHelper.getColumnIndex("time");
                int whiteCol = mInsertHelper.getColumnIndex("isWhitelistNumber");
                int messageCol = mInsertHelper.getColumnIndex("message");
                int statusCol = mInsertHelper.getColumnIndex("status");
                String number, name;
                iter = records.iterator();
                while (iter.hasNext()) {
                    blockRule = iter.next();
                    try {
                        // When ignoreDuplicate is false, a record is skipped if any row has the
                        // same stripped number and name, whatever that row's flag, date or
                        // message.
                        if(ignoreDuplicate || !isWhiteEntryExist(mContext, blockRule)) {
                            number = AppUtils.stripQuotesAndSpaces(mContext, blockRule.getNumber());
                            name = AppUtils.stripQuotes(mContext, blockRule.getName());
                            mInsertHelper.prepareForInsert();
                            mInsertHelper.bind(numCol, number.toUpperCase());
                            mInsertHelper.bind(dateCol, (blockRule.getDate()));
                            mInsertHelper.bind(typeCol, (blockRule.getType()));
                            mInsertHelper.bind(nameCol, (name));
                            mInsertHelper.bind(timeCol, (blockRule.getTime()));
                            // The flag is written as given. getWhiteNumberMap later reads back
                            // only rows whose stored value is the text 'true'.
                            mInsertHelper.bind(whiteCol, (blockRule.getWhitelistFlag()));
                            mInsertHelper.bind(messageCol, (blockRule.getMessage()));
                            mInsertHelper.bind(statusCol, (blockRule.getStatus()));
                            mInsertHelper.execute();
                        }
                        result = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.debug("TEST", "addWhiteNumberNEW error:" + e.getMessage());
                    }

                }
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.debug("TEST", "addWhiteNumberNEW error:" + e.getMessage());
            } finally {
                if (mInsertHelper != null) {
                    mInsertHelper.close();
                }
                // As in the block variant, the commit happens in finally regardless of errors on
                // individual rows.
                mDB.setTransactionSuccessful();
                mDB.setLockingEnabled(true);
                mDB.endTransaction();

            }
        }

        return result;
    }
    ///ADD TO WHITE*******





    ///REMOVE SCHEDULES
    public static synchronized boolean removeSchedules(Context mContext, ArrayList<Details> schedules) {
        // Each schedule is matched by its kind. A once_time schedule matches by from time, to time
        // and date; any other type matches by to time, from time and day. getType must not be
        // null, since equals is called on it. Any non-null list returns true even if no row was
        // deleted.
        boolean result = false;
        String where;
        Details blockRule;
        String from_time;
        String to_time;
        String date;
        String day;
        String type;
        if (schedules != null) {
            int total = schedules.size();
            for (int x = 0; x < total; x++) {
                blockRule = schedules.get(x);
                from_time = blockRule.getFromTime();
                to_time = blockRule.getToTime();
                date = blockRule.getDate();
                day = blockRule.getDay();
                type = blockRule.getType();
                if (type.equals("once_time"))
                    where = "from_time=" + quote(from_time) + " AND " +
                            "to_time=" + quote(to_time) + " AND " +
                            "date=" + quote(date);
                else
                    where = "to_time=" + quote(to_time) + " AND " +
                            "from_time=" + quote(from_time) + " AND " +
                            "day=" + quote(day);
                // One delete runs per schedule and no transaction wraps the loop, so an exception
                // partway leaves the earlier deletions in place.
                DatabaseHelper.getInstance(mContext).delete("schedule_table",
                        where, null);

            }
            result = true;
        }
        return result;
    }
    ///REMOVE SCHEDULES

    //GET WHITE NUMBERS
    public static synchronized HashMap<String, HashMap<String, SmsRecord>> getWhiteNumberMap(Context context) {
        // Builds a two-level lookup of whitelisted numbers. The outer key is the last character of
        // the normalized number, and the inner map goes from full number to record. The method
        // returns null, not an empty map, when no row has the 'true' flag. A row that fails to
        // read is printed and skipped.
        HashMap<String, HashMap<String, SmsRecord>> hashMap = null;
        HashMap<String, SmsRecord> subHashMap;

        String where = "isWhitelistNumber='true'";
        Cursor mCursor = DatabaseHelper.getInstance(context).query("whitelist_table", null,
                where, null, null, null, null);

        SmsRecord smsRecord;
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            hashMap = new HashMap<>();
            mCursor.moveToFirst();
            for (int i = 0; i < total; i++) {
                try {
                    smsRecord = new SmsRecord();
                    smsRecord.setName(mCursor.getString(mCursor.getColumnIndex("name")));

                    // The number is normalized with the same AppUtils helper that getContactMap
                    // uses, so keys in the two maps line up for the same phone number.
                    smsRecord.setNumber(AppUtils.normalizePhoneNumber(mCursor.getString(mCursor.getColumnIndex("number"))));
                    if (!TextUtils.isEmpty(smsRecord.getNumber())) {
                        // grouped by the last character of the number
                        String key = smsRecord.getNumber().substring(smsRecord.getNumber().length() - 1, smsRecord.getNumber().length());
                        if (hashMap.containsKey(key)) {
                            subHashMap = hashMap.get(key);
                            // A second row with the same normalized number replaces the first one
                            // in the inner map.
                            subHashMap.put(smsRecord.getNumber(), smsRecord);
                        } else {
                            subHashMap = new HashMap<>();
                            subHashMap.put(smsRecord.getNumber(), smsRecord);
                            hashMap.put(key, subHashMap);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Advanced outside the try, so one bad row does not stop the walk through the
                // cursor.
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return hashMap;
    }
    ///GET WHITE NUMBERS

    //GET BLOCK NUMBERS
    public static synchronized HashMap<String, HashMap<String, BlockRule>> getBlockNumberMap(Context context) {
        // Uses the same last-character grouping as getWhiteNumberMap, but over every block_table
        // row. Here the number is upper-cased rather than normalized, and only name, number and
        // the two status columns are filled in. The method returns null for an empty table. Errors
        // on a row are dropped silently; a null number, for instance, throws in toUpperCase before
        // any key is built.
        HashMap<String, HashMap<String, BlockRule>> hashMap = null;
        HashMap<String, BlockRule> subHashMap;

        Cursor mCursor = DatabaseHelper.getInstance(context).query("block_table", null,
                null, null, null, null, null);

        BlockRule blockRule;

        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            hashMap = new HashMap<>();
            mCursor.moveToFirst();
            for (int i = 0; i < total; i++) {
                try {
                    blockRule = new BlockRule();
                    blockRule.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    blockRule.setNumber(mCursor.getString(mCursor.getColumnIndex("number")).toUpperCase());
                    blockRule.setCallBlockStatus(mCursor.getString(mCursor.getColumnIndex("call_block_status")));
                    blockRule.setSmsBlockStatus(mCursor.getString(mCursor.getColumnIndex("sms_block_status")));
                    if (!TextUtils.isEmpty(blockRule.getNumber())) {
                        // grouped by the last character of the number
                        String key = blockRule.getNumber().substring(blockRule.getNumber().length() - 1, blockRule.getNumber().length());
                        if (hashMap.containsKey(key)) {
                            subHashMap = hashMap.get(key);
                            subHashMap.put(blockRule.getNumber(), blockRule);
                        } else {
                            subHashMap = new HashMap<>();
                            subHashMap.put(blockRule.getNumber(), blockRule);
                            hashMap.put(key, subHashMap);
                        }
                    }

                } catch (Exception e) {
                }
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return hashMap;
    }
    ///GET BLOCK NUMBERS

    //GET CONTACTS
    public static synchronized HashMap<String, HashMap<String, Account>> getContactMap(Context context) {
        // Groups the device's phone contacts the same way, keyed by the last character of the
        // normalized number. Rows arrive sorted by display name ascending, so when two contacts
        // share a number, the alphabetically later name overwrites the earlier one. The method
        // returns null when the provider gives no cursor or no rows.
        HashMap<String, HashMap<String, Account>> hashMap = null;
        HashMap<String, Account> subHashMap;

        Cursor mCursor = context.getContentResolver().query(
                Phone.CONTENT_URI,
                null,
                null,
                null,
                Phone.DISPLAY_NAME + " ASC");
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            hashMap = new HashMap<>();
            mCursor.moveToFirst();
            // Column indexes are looked up once, because every row of the same cursor has the same
            // layout.
            int displayNameColumnIndex = mCursor.getColumnIndex(Phone.DISPLAY_NAME);
            int phoneNumberColumnIndex = mCursor.getColumnIndex(Phone.NUMBER);
            Account account;
            String name, number;
            for (int i = 0; i < total; i++) {
                try {
                    name = mCursor.getString(displayNameColumnIndex);
                    number = mCursor.getString(phoneNumberColumnIndex);
                    if (!TextUtils.isEmpty(number)) {
                        number = AppUtils.normalizePhoneNumber(number);
                        // A blank name is replaced by the application's unknown text, and a
                        // non-blank name is trimmed, so every account carries some display name.
                        if (!TextUtils.isEmpty(name))
                            name = (name).trim();
                        else
                            name = CallBlockerProApplication.getUnknownText();
                        account = new Account();
                        account.setName(name);
                        account.setNumber(number);

                        // Tested again after normalization, because the normalized number is what
                        // becomes the key.
                        if (!TextUtils.isEmpty(account.getNumber())) {
                            // grouped by the last character of the number
                            String key = account.getNumber().substring(account.getNumber().length() - 1, account.getNumber().length());
                            if (hashMap.containsKey(key)) {
                                subHashMap = hashMap.get(key);
                                subHashMap.put(account.getNumber(), account);
                            } else {
                                subHashMap = new HashMap<>();
                                subHashMap.put(account.getNumber(), account);
                                hashMap.put(key, subHashMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return hashMap;
    }
    ////GET CONTACTS

    public static synchronized boolean blockEntryExists(Context context, String number, String name) {
        // Returns true when at least one block row has this stripped number and this
        // quote-stripped name. Both must match exactly, so the same number stored under another
        // name reports false. It takes the raw strings, whereas isBlockContactExist takes a
        // BlockRule.
        boolean result = false;

        number = AppUtils.stripQuotesAndSpaces(context, number);
        name = AppUtils.stripQuotes(context, name);
        String where = "number=" + quote(number) + " AND " +
                "name=" + quote(name);

        Cursor mCursor = DatabaseHelper.getInstance(context).query("block_table", null,
                where, null, null, null, null);

        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            if (total >= 1) {
                result = true;
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized boolean isScheduleExist(Context mContext, Details schedule) {
        // A once_time schedule counts as existing when a row shares its to time, from time and
        // date; any other type counts when a row shares its to time, from time and day. The type
        // column itself is not compared. Any exception, including a null type, is logged and
        // reported as false.
        boolean result = false;
        String where = "";
        try {

            if (schedule.getType().equals("once_time"))
                where =
                        "to_time=" + quote(schedule.getToTime()) + " AND " +
                                "from_time=" + quote(schedule.getFromTime()) + " AND " +
                                "date=" + quote(schedule.getDate());
            else
                where =
                        "to_time=" + quote(schedule.getToTime()) + " AND " +
                                "from_time=" + quote(schedule.getFromTime()) + " AND " +
                                "day=" + quote(schedule.getDay());


            Cursor mCursor = DatabaseHelper.getInstance(mContext).query("schedule_table", null,
                    where, null, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            if (mCursor != null) {
                mCursor.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "isScheduleExist err:" + e.getMessage());
        }
        return result;
    }

    public static synchronized boolean updateSchedule(Context mContext, Details schedule, String fromTime, String toTime, String type) {
        // Rewrites the schedule rows identified by the old fromTime, toTime and type with every
        // field of schedule. The list-update broadcast goes out whenever the update runs, even if
        // it touched no rows. The method returns true only if at least one row changed.
        boolean result = false;
        String where = "";
        try {


            where = "from_time=" + quote(fromTime) + " AND " +
                    "to_time=" + quote(toTime) + " AND " +
                    "type=" + quote(type);


            ContentValues mContentValues = new ContentValues();
            mContentValues.put("from_time", schedule.getFromTime());
            mContentValues.put("to_time", schedule.getToTime());

            mContentValues.put("day", schedule.getDay());
            mContentValues.put("type", schedule.getType());
            mContentValues.put("date", schedule.getDate());

            // The check uses the new values. Saving an edit that leaves both times and the date or
            // day unchanged therefore finds the row itself, so nothing is written and the method
            // returns false.
            if (!isScheduleExist(mContext, schedule)) {
                int rowsEffected = DatabaseHelper.getInstance(mContext).update("schedule_table", mContentValues,
                        where, null);
                mContext.sendBroadcast(new Intent("yoblocker.intent.action.SCHEDULE_LIST_UPDATE"));
                if (rowsEffected > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.debug("TEST", "updateSchedule er:" + e.getMessage());
        }

        return result;
    }

    public static synchronized boolean removeSchedule(Context mContext, Details schedule) {
        // The single-schedule form of removeSchedules, using the same two matching rules. It
        // returns true when at least one row was deleted and sends no broadcast.
        boolean result = false;
        String where;
        if (schedule.getType().equals("once_time"))
            where = "from_time=" + quote(schedule.getFromTime()) + " AND " +
                    "to_time=" + quote(schedule.getToTime()) + " AND " +
                    "date=" + quote(schedule.getDate());
        else
            where = "to_time=" + quote(schedule.getToTime()) + " AND " +
                    "from_time=" + quote(schedule.getFromTime()) + " AND " +
                    "day=" + quote(schedule.getDay());
        int rowsEffected = DatabaseHelper.getInstance(mContext).delete("schedule_table",
                where, null);
        if (rowsEffected > 0)
            result = true;

        return result;
    }

    public static synchronized ArrayList<Details> getSchedules(Context mContext) {
        // Reads every schedule row in table order and returns null rather than an empty list when
        // there are none. Only the time, day, date and type columns are copied into each Details.
        ArrayList<Details> records = null;
        Cursor cursor = DatabaseHelper.getInstance(mContext).query("schedule_table", null,
                null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            records = new ArrayList<>();
            cursor.moveToFirst();
            int count = cursor.getCount();
            Details record;
            for (int s = 0; s < count; s++) {
                record = new Details();
                record.setFromTime(cursor.getString(cursor.getColumnIndex("from_time")));
                record.setToTime(cursor.getString(cursor.getColumnIndex("to_time")));
                record.setDay(cursor.getString(cursor.getColumnIndex("day")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                record.setType(cursor.getString(cursor.getColumnIndex("type")));
                cursor.moveToNext();
                records.add(record);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return records;
    }

    public static synchronized boolean isScheduleBlocking(Context mContext, String day) {
        // Answers whether any schedule covering the given day is active right now. Rows are first
        // narrowed by a substring match of day against the day column, so a once_time row must
        // also contain that text before its date is compared. Each candidate's from and to strings
        // must be hour:minute. A value without a colon or with non-numeric parts throws
        // NumberFormatException, which is caught here and ends the scan with false.
        boolean result = false;
        String where = "";
        Cursor mCursor = null;
        try {

            where = "day LIKE " + quote("%" + day + "%");
            mCursor = DatabaseHelper.getInstance(mContext).query("schedule_table", null,
                    where, null, null, null, null);
            int total = 0;
            if (mCursor != null && mCursor.getCount() > 0) {
                String datetime;
                boolean validTime;
                String[] from_timeSplit, to_timeSplit;
                Date fromTime, toTime, cTime;
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                month = month + 1;
                int day_ = c.get(Calendar.DAY_OF_MONTH);
                // Built as day-month-year, with the month moved up from Calendar's zero-based
                // value and no zero padding. It is then compared with the stored date through
                // AppUtils.isSameDate.
                datetime = day_ + "-" + month + "-" + year;
                total = mCursor.getCount();
                mCursor.moveToFirst();
                for (int i = 0; i < total; i++) {
                    // a one-time schedule only applies on its own date
                    validTime = false;
                    String from_time = mCursor.getString(mCursor.getColumnIndex("from_time"));
                    String to_time = mCursor.getString(mCursor.getColumnIndex("to_time"));
                    from_timeSplit = from_time.split(":");
                    to_timeSplit = to_time.split(":");
                    String ddate = mCursor.getString(mCursor.getColumnIndex("date"));
                    String type = mCursor.getString(mCursor.getColumnIndex("type"));
                    if (type.equals("once_time")) {
                        if (AppUtils.isSameDate(datetime, ddate))
                            validTime = true;
                    } else {
                        validTime = true;
                    }
                    if (validTime) {

                        // Each Date starts at the current instant and only its hour and minute are
                        // overwritten, so its seconds and milliseconds come from the moment it was
                        // created.
                        fromTime = new Date();
                        toTime = new Date();
                        cTime = new Date();

                        fromTime.setHours(Integer.parseInt(from_timeSplit[0]));
                        fromTime.setMinutes(Integer.parseInt(from_timeSplit[1]));

                        toTime.setHours(Integer.parseInt(to_timeSplit[0]));
                        toTime.setMinutes(Integer.parseInt(to_timeSplit[1]));

                        // Worked example: for a window of 09:30 to 17:00, at 12:15 the current
                        // time lies after fromTime and before toTime, so the schedule blocks. A
                        // window whose to time is earlier in the day than its from time, such as
                        // 22:00 to 06:00, never satisfies the between test.
                        if (fromTime.getTime() == cTime.getTime() || toTime.getTime() == cTime.getTime()) {
                            LogHelper.debug("TEST", "Schedule Blocking equal true");
                            result = true;
                            // The first matching row stops the loop. The cursor is closed in
                            // finally either way.
                            break;
                        } else if (cTime.getTime() > fromTime.getTime() && cTime.getTime() < toTime.getTime()) {
                            LogHelper.debug("TEST", "Schedule Blocking bwt true");
                            result = true;
                            break;
                        }
                    }

                    // Reached only for rows that did not match, since a match breaks out before
                    // this line.
                    mCursor.moveToNext();
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogHelper.debug("TEST", "is sche er:" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }


    public static synchronized boolean addSchedule(Context mContext, Details schedule) {

        // Starts true, so adding a schedule that already exists reports success without inserting
        // or broadcasting.
        boolean result = true;
        if (isScheduleExist(mContext, schedule)) {
            LogHelper.debug("TEST", "isScheduleExist");
        } else {
            result = false;
            try {
                SQLiteDatabase mDB = DatabaseHelper.getInstance(mContext)
                        .getDatabase();
                // The transaction begins before the InsertHelper is built.
                // setTransactionSuccessful is called only after execute, so a failed insert is
                // rolled back by endTransaction.
                mDB.beginTransaction();
                DatabaseUtils.InsertHelper mInsertHelper = new DatabaseUtils.InsertHelper(mDB,
                        "schedule_table");
                // need to know the column indexes of the fields we are updating
                int toTimeCol = mInsertHelper.getColumnIndex("to_time");
                int fromTimeCol = mInsertHelper.getColumnIndex("from_time");
                int dateCol = mInsertHelper.getColumnIndex("date");
                int dayCol = mInsertHelper.getColumnIndex("day");
                int typeCol = mInsertHelper.getColumnIndex("type");
                int toMilCol = mInsertHelper.getColumnIndex("to_millies");
                int fromMilCol = mInsertHelper.getColumnIndex("from_millies");

                try {
                    mDB.setLockingEnabled(false);
                    mInsertHelper.prepareForInsert();


                    mInsertHelper.bind(toTimeCol, (schedule.getToTime()));
                    mInsertHelper.bind(fromTimeCol, (schedule.getFromTime()));
                    mInsertHelper.bind(dateCol, (schedule.getDate()));
                    mInsertHelper.bind(dayCol, (schedule.getDay()));
                    mInsertHelper.bind(typeCol, (schedule.getType()));
                    mInsertHelper.bind(toMilCol, (schedule.getToMillies()));
                    mInsertHelper.bind(fromMilCol, (schedule.getFromMillies()));
                    mInsertHelper.execute();
                    mDB.setTransactionSuccessful();
                    result = true;
                } catch (Exception e) {
                    result = false;
                    LogHelper.debug("TEST", "addSchedule error:" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (mInsertHelper != null) {
                        mInsertHelper.close();
                    }
                    mDB.setLockingEnabled(true);
                    mDB.endTransaction();

                }
            } catch (Exception e) {
                LogHelper.debug("TEST", "addSchedule error:" + e.getMessage());
                e.printStackTrace();
            }
            // The list-update broadcast goes out only after a committed insert.
            if (result) {
                mContext.sendBroadcast(new Intent("yoblocker.intent.action.SCHEDULE_LIST_UPDATE"));
            }
        }
        return result;
    }


    public static synchronized boolean isWhiteEntryExist(Context context, SmsRecord blockRule) {
        // Returns true when a whitelist row exists with the same stripped number and
        // quote-stripped name, regardless of its flag. An unknown-sender log row therefore also
        // counts as existing.
        boolean result = false;

        String number = AppUtils.stripQuotesAndSpaces(context, blockRule.getNumber());
        String name = AppUtils.stripQuotes(context, blockRule.getName());
        String where = "number=" + quote(number) + " AND " +
                "name=" + quote(name);

        Cursor cursor = DatabaseHelper.getInstance(context).query("whitelist_table", null,
                where, null, null, null, null);

        int total;
        if (cursor != null && cursor.getCount() > 0) {
            total = cursor.getCount();
            if (total >= 1) {
                result = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    public static synchronized boolean addWhiteNumber(Context context, SmsRecord blockRule, boolean ignoreDuplicate) {
        // Inserts one whitelist row in its own transaction. If ignoreDuplicate is false and a row
        // with the same number and name exists, nothing is inserted and true is returned anyway,
        // so a skip reports the same as an insert. Any failure returns false, and the row is
        // rolled back because setTransactionSuccessful comes after execute.
        boolean result = false;
        if (ignoreDuplicate || (!ignoreDuplicate && !isWhiteEntryExist(context, blockRule))) {
            try {

                SQLiteDatabase mDB = DatabaseHelper.getInstance(context)
                        .getDatabase();
                mDB.beginTransaction();
                DatabaseUtils.InsertHelper mInsertHelper = new DatabaseUtils.InsertHelper(mDB,
                        "whitelist_table");
                // need to know the column indexes of the fields we are updating
                int numCol = mInsertHelper.getColumnIndex("number");
                int dateCol = mInsertHelper.getColumnIndex("date");
                int typeCol = mInsertHelper.getColumnIndex("type");
                int nameCol = mInsertHelper.getColumnIndex("name");
                int timeCol = mInsertHelper.getColumnIndex("time");
                int whiteCol = mInsertHelper.getColumnIndex("isWhitelistNumber");
                int messageCol = mInsertHelper.getColumnIndex("message");
                int statusCol = mInsertHelper.getColumnIndex("status");

                try {
                    String number = AppUtils.stripQuotesAndSpaces(context, blockRule.getNumber());
                    String name = AppUtils.stripQuotes(context, blockRule.getName());
                    mDB.setLockingEnabled(false);
                    mInsertHelper.prepareForInsert();

                    // Upper-cased like the bulk insert, whereas getWhiteNumberMap normalizes what
                    // it reads back.
                    mInsertHelper.bind(numCol, number.toUpperCase());
                    mInsertHelper.bind(dateCol, (blockRule.getDate()));
                    mInsertHelper.bind(typeCol, (blockRule.getType()));
                    mInsertHelper.bind(nameCol, (name));
                    mInsertHelper.bind(timeCol, (blockRule.getTime()));
                    mInsertHelper.bind(whiteCol, (blockRule.getWhitelistFlag()));
                    mInsertHelper.bind(messageCol, (blockRule.getMessage()));
                    mInsertHelper.bind(statusCol, (blockRule.getStatus()));
                    mInsertHelper.execute();
                    mDB.setTransactionSuccessful();
                    result = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.debug("TEST", "addWhiteNumber error:" + e.getMessage());
                } finally {
                    if (mInsertHelper != null) {
                        mInsertHelper.close();
                    }
                    mDB.setLockingEnabled(true);
                    mDB.endTransaction();

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.debug("TEST", "addWhiteNumber error:" + e.getMessage());
            }
        } else {
            LogHelper.debug("TEST", "isWhiteContactExist");
            result = true;
        }
        return result;
    }

    public static synchronized String getLastWhiteDatetime(Context context, String number) {
        // Returns the date and time of the last cursor row for this stripped number, joined by one
        // space, or null when the number has no rows. The query has no ORDER BY and no flag
        // filter, so both whitelisted and unknown-sender rows are considered.
        String result = null;

        String where = "number=" + quote(AppUtils.stripQuotesAndSpaces(context, number));


        Cursor mCursor = DatabaseHelper.getInstance(context).query("whitelist_table", null,
                where, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToLast();
            String date = mCursor.getString(mCursor.getColumnIndex("date"));
            String time = mCursor.getString(mCursor.getColumnIndex("time"));
            result = date + " " + time;

        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized boolean removeWhiteEntryByDate(Context context, SmsRecord blockRule) {
        // Deletes whitelist rows by stripped number and date, whatever their flag. The method
        // returns true when at least one row was deleted.
        boolean result;
        String where;

        where = "number=" + quote(AppUtils.stripQuotesAndSpaces(context,
                blockRule.getNumber())) + " AND " +
                "date=" + quote(blockRule.getDate());
        int rowsEffected = DatabaseHelper.getInstance(context).delete("whitelist_table",
                where, null);
        if (rowsEffected > 0)
            result = true;
        else
            result = false;
        // Runs whether or not anything was deleted. It marks every remaining whitelist row read
        // and broadcasts if any row exists.
        markWhiteNumbersRead(context);
        return result;
    }


    public static synchronized boolean removeAllWhiteEntries(Context context) {
        // Empties whitelist_table. The following markWhiteNumbersRead then finds no rows to
        // update, so it sends no broadcast.
        boolean result;

        int rowsEffected = DatabaseHelper.getInstance(context).delete("whitelist_table",
                null, null);
        if (rowsEffected > 0)
            result = true;
        else
            result = false;
        markWhiteNumbersRead(context);
        return result;
    }

    public static synchronized boolean removeUnknownWhiteEntry(Context context, SmsRecord blockRule) {
        // Works like removeWhiteEntryByDate, but only rows flagged "false" are removed, so a real
        // whitelist entry with the same number and date stays.
        boolean result;
        String where;

        where = "number=" + quote(AppUtils.stripQuotesAndSpaces(context,
                blockRule.getNumber())) + " AND " +
                "date=" + quote(blockRule.getDate()) + " AND " +
                "isWhitelistNumber=\"false\"";
        int rowsEffected = DatabaseHelper.getInstance(context).delete("whitelist_table",
                where, null);
        if (rowsEffected > 0)
            result = true;
        else
            result = false;
        markWhiteNumbersRead(context);
        return result;
    }

    public static synchronized void updateWhiteNumber(Context context, String oldNumber, String newNumber) {
        // oldNumber is matched exactly as passed, without the stripping used on insert. newNumber
        // is stored as given, without upper-casing.
        String where = "number=" + quote(oldNumber);
        ContentValues values = new ContentValues();
        values.put("number", newNumber);
        DatabaseHelper.getInstance(context).update("whitelist_table", values, where, null);
    }

    public static synchronized void markWhiteNumbersRead(Context context) {
        // Sets status to read on every whitelist row, with no condition. It broadcasts the
        // whitelist-updated action when at least one row exists.
        ContentValues values = new ContentValues();
        values.put("status", "read");
       int hasMarked= DatabaseHelper.getInstance(context).update("whitelist_table", values, null, null);
        if (hasMarked > 0) {
            context.sendBroadcast(new Intent("yoblocker.intent.action.WHITELIST_UPDATED"));
        }
    }

    public static synchronized int countUnreadUnknown(Context context, String number) {
        // Counts unread unknown-sender rows for one stripped number. The count is zero when there
        // are none or when the query returns no cursor.
        int result = 0;
        String where = "status=\"unread\" AND " +
                "number=" + quote(AppUtils.stripQuotesAndSpaces(context, number)) + " AND " +
                "isWhitelistNumber=\"false\"";

        Cursor mCursor = DatabaseHelper.getInstance(context).query("whitelist_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            result = total;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized ArrayList<SmsRecord> getWhiteListByNumber(Context context, String number) {
        // Lists the unknown-sender rows for one number, or returns null when none exist. For each
        // row it runs two more queries, the unread count and the last date-time for that number,
        // so a number with 5 rows costs 10 extra queries.
        ArrayList<SmsRecord> messages = null;

        String where = "number=" + quote(AppUtils.stripQuotesAndSpaces(context, number)) + " AND " +
                "isWhitelistNumber=\"false\"";
        Cursor mCursor = DatabaseHelper.getInstance(context).query("whitelist_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            messages = new ArrayList<>();
            mCursor.moveToFirst();
            SmsRecord message;
            for (int i = 0; i < total; i++) {
                message = new SmsRecord();
                message.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                message.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
                message.setDate(mCursor.getString(mCursor.getColumnIndex("date")));
                message.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                message.setMessage(mCursor.getString(mCursor.getColumnIndex("message")));
                message.setType((mCursor.getString(mCursor.getColumnIndex("type"))));
                message.setStatus((mCursor.getString(mCursor.getColumnIndex("status"))));
                // Counted per row rather than once, so every record of the same number carries the
                // same unread count.
                String unreadCount = String.valueOf(countUnreadUnknown(context, message.getNumber()));
                String lastMessage = getLastWhiteDatetime(context, message.getNumber());
                if (!TextUtils.isEmpty(lastMessage)) {
                    message.setLastDate(lastMessage);
                } else {
                    // Fallback used when getLastWhiteDatetime returns null or an empty string: the
                    // row's own date and time, joined by a space.
                    message.setLastDate(message.getDate() + " " + message.getTime());
                }
                message.setUnreadCount(unreadCount);
                messages.add(message);
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return messages;
    }

    public static synchronized ArrayList<SmsRecord> getWhiteListByFlag(Context context, String flag) {
        // Uses the same row mapping as getWhiteListByNumber, filtered only on the flag text, for
        // example 'true' for whitelisted rows. Each record's unread count still comes from
        // countUnreadUnknown, which counts only rows flagged "false" for that number.
        ArrayList<SmsRecord> messages = null;

        String where = "isWhitelistNumber=" + quote(flag);
        Cursor mCursor = DatabaseHelper.getInstance(context).query("whitelist_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            messages = new ArrayList<>();
            mCursor.moveToFirst();
            SmsRecord message;
            for (int i = 0; i < total; i++) {
                message = new SmsRecord();
                message.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                message.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
                message.setDate(mCursor.getString(mCursor.getColumnIndex("date")));
                message.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                message.setMessage(mCursor.getString(mCursor.getColumnIndex("message")));
                message.setType((mCursor.getString(mCursor.getColumnIndex("type"))));
                message.setStatus((mCursor.getString(mCursor.getColumnIndex("status"))));
                String unreadCount = String.valueOf(countUnreadUnknown(context, message.getNumber()));
                String lastMessage = getLastWhiteDatetime(context, message.getNumber());
                if (!TextUtils.isEmpty(lastMessage)) {
                    message.setLastDate(lastMessage);
                } else {
                    message.setLastDate(message.getDate() + " " + message.getTime());
                }
                message.setUnreadCount(unreadCount);
                messages.add(message);
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return messages;
    }


    public static synchronized int countUnreadWordSeries(Context context, String value) {
        // Counts unread logged rows whose series_word_value equals value. A non-empty value is
        // upper-cased first, and SQL equality here is case-sensitive, so only an upper-case stored
        // value matches. A null value is compared as the text null and matches nothing stored as
        // SQL NULL.
        int result = 0;
        if (!TextUtils.isEmpty(value)) {
            value = value.toUpperCase();
        }
        String where = "status=\"unread\" AND " +
                "series_word_value=" + quote(value);

        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            result = total;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized int countUnreadByReason(Context context, String reason) {
        // Counts unread logged rows with this exact block reason. The count is zero when there are
        // none or when no cursor comes back.
        int result = 0;

         String where = "status=\"unread\" AND " +
                 "block_reason=" + quote(reason);

        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            result = total;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized String getLastBlockDatetimeByReason(Context context, String reason) {
        // Returns the date and time of the last cursor row with this block reason, joined by a
        // space, or null. Any exception is logged and also yields null.
        String result = null;
        try {
            String where = "block_reason=" + quote(reason);
            Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                    where, null, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToLast();
                String date = mCursor.getString(mCursor.getColumnIndex("date"));
                String time = mCursor.getString(mCursor.getColumnIndex("time"));
                result = date + " " + time;

            }
            if (mCursor != null) {
                mCursor.close();
            }

        } catch (Exception e) {
            LogHelper.debug("TEST", "getLastBlockDatetimeFromWordSeries err:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized String getLastMessageDatetime(Context context, String number, String type) {
        // Performs the same last-row lookup on call_message_table, narrowed by number and type.
        // The number is only quote-stripped, which is the form addMessage stores.
        String result = null;

        String where = "number=" + quote(AppUtils.stripQuotes(context, number)) + " AND "+
                            "type=" + quote(type);


        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToLast();
            String date = mCursor.getString(mCursor.getColumnIndex("date"));
            String time = mCursor.getString(mCursor.getColumnIndex("time"));
            result = date + " " + time;

        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized int countUnreadNoSeries(Context context, String number) {
        // Counts unread rows for the quote-stripped number that carry no series or word value. IS
        // NULL tests SQL NULL, so a row storing an empty string is not counted.
        int result = 0;
        String where = "status=\"unread\" AND " +
                "number=" + quote(AppUtils.stripQuotes(context, number)) + " AND " +
                "series_word_value is null";
        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            result = total;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public static synchronized int countUnreadByType(Context context, String type) {
        // Counts unread rows of a given type, such as the call and message values used by
        // getMessagesByDate.
        String where = "status='unread' AND " +
                "type=" + quote(type);
        int total = 0;
        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return total;
    }

    public static synchronized void markMessagesReadByType(Context context, String type) {
        // Marks every logged row of the type read. The broadcast is sent only when at least one
        // row changed.
        String where = "type=" + quote(type);
        ContentValues values = new ContentValues();
        values.put("status", "read");
        int hasMarked= DatabaseHelper.getInstance(context).update("call_message_table", values, where, null);
        if (hasMarked > 0) {
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }

    }

    public static synchronized void markMessagesReadByNumber(Context context, String number) {

        // Matching is on the quote-stripped number, the same form addMessage stores.
        String where = "number=" + quote(AppUtils.stripQuotes(context,number));
        ContentValues values = new ContentValues();
        values.put("status", "read");
        int hasMarked= DatabaseHelper.getInstance(context).update("call_message_table", values, where, null);
        if (hasMarked > 0) {
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }
    }

    public static synchronized void markMessageRead(Context context, SmsMessage record, String type) {
        // Marks a single logged entry read, identified by number, type, date and time together. A
        // null record does nothing. The broadcast action here differs from the one sent by the
        // other read-marking methods.
        String where;
        if (record != null) {
            where = "number=" + quote(AppUtils.stripQuotes(context, record.getNumber())) + " AND " +
                    "type=" + quote(type) + " AND " +
                    "date=" + quote(record.getDate()) + " AND " +
                    "time=" + quote(record.getTime());

            ContentValues values = new ContentValues();
            values.put("status", "read");
            int hasMarked= DatabaseHelper.getInstance(context).update("call_message_table", values,
                    where, null);
            if (hasMarked > 0) {
                context.sendBroadcast(new Intent("yoblocker.intent.action.ACTION_INTENT_STATUS_DB_UPDATED"));
            }
        }
    }


    public static synchronized boolean removeMessage(Context context, SmsMessage record) {
        // Deletes logged rows matched by block reason, date, name and time. When the record has a
        // series or word value, that value must match too, and getBlockReason supplies the reason.
        // Otherwise the record's type is compared with the block_reason column. record must not be
        // null. The method broadcasts and returns true only when something was deleted.
        boolean result = false;
        String where;

        if (!TextUtils.isEmpty(record.getSeriesWordValue())) {
            where = "block_reason=" + quote(record.getBlockReason()) + " AND " +
                    "date=" + quote(record.getDate()) + " AND " +
                    "name=" + quote(record.getName()) + " AND " +
                    "time=" + quote(record.getTime()) + " AND " +
                    "series_word_value=" + quote(record.getSeriesWordValue());
        } else {
            where = "block_reason=" + quote(record.getType()) + " AND " +
                    "date=" + quote(record.getDate()) + " AND " +
                    "name=" + quote(record.getName()) + " AND " +
                    "time=" + quote(record.getTime());
        }
        int rowsEffected = DatabaseHelper.getInstance(context).delete("call_message_table",
                where, null);
        if (rowsEffected > 0) {
            result = true;
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }

        return result;
    }


    public static synchronized boolean removeMessageById(Context context, SmsMessage record) {
        // Matches the raw number, without stripping, together with date, time and _id, with the id
        // compared as quoted text. Exceptions, including a null record, are logged and give false.
        boolean result = false;
        try {
            String where = "number=" + quote(record.getNumber()) + " AND " +
                    "date=" + quote(record.getDate()) + " AND " +
                    "_id=" + quote(record.getId()) + " AND " +
                    "time=" + quote(record.getTime());

            int rowsEffected = DatabaseHelper.getInstance(context).delete("call_message_table",
                    where, null);
            if (rowsEffected > 0) {
                result = true;
                context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
            }
        } catch (Exception e) {
            LogHelper.debug("TEST", "removeMessage erro:" + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }


    public static synchronized boolean removeMessageByType(Context context, SmsMessage message) {
        // Deletes every logged row whose type equals the message's type, not just that one entry.
        boolean result = false;
        String where;
        where = "type=" + quote(message.getType());
        int rowsEffected = DatabaseHelper.getInstance(context).delete("call_message_table",
                where, null);
        if (rowsEffected > 0) {
            result = true;
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }
        return result;
    }


    public static synchronized boolean removeMessagesByReason(Context context, String reason, String value) {
        // Deletes every logged row with this block reason. It broadcasts and returns true when any
        // row went.
        boolean result = false;
        String where;

        if (!TextUtils.isEmpty(value)) {
             where = "block_reason=" + quote(reason);
        } else {
             where = "block_reason=" + quote(reason);
        }
        int rowsEffected = DatabaseHelper.getInstance(context).delete("call_message_table",
                where, null);
        if (rowsEffected > 0) {
            result = true;
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }
        return result;
    }


    public static synchronized boolean removeMessagesByNumber(Context context, String number) {
        // Deletes every logged row for the quote-stripped number, whatever its type or reason.
        boolean result = false;
        String where;
        where = "number=" + quote(AppUtils.stripQuotes(context,number));
        int rowsEffected = DatabaseHelper.getInstance(context).delete("call_message_table",
                where, null);
        if (rowsEffected > 0) {
            result = true;
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }

        return result;
    }


    public static synchronized boolean removeBlockEntry(Context context, BlockRule blockRule) {
        // Removes block rows by stripped number and date, then marks that number's logged entries
        // read whether or not a row was removed.
        String where;
        where = "number=" + quote(AppUtils.stripQuotesAndSpaces(context,
                blockRule.getNumber())) + " AND " +
                "date=" + quote(blockRule.getDate());
        boolean hasRemoved = DatabaseHelper.getInstance(context).delete("block_table",
                where, null) > 0;
        // The raw number is passed on because markMessagesReadByNumber does its own quote
        // stripping.
        markMessagesReadByNumber(context, blockRule.getNumber());
        return hasRemoved;
    }


    public static synchronized boolean addMessage(Context context, SmsMessage blockRule) {
        // Logs one blocked call or message in its own transaction. The number is quote-stripped
        // but neither space-stripped nor upper-cased, unlike block and whitelist inserts. A
        // failure inside the insert rolls back and returns false; a failure during setup is
        // swallowed and also returns false.
        boolean result = false;
        try {
            String number = AppUtils.stripQuotes(context, blockRule.getNumber());
            String name = AppUtils.stripQuotes(context, blockRule.getName());

            SQLiteDatabase mDB = DatabaseHelper.getInstance(context)
                    .getDatabase();
            mDB.beginTransaction();
            DatabaseUtils.InsertHelper mInsertHelper = new DatabaseUtils.InsertHelper(mDB,
                    "call_message_table");
            // need to know the column indexes of the fields we are updating
            int numCol = mInsertHelper.getColumnIndex("number");
            int dateCol = mInsertHelper.getColumnIndex("date");
            int timeCol = mInsertHelper.getColumnIndex("time");
            int messageCol = mInsertHelper.getColumnIndex("message");
            int typeCol = mInsertHelper.getColumnIndex("type");
            int nameCol = mInsertHelper.getColumnIndex("name");
            int statusCol = mInsertHelper.getColumnIndex("status");
            int reasonCol = mInsertHelper.getColumnIndex("block_reason");
            int wordCol = mInsertHelper.getColumnIndex("series_word_value");

            try {

                mDB.setLockingEnabled(false);
                mInsertHelper.prepareForInsert();

                mInsertHelper.bind(numCol, (number));
                mInsertHelper.bind(dateCol, (blockRule.getDate()));
                mInsertHelper.bind(timeCol, (blockRule.getTime()));
                mInsertHelper.bind(messageCol, (blockRule.getMessage()));
                mInsertHelper.bind(typeCol, (blockRule.getType()));
                mInsertHelper.bind(nameCol, (name));
                mInsertHelper.bind(statusCol, (blockRule.getStatus()));
                mInsertHelper.bind(reasonCol, (blockRule.getBlockReason()));
                // A null series or word value is bound as SQL NULL, which is what
                // countUnreadNoSeries tests for.
                mInsertHelper.bind(wordCol, (blockRule.getSeriesWordValue()));

                mInsertHelper.execute();
                mDB.setTransactionSuccessful();
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mInsertHelper != null) {
                    mInsertHelper.close();
                }
                mDB.setLockingEnabled(true);
                mDB.endTransaction();
            }

        } catch (Exception e) {
        }

        return result;
    }


    public static synchronized boolean isBlockContactExist(Context context, BlockRule blockRule) {
        // A null rule returns false without querying. Otherwise the stripped number and
        // quote-stripped name must both match a block row.
        boolean result = false;
        String where;
        if (blockRule != null) {
            String number = AppUtils.stripQuotesAndSpaces(context, blockRule.getNumber());
            String name = AppUtils.stripQuotes(context, blockRule.getName());
            where = "number=" + quote(number) + " AND " +
                    "name=" + quote(name);

            Cursor mCursor = DatabaseHelper.getInstance(context).query("block_table", null,
                    where, null, null, null, null);

            int total;
            if (mCursor != null && mCursor.getCount() > 0) {
                total = mCursor.getCount();
                if (total >= 1) {
                    result = true;
                }
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    public static synchronized boolean addBlockEntry(Context context, BlockRule blockRule) {
        // Inserts one block rule in its own transaction unless the same number and name already
        // exist. An existing rule returns true without writing anything. A failed insert is rolled
        // back and returns false.
        boolean result = false;
        if (!isBlockContactExist(context, blockRule)) {
            try {

                SQLiteDatabase mDB = DatabaseHelper.getInstance(context)
                        .getDatabase();
                mDB.beginTransaction();
                DatabaseUtils.InsertHelper mInsertHelper = new DatabaseUtils.InsertHelper(mDB,
                        "block_table");
                // need to know the column indexes of the fields we are updating
                int numCol = mInsertHelper.getColumnIndex("number");
                int dateCol = mInsertHelper.getColumnIndex("date");
                int typeCol = mInsertHelper.getColumnIndex("type");
                int badCol = mInsertHelper.getColumnIndex("call_block_status");
                int bacCol = mInsertHelper.getColumnIndex("sms_block_status");
                int nameCol = mInsertHelper.getColumnIndex("name");
                int timeCol = mInsertHelper.getColumnIndex("time");
                try {
                    String number = AppUtils.stripQuotesAndSpaces(context, blockRule.getNumber());
                    String name = AppUtils.stripQuotes(context, blockRule.getName());
                    mDB.setLockingEnabled(false);
                    mInsertHelper.prepareForInsert();

                    // Stored upper-cased, the same way as in addBlockEntriesList.
                    mInsertHelper.bind(numCol, number.toUpperCase());
                    mInsertHelper.bind(dateCol, (blockRule.getDate()));
                    mInsertHelper.bind(typeCol, (blockRule.getType()));
                    mInsertHelper.bind(badCol, (blockRule.getCallBlockStatus()));
                    mInsertHelper.bind(bacCol, (blockRule.getSmsBlockStatus()));
                    mInsertHelper.bind(nameCol, (name));
                    mInsertHelper.bind(timeCol, (blockRule.getTime()));
                    mInsertHelper.execute();
                    mDB.setTransactionSuccessful();
                    result = true;

                } catch (Exception e) {
                    LogHelper.debug("TEST", "addBlockNumber error:" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (mInsertHelper != null) {
                        mInsertHelper.close();
                    }
                    mDB.setLockingEnabled(true);
                    mDB.endTransaction();

                }
            } catch (Exception e) {
                LogHelper.debug("TEST", "addBlockNumber error:" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogHelper.debug("TEST", "isBlockContactExist");
            result = true;
        }
        return result;
    }


    public static synchronized ArrayList<SmsMessage> getMessagesByType(Context context, String type) {
        // Returns every logged row of the given type, or null when there are none. Each _id is
        // read as a long and kept as a string, the form removeMessageById compares.
        ArrayList<SmsMessage> messages = null;

        String where = "type=" + quote(type);
        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            messages = new ArrayList<>();
            mCursor.moveToFirst();
            SmsMessage message;
            for (int i = 0; i < total; i++) {
                message = new SmsMessage();
                message.setId(String.valueOf(mCursor.getLong(mCursor
                        .getColumnIndex("_id"))));
                message.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                message.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
                message.setDate(mCursor.getString(mCursor.getColumnIndex("date")));
                message.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                message.setMessage((mCursor.getString(mCursor.getColumnIndex("message"))));
                message.setType((mCursor.getString(mCursor.getColumnIndex("type"))));
                message.setStatus((mCursor.getString(mCursor.getColumnIndex("status"))));
                message.setBlockReason((mCursor.getString(mCursor.getColumnIndex("block_reason"))));
                message.setSeriesWordValue((mCursor.getString(mCursor.getColumnIndex("series_word_value"))));
                messages.add(message);
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return messages;
    }


    public static synchronized void deleteBlockEntries(Context context, ArrayList<BlockRule> blockRules) {
        // Hands each rule to saveBlockEntry, which updates or inserts it. A null or empty list
        // does nothing.
        if (blockRules != null && blockRules.size() > 0) {
            for (BlockRule blockRule : blockRules) {
                saveBlockEntry(context, blockRule);
            }

        }
    }

    public static synchronized void saveBlockEntry(Context context, BlockRule blockRule) {
        // Takes one of three paths by type: word rules and series rules go into preferences, and
        // every other rule goes into block_table. A null rule is only logged.
        if (blockRule != null) {
            if (!"series".equals(blockRule.getType()) && !"word".equals(blockRule.getType())) {
                // The lookup uses the raw number and name, whereas addBlockEntry strips both
                // before matching.
                String where = "number=" + quote(blockRule.getNumber()) + " AND " +
                        "name=" + quote(blockRule.getName());
                Cursor mCursor = DatabaseHelper.getInstance(context).query("block_table", null,
                        where, null, null, null, null);

                boolean hasItem = false;
                if (mCursor != null && mCursor.getCount() > 0) {
                    hasItem = true;
                }
                if (mCursor != null) {
                    mCursor.close();
                }

                ContentValues values = new ContentValues();
                // An existing row has both status columns rewritten from the rule's boolean flags
                // as TRUE or FALSE text. Its date and time stay as they were.
                if (hasItem) {
                    if (blockRule.isSmsBlocked()) {
                        values.put("sms_block_status",
                                "TRUE");
                    } else {
                        values.put("sms_block_status",
                                "FALSE");
                    }
                    if (blockRule.isCallBlocked()) {
                        values.put("call_block_status",
                                "TRUE");
                    } else {
                        values.put("call_block_status",
                                "FALSE");
                    }
                    DatabaseHelper.getInstance(context).update(
                            "block_table", values, where, null);
                } else {
                    LogHelper.debug("TEST", "addBlockNumber");
                    // A new rule is stamped with today's date and the current time before
                    // addBlockEntry runs. addBlockEntry strips the number and name and checks once
                    // more for a duplicate.
                    blockRule.setDate(AppUtils.formatDateToday());
                    blockRule.setTime(AppUtils.formatTimeNow());
                    blockRule.setCallBlocked(blockRule.isCallBlocked());
                    blockRule.setSmsBlocked(blockRule.isSmsBlocked());
                    blockRule.setCallBlockStatus(blockRule.getCallBlockStatus());
                    blockRule.setSmsBlockStatus(blockRule.getSmsBlockStatus());

                    addBlockEntry(context, blockRule);
                }
            } else {
                if ("word".equals(blockRule.getType())) {
                    // For word and series rules the name holds a comma-separated list, which is
                    // split and rejoined before it is stored.
                    ArrayList<String> words = AppUtils.splitCommaList(blockRule.getName());
                    String existingWords = PrefStore.getWordString(context);
                    if(!TextUtils.isEmpty(existingWords)) {
                        String newWords = AppUtils.joinWithComma(words);
                        // Worked example: stored "a,b" plus new "c" gives "a,b,c". Stored "a" plus
                        // new "a,b" finds the stored text inside the new list, so "a,b" replaces
                        // it. The test is whole-string containment, so stored "a,b" plus new "b,c"
                        // is appended in full as "a,b,b,c".
                        if(!newWords.contains(existingWords)) {
                            PrefStore.setWordString(context, existingWords + "," + newWords);
                        }
                        else{
                            PrefStore.setWordString(context, AppUtils.joinWithComma(words));
                        }
                    }
                    else{
                        PrefStore.setWordString(context, AppUtils.joinWithComma(words));
                    }
                    // The date and time are joined by five hash signs into one preference value.
                    PrefStore.setWordDate(context, AppUtils.formatDateToday() + "#####" + AppUtils.formatTimeNow());
                } else {
                    // The series branch mirrors the word branch, using the series preference keys.
                    ArrayList<String> words = AppUtils.splitCommaList(blockRule.getName());
                    String existingWords = PrefStore.getSeriesString(context);
                    if(!TextUtils.isEmpty(existingWords)) {
                        String newWords = AppUtils.joinWithComma(words);
                        if(!newWords.contains(existingWords)) {
                            PrefStore.setSeriesString(context, existingWords + "," + newWords);
                        }
                        else{
                            PrefStore.setSeriesString(context, AppUtils.joinWithComma(words));
                        }
                    }
                    else{
                        PrefStore.setSeriesString(context, AppUtils.joinWithComma(words));
                    }
                    PrefStore.setSeriesDate(context, AppUtils.formatDateToday() + "#####" + AppUtils.formatTimeNow());
                }

            }
        } else {
            LogHelper.debug("TEST", "item null:");
        }

    }

    public static synchronized void updateBlockNumber(Context context, String oldNumber, String newNumber) {
        // oldNumber is matched exactly as passed, and newNumber is stored without stripping or
        // upper-casing.
        String where = "number=" + quote(oldNumber);
        ContentValues values = new ContentValues();
        values.put("number", newNumber);
        DatabaseHelper.getInstance(context).update("block_table", values, where, null);
    }

    public static synchronized void setCallBlockStatus(Context context, String number, boolean status) {
        // number is matched as passed, while rows hold the stripped, upper-cased form written on
        // insert.
        String where = "number=" + quote(number);
        ContentValues values = new ContentValues();
        if (status)
            values.put("call_block_status", "TRUE");
        else
            values.put("call_block_status", "FALSE");
        DatabaseHelper.getInstance(context).update("block_table", values, where, null);
    }

    public static synchronized void setSmsBlockStatus(Context context, String number, boolean status) {
        // Uses the same matching as setCallBlockStatus, applied to the SMS status column.
        String where = "number=" + quote(number);
        ContentValues values = new ContentValues();
        if (status)
            values.put("sms_block_status", "TRUE");
        else
            values.put("sms_block_status", "FALSE");
        DatabaseHelper.getInstance(context).update("block_table", values, where, null);
    }


    public static synchronized void setAllCallBlockStatus(Context context, boolean status) {
        // Updates only rows whose call status is currently exactly TRUE or FALSE. A row holding
        // null or any other text is left untouched.
        ContentValues values = new ContentValues();
        if (status)
            values.put("call_block_status", "TRUE");
        else
            values.put("call_block_status", "FALSE");
        DatabaseHelper.getInstance(context).update("block_table", values,
                "call_block_status='FALSE' OR call_block_status='TRUE'", null);
    }

    public static synchronized ArrayList<BlockRule> getBlockEntries(Context context) {
        // Reads every block rule, or returns null for an empty table. Each rule gets an unread
        // count of logged rows for its number that have no series or word value, and the date of
        // the newest logged entry of its number and type. When no log exists, the rule's own date
        // and time are used instead. That costs two extra queries per rule.
        ArrayList<BlockRule> records = null;
        Cursor cursor = DatabaseHelper.getInstance(context).query("block_table", null,
                null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            records = new ArrayList<>();
            cursor.moveToFirst();
            int count = cursor.getCount();
            BlockRule record;
            for (int s = 0; s < count; s++) {
                record = new BlockRule();
                record.setName(cursor.getString(cursor.getColumnIndex("name")));
                record.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                record.setTime(cursor.getString(cursor.getColumnIndex("time")));
                record.setType(cursor.getString(cursor.getColumnIndex("type")));
                record.setCallBlockStatus(cursor.getString(cursor.getColumnIndex("call_block_status")));
                record.setSmsBlockStatus(cursor.getString(cursor.getColumnIndex("sms_block_status")));
                String count2 = String.valueOf(countUnreadNoSeries(context, record.getNumber()));
                String lastMessage = getLastMessageDatetime(context, record.getNumber(), record.getType());
                if (!TextUtils.isEmpty(lastMessage)) {
                    record.setLastMessageDate(lastMessage);
                } else {
                    record.setLastMessageDate(record.getDate() + " " + record.getTime());
                }


                record.setUnreadCount((count2));
                records.add(record);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return records;
    }

    public static synchronized int updateMessageStatusByReason(Context context, String reason, String origin, String destination, String type) {

            // Moves logged rows with this reason from status origin to destination, for example
            // from unread to read. It returns how many rows changed and broadcasts only when that
            // count is above zero.
            int hasMarked = 0;
            String where = "block_reason=" + quote(reason) + " AND " +
                    "status=" + quote(origin);


            ContentValues values = new ContentValues();
            values.put("status", destination);

            hasMarked = DatabaseHelper.getInstance(context).update("call_message_table", values, where, null);
            if (hasMarked > 0) {
                context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
            }

        return hasMarked;
    }

    public static synchronized int updateMessageStatusByNumber(Context context,String number,String origin, String status){
        // Performs the same status move keyed on the raw number, so only rows whose stored number
        // equals it exactly are changed.
        int hasMarked = 0;
        String where = "number=" + quote(number) + " AND " +
                "status=" + quote(origin);


        ContentValues values = new ContentValues();
        values.put("status", status);
        hasMarked = DatabaseHelper.getInstance(context).update("call_message_table", values, where, null);
        if (hasMarked > 0) {
            context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        }
        return hasMarked;

    }

    public static synchronized ArrayList<SmsMessage> getMessagesByReason(Context context,String reason,String value){

            // Returns every logged row with this block reason in table order, or null when none
            // exist.
            ArrayList<SmsMessage> messages = null;

            String where = "block_reason=" + quote(reason);

            Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                    where, null, null, null, null);
            int total;
            if (mCursor != null && mCursor.getCount() > 0) {
                total = mCursor.getCount();
                messages = new ArrayList<>();
                mCursor.moveToFirst();
                SmsMessage message;
                for (int i = 0; i < total; i++) {
                    message = new SmsMessage();
                    message.setId(String.valueOf(mCursor.getLong(mCursor
                            .getColumnIndex("_id"))));
                    message.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    message.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
                    message.setDate(mCursor.getString(mCursor.getColumnIndex("date")));
                    message.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                    message.setMessage((mCursor.getString(mCursor.getColumnIndex("message"))));
                    message.setType((mCursor.getString(mCursor.getColumnIndex("type"))));
                    message.setStatus((mCursor.getString(mCursor.getColumnIndex("status"))));
                    message.setBlockReason((mCursor.getString(mCursor.getColumnIndex("block_reason"))));
                    message.setSeriesWordValue((mCursor.getString(mCursor.getColumnIndex("series_word_value"))));
                    messages.add(message);
                    mCursor.moveToNext();
                }
            }
            if (mCursor != null) {
                mCursor.close();
            }
            return messages;

    }

    public static synchronized ArrayList<SmsMessage> getMessagesByNumber(Context context, String number){

        // Returns every logged row whose stored number equals the raw number exactly, or null when
        // none exist. Here the _id is read with getInt rather than getLong.
        ArrayList<SmsMessage> messages = null;

        String where = "number=" + quote(number);

        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table", null,
                where, null, null, null, null);
        int total;
        if (mCursor != null && mCursor.getCount() > 0) {
            total = mCursor.getCount();
            messages = new ArrayList<>();
            mCursor.moveToFirst();
            SmsMessage message;
            for (int i = 0; i < total; i++) {
                message = new SmsMessage();
                message.setId(String.valueOf(mCursor.getInt(mCursor
                        .getColumnIndex("_id"))));
                message.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                message.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
                message.setDate(mCursor.getString(mCursor.getColumnIndex("date")));
                message.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                message.setMessage((mCursor.getString(mCursor.getColumnIndex("message"))));
                message.setType((mCursor.getString(mCursor.getColumnIndex("type"))));
                message.setStatus((mCursor.getString(mCursor.getColumnIndex("status"))));
                message.setBlockReason((mCursor.getString(mCursor.getColumnIndex("block_reason"))));
                message.setSeriesWordValue((mCursor.getString(mCursor.getColumnIndex("series_word_value"))));
                messages.add(message);
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return messages;

    }

    public static synchronized ArrayList<SmsMessage> getMessagesByDate(Context context, String month, boolean hasCall, boolean hasMsg) {
        // Always returns a list, empty when nothing matches, unlike the other list readers, which
        // return null. The date is matched by substring. Worked example: hasCall true and hasMsg
        // false give type IN ('call', ''), so only call rows come back. Both false is treated the
        // same as both true.
        ArrayList<SmsMessage> messages = new ArrayList<>();
        String call = "", message = "";
        if (hasCall)
            call = "call";
        if (hasMsg)
            message = "message";
        if (!hasCall && !hasMsg) {
            call = "call";
            message = "message";
        }

        String where = "date like " + quote("%" + month + "%") + " AND " +
                "type IN ('" + call + "' , '" + message + "')";
        Cursor mCursor = DatabaseHelper.getInstance(context).query("call_message_table",
                null, where, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            int count = mCursor.getCount();
            for (int s = 0; s < count; s++) {
                SmsMessage item = new SmsMessage();
                item.setId(String.valueOf(mCursor.getLong(mCursor
                        .getColumnIndex("_id"))));
                item.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                item.setMessage(mCursor.getString(mCursor.getColumnIndex("message")));
                item.setDate(mCursor.getString(mCursor.getColumnIndex("date")));
                item.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
                item.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                item.setType(mCursor.getString(mCursor.getColumnIndex("type")));
                item.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
                item.setBlockReason((mCursor.getString(mCursor.getColumnIndex("block_reason"))));
                item.setSeriesWordValue((mCursor.getString(mCursor.getColumnIndex("series_word_value"))));
                messages.add(item);
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return messages;
    }


}
