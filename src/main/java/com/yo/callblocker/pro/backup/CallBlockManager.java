/*
 * Keeps in-memory caches of whitelist, block-list and contact entries keyed by number, plus a set
 * of blocked country codes, and answers blocking checks against them and against preference
 * values. startMappingTask or startMappingTaskOfType sets the shared taskType field and runs a
 * LoadTask that fills the chosen caches off the main thread, and each lookup also loads its cache
 * on first use while it is still null. Number lookups pick an inner map by the key's last
 * character, try the exact key, then scan that map with a looser phone-number comparison. The
 * other start methods each keep one AsyncTask of their kind, cancelling the previous one before
 * starting a new one, to log blocks, add block entries, rewrite whitelist entries, build
 * notification text, send an SMS or show the add-number popup; tasks that change a block entry
 * reload the block cache afterwards. cancelAllTasks cancels every task and drops every cache.
 */
package com.yo.callblocker.pro.backup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.Account;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * Responsible for caching the whitelist,blocklist,international numbers and contacts
 *
 */

public class CallBlockManager {

    /**
     * Identifies which caches a LoadTask refreshes; the int values 1 to 5 are what
     * startMappingTaskOfType expects and what the taskType field stores, so callers passing raw
     * ints must use these values.
     */
    public enum TaskType {
        TASK_ALL(1), TASK_WHITELIST(2), TASK_BLOCKLIST(3), TASK_CONTACTS(4), TASK_INTERNATIONAL(5);

        private int value;

        TaskType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holds the TaskType value chosen by the last start call; the LoadTask reads this field when
     * doInBackground starts, not when the task is created.
     */
    private int taskType;


    /**
     * Each task field holds the most recent task of its kind; the matching start method cancels
     * and replaces it, and cancelAllTasks cancels and clears it.
     */
    private LoadTask loadTask;
    private WhitelistTask whitelistTask;
    private BlockLogTask blockLogTask;
    private NotificationTask notificationTask;
    private SaveTask saveTask;
    private AddBlockTask addBlockTask;
    private UpdateTask updateTask;
    private PopupTask popupTask;
    private ScheduleTask scheduleTask;

    /**
     * Shared libphonenumber helper used by the three fuzzy scans; every cache load sets it first,
     * and cancelAllTasks clears it.
     */
    private PhoneNumberUtil numberMatcher;


    /**
     * Blocked country codes from preferences, stored with each code as both key and value, so a
     * repeated code keeps one entry; null until loaded or after cancelAllTasks.
     */
    private HashMap<String, String> internationalNumbers;
    /**
     * The three number caches share one layout: the getters pick the inner map by the lookup key's
     * last character, upper-cased, and then look up the full key in that inner map.
     */
    private HashMap<String, HashMap<String, SmsRecord>> whiteItems;
    private HashMap<String, HashMap<String, Account>> contactItems;
    private HashMap<String, HashMap<String, BlockRule>> blockItems;


    /**
     * Returns the manager owned by the running call-blocking service instead of creating one, so
     * callers share its caches and task references.
     */
    public static CallBlockManager getInstance() {
        return CallBlockageServicePro.getCallBlockManager();
    }

    /**
     * Creates a separate manager with empty caches; it shares nothing with the instance from
     * getInstance.
     */
    public static CallBlockManager newInstance() {
        return new CallBlockManager();
    }

    private CallBlockManager() {
        // Do nothing
    }

    /**
     * Refreshes all four caches in the background; the number helper is created first because the
     * fuzzy scans rely on it.
     */
    public void startMappingTask(Context context) {

        initNumberMatcher();

        taskType = TaskType.TASK_ALL.getValue();

        runLoadTask(context);

        LogHelper.debug("TEST", "startMappingTask");

    }

    /**
     * Same as startMappingTask but refreshes only the caches named by type; a value outside 1 to 5
     * starts a task that loads nothing and returns true.
     */
    public void startMappingTaskOfType(Context context, int type) {

        initNumberMatcher();

        taskType = type;

        runLoadTask(context);
    }

    /**
     * Initialize phone number match helper.
     */
    private void initNumberMatcher() {
        if (numberMatcher == null) {
            numberMatcher = PhoneNumberUtil.getInstance();
        }
    }

    /**
     * Only one load is kept from this manager: the previous task is cancelled first. cancel(true)
     * only requests an interrupt and the load steps do not check isCancelled, so a task already
     * running may still finish replacing caches. As with every AsyncTask, execute must be called
     * on the main thread.
     */
    private void runLoadTask(Context context) {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask(context);

        loadTask.execute();
    }

    /**
     * Runs on the AsyncTask executor. The caches it fills are read from other threads with no
     * synchronization, except the block list, whose load and lookup take the manager's lock.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;

        public LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // TASK_ALL loads whitelist, block list, contacts and then country codes in that
                // order; an exception in one step skips the later ones and gives false, leaving
                // the caches loaded so far in place.
                if (TaskType.TASK_ALL.getValue() == taskType) {

                    loadWhiteItems(context);
                    loadBlockItems(context);
                    loadContactItems(context);
                    loadInternationalNumbers(context);

                } else if (TaskType.TASK_WHITELIST.getValue() == taskType) {

                    loadWhiteItems(context);

                } else if (TaskType.TASK_BLOCKLIST.getValue() == taskType) {

                    loadBlockItems(context);

                } else if (TaskType.TASK_CONTACTS.getValue() == taskType) {

                    loadContactItems(context);

                } else if (TaskType.TASK_INTERNATIONAL.getValue() == taskType) {
                    loadInternationalNumbers(context);
                }


            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Finds the cached whitelist record for newThreadId and, if one exists, queues a
     * WhitelistTask; true means a record was found and the write was queued, not that it finished.
     * newThreadId must be non-empty because the lookup takes its last character. Arguments travel
     * positionally: the cached name, newThreadId, newSubject, newTimeStamp and the cached sender
     * become the task's body, newBody, newSubject, newThreadId and number.
     */
    public boolean updateWhitelistEntry(Context context, String newBody, String newSubject, String newThreadId, String newTimeStamp) {
        SmsRecord whiteItem = getWhiteItem(context, newThreadId);

        if (whiteItem != null) {
            startWhitelistTask(context, whiteItem.getName(), newThreadId, newSubject, newTimeStamp, whiteItem.getSender());
            return true;
        }
        return false;
    }


    /**
     * Keeps a single pending whitelist write; a newer request cancels the older task before
     * replacing it.
     */
    private void startWhitelistTask(Context context, String body, String newBody, String newSubject, String newThreadId, String number) {
        if (whitelistTask != null) {
            whitelistTask.cancel(true);
            whitelistTask = null;
        }
        whitelistTask = new WhitelistTask(context, body, newBody, newSubject, newThreadId, number);

        whitelistTask.execute();
    }


    private class WhitelistTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String body, newBody, newSubject, newThreadId, number;

        public WhitelistTask(Context context, String body, String newBody, String newSubject, String newThreadId, String number) {
            this.context = context;
            this.body = body;
            this.newBody = newBody;
            this.newSubject = newSubject;
            this.newThreadId = newThreadId;
            this.number = number;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveWhitelistEntry();
        }

        /**
         * Writes a fresh whitelist record built from the constructor values, then, when the stored
         * number (number) differs from the new sender value (newBody), renames the stored entry
         * and broadcasts the change. A null number throws inside the try and gives false after the
         * record has already been added.
         */
        protected Boolean saveWhitelistEntry() {

            try {
                // Date and time receive today's date and the current time, and the whitelist
                // flag starts as "false".
                SmsRecord smsItem = new SmsRecord();
                smsItem.setName(body);

                smsItem.setSender(newBody);
                smsItem.setDate(AppUtils.formatDateToday());
                smsItem.setTime(AppUtils.formatTimeNow());
                smsItem.setMessage(newSubject);
                smsItem.setType(newThreadId);
                smsItem.setWhitelistFlag("false");

                CallRecordStore.addWhiteNumber(context, smsItem, true);

                if (!number.equals(newBody)) {
                    // number changed, update the stored entry.
                    CallRecordStore.updateWhiteNumber(context, number, newBody);

                    // notify listeners that the whitelist changed.
                    context.sendBroadcast(new Intent("yoblocker.intent.action.WHITELIST_UPDATED"));
                }


            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }


    /**
     * Blocks by weekly schedule. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
     * on a Tuesday the store is asked about "3". When the schedule is active, a number argument of
     * "call" ends the current call and a ScheduleTask is queued with the block rule found for
     * subject, which may be null. The return value says whether the schedule is active, not
     * whether logging succeeded; subject must be non-empty because the rule lookup takes its last
     * character.
     */
    public boolean checkScheduleBlock(Context context, String body, String subject, String number, String subtype, boolean isPrivateNo) {

        int dayId = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean isTime = CallRecordStore.isScheduleBlocking(context, String.valueOf(dayId));

        if (isTime) {
            if ("call".equals(number)) {
                CallBlockageServicePro.getBlockManager().endCall();
            }

            // The task's parameters are ordered body, subject, number, type, so subtype lands in
            // the task's number and this method's number, compared with "call" above, lands in the
            // task's subType.
            startScheduleTask(context, getBlockItem(context, subject), body, subject, subtype, number, isPrivateNo);
        }
        return isTime;
    }


    /**
     * Replaces any pending schedule task, cancelling it first.
     */
    private void startScheduleTask(Context context, BlockRule rule, String body, String subject, String number, String type, boolean isPrivateNo) {
        if (scheduleTask != null) {
            scheduleTask.cancel(true);
            scheduleTask = null;
        }
        scheduleTask = new ScheduleTask(context, rule, body, subject, number, type, isPrivateNo);

        scheduleTask.execute();
    }

    private class ScheduleTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private BlockRule rule;
        private String body, subject, number, subType;
        private boolean isPrivateNo;

        public ScheduleTask(Context context, BlockRule rule, String body, String subject,
                            String number, String subType, boolean isPrivateNo) {

            this.context = context;
            this.rule = rule;
            this.body = body;
            this.subject = subject;
            this.number = number;
            this.subType = subType;
            this.isPrivateNo = isPrivateNo;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return logScheduledBlock();
        }

        /**
         * Unless automatic log deletion is on, records the event as a log message with subject
         * "schedule": address holds body, type holds subType and service center holds number. The
         * shown name is "Private call" for private numbers, otherwise the rule's pattern, else the
         * contact name looked up by subject, else the app's unknown label. Returns true only when
         * the rule's stored caller differs from body and was updated, which triggers a block-list
         * reload.
         */
        protected Boolean logScheduledBlock() {
            try {

                boolean isAutoDelete = PrefStore.isAutomaticallyDeleteLog(context);

                if (!isAutoDelete) {
                    String blockId = CallBlockerProApplication.getUnknownText();

                    SmsMessage smsMessage = new SmsMessage();
                    smsMessage.setDate(AppUtils.formatDateToday());
                    smsMessage.setTime(AppUtils.formatTimeNow());

                    smsMessage.setAddress(body);
                    smsMessage.setType(subType);

                    smsMessage.setServiceCenter(number);

                    smsMessage.setSubject("schedule");


                    // A rule match wins over a contact name, so a number that is both blocked and
                    // a contact is logged under the rule's pattern.
                    if (rule != null) {
                        blockId = rule.getPattern();

                    } else {
                        // Use the contact's name if known, otherwise the unknown label.
                        Account account = getContactItem(context, subject);
                        if (account != null) {
                            blockId = account.getName();
                        }
                    }

                    if (isPrivateNo) {
                        smsMessage.setContactName("Private call");
                    } else {
                        smsMessage.setContactName(blockId);
                    }

                    CallRecordStore.addMessage(context, smsMessage);
                }
                // Update the stored block entry when it differs

                if (rule != null) {
                    // This update runs even when logging was skipped, and a null caller on the
                    // rule throws here so the task reports false. For example, rule caller
                    // "5551234" and body "+15551234" differ, so the stored entry is changed to
                    // body and true is returned.
                    if (!rule.getCaller().equals(body)) {
                        CallRecordStore.updateBlockNumber(context, rule.getCaller(), body);
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reaching here means no entry changed, so no reload is needed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if ("call".equals(subType)) {

                CallBlockageServicePro.getBlockManager().notifyCallListUpdated(context);

            } else {
                CallBlockageServicePro.getBlockManager().notifyMessageListUpdated(context);
            }

            if (result) {
                // reload the block list.
                startMappingTaskOfType(context, TaskType.TASK_BLOCKLIST.getValue());
            }
        }
    }


    /**
     * Converts number to international form with the app helper and reports it blocked only when
     * that whole string is an entry in the country-code set; an empty conversion result or any
     * exception gives false.
     */
    public boolean isInternationalBlocked(Context context, String number) {
        try {

            String numberWithCode = AppUtils.toInternationalNumber(context, number);

            if (!TextUtils.isEmpty(numberWithCode)) {
                if (isInternationalNumber(context, numberWithCode)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.debug("internationalCallBlocking Erro:" + e.getMessage());
        }

        return false;
    }

    /**
     * Blocks when the current battery level is at or below the saved percentage: level 15 with a
     * saved "20" returns true, level 25 returns false. A saved value that is not an integer throws
     * NumberFormatException, which is caught, so the check then returns false.
     */
    public boolean isBatteryLevelBlocked(Context context) {
        try {
            if (AppUtils.getBatteryLevel(context) <= Integer.parseInt(PrefStore.getBatteryPercentage(context))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogHelper.debug("isBatteryLevelBlocking ERR->" + e.getMessage());
        }

        return false;
    }

    /**
     * Matches number against the comma-separated series patterns from preferences. A pattern
     * starting with "*" matches numbers ending with the rest, one ending with "*" matches numbers
     * starting with the rest: "*890" matches "1234567890" and "555*" matches "5551234". Patterns
     * are upper-cased but not trimmed, so " 555*" only matches a number starting with " 555".
     * Returns the first matching pattern in upper-cased form, or null when none match or the
     * preference is empty.
     */
    public String findWildcardMatch(Context context, String number) {

        String series = PrefStore.getSeriesString(context);

        String[] matches;

        if (!TextUtils.isEmpty(series)) {
            matches = series.toUpperCase().split(",");
            if (matches != null && matches.length > 0) {
                for (String match : matches) {
                    // Java's && binds tighter than ||, so each side is its own end-or-start test;
                    // a pattern with no "*" at either end never matches.
                    if (match.startsWith("*") && number.endsWith(match.substring(1))
                            || match.endsWith("*") && number.startsWith(match.substring(0, match.length() - 1))) {
                        return match;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Only rebuilds when international blocking is on; when it is off, the existing set, or null,
     * is left as it is, so turning the preference off does not clear codes already loaded. Codes
     * come from the preference split on commas, each stored once.
     */
    public void loadInternationalNumbers(Context context) {
        if (PrefStore.isInternationBlocking(context)) {

            if (internationalNumbers != null) {
                internationalNumbers.clear();
                internationalNumbers = null;
            }
            internationalNumbers = new HashMap<String, String>();

            String countryCodes = PrefStore.getCountryCode(context);
            if (!TextUtils.isEmpty(countryCodes)) {

                ArrayList<String> items = AppUtils.splitCommaList(countryCodes);
                if (items != null) {
                    int iSize = items.size();

                    for (int i = 0; i < iSize; i++) {
                        String countryCode = items.get(i);
                        internationalNumbers.put(countryCode, countryCode);
                    }
                }
            }
        }
    }

    /**
     * Checks the cached set, loading it first if it is null. With the preference off the set stays
     * null, so every call retries the load and returns false.
     */
    public boolean isInternationalNumber(Context context, String number) {
        if (internationalNumbers != null) {
            if (internationalNumbers.containsKey(number)) {
                return true;
            }
        } else {
            loadInternationalNumbers(context);

            if (internationalNumbers != null && internationalNumbers.size() > 0) {
                if (internationalNumbers.containsKey(number)) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * Replaces the contact cache with a fresh map from the store, dropping the old one first;
     * unlike the block-list load it takes no lock.
     */
    private void loadContactItems(Context context) {
        initNumberMatcher();

        if (contactItems != null) {
            contactItems.clear();
            contactItems = null;
        }

        contactItems = CallRecordStore.getContactMap(context);
    }


    /**
     * Picks the inner map by the last character of key, upper-cased, so "+15551234567" looks in
     * "7". An exact key hit returns that account; otherwise the inner map is scanned for an
     * equivalent number, so an equivalent stored under a different last character is not found. An
     * empty key throws StringIndexOutOfBoundsException and a null key throws NullPointerException.
     */
    public Account getContactItem(Context context, String key) {
        Account item = null;

        HashMap<String, Account> contactMap;
        String index = key.substring(key.length() - 1, key.length()).toUpperCase();

        if (contactItems != null) {
            contactMap = contactItems.get(index);
            if (contactMap != null) {
                if (contactMap.containsKey(key)) {
                    LogHelper.debug("TEST", "getContactItem return fm Map ");
                    item = contactMap.get(key);
                } else {
                    LogHelper.debug("TEST", "getBlockList return fm Iterate ");
                    item = findContactItemFuzzy(contactMap, key);
                }
            }

        } else {
            // Lazy path: the load runs on whatever thread called the lookup, including the
            // background tasks in this class.
            loadContactItems(context);
            if (contactItems != null && contactItems.size() > 0) {
                contactMap = contactItems.get(index);
                if (contactMap != null) {
                    if (contactMap.containsKey(key)) {
                        LogHelper.debug("TEST", "getBlockList was null return fm Map ");
                        item = contactMap.get(key);
                    } else {
                        LogHelper.debug("TEST", "getBlockList was null return fm Iterate ");
                        item = findContactItemFuzzy(contactMap, key);
                    }
                }

            }

        }

        return item;
    }

    /**
     * Scans entries in the map's iteration order and returns the first match, or null. Both sides
     * drop "+" and the lookup key also drops "-", so stored "+15551234567" equals lookup
     * "1-555-1234567" once both become "15551234567". Failing that, libphonenumber's isNumberMatch
     * accepts exact, national-number and short national-number matches; NO_MATCH and NOT_A_NUMBER
     * are rejected.
     */
    private Account findContactItemFuzzy(HashMap<String, Account> hashMap, String key) {
        Account item = null;

        Set<Map.Entry<String, Account>> set = hashMap.entrySet();
        Iterator<Map.Entry<String, Account>> iterator = set.iterator();
        while (iterator.hasNext()) {
            try {
                Map.Entry<String, Account> entry = iterator.next();
                // Null or empty keys are skipped, and so are entries whose key or lookup string
                // becomes empty after stripping, such as a lone "+".
                if (entry.getKey() != null && !TextUtils.isEmpty(entry.getKey().toString())) {
                    String value = entry.getKey().toString().replace("+", "");
                    String number = key.replace("+", "").replace("-", "");

                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(number)) {
                        if (value.equalsIgnoreCase(number)) {
                            item = entry.getValue();
                            break;
                        } else {
                            PhoneNumberUtil.MatchType matchType = numberMatcher.isNumberMatch(
                                    number, value);
                            if (matchType == PhoneNumberUtil.MatchType.NSN_MATCH
                                    || matchType == PhoneNumberUtil.MatchType.EXACT_MATCH
                                    || matchType == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH) {
                                item = entry.getValue();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // entries that fail to compare are skipped silently
            }

        }

        return item;
    }


    /**
     * Synchronized with getBlockItem so a lookup does not run while this replaces the cache;
     * getBlockItem may call this while already holding the lock, which Java allows because
     * monitors are reentrant.
     */
    private synchronized void loadBlockItems(Context context) {
        initNumberMatcher();

        if (blockItems != null) {
            blockItems.clear();
            blockItems = null;
        }

        blockItems = CallRecordStore.getBlockNumberMap(context);
    }


    /**
     * Same bucket-then-scan lookup as getContactItem, done under the manager's lock, so a
     * block-list load on another thread waits until it finishes. Returns null when nothing matches
     * or the cache is still empty after loading.
     */
    public synchronized BlockRule getBlockItem(Context context, String key) {
        BlockRule item = null;

        HashMap<String, BlockRule> blockMap;

        String index = key.substring(key.length() - 1, key.length()).toUpperCase();


        if (blockItems != null) {

            blockMap = blockItems.get(index);
            if (blockMap != null) {
                if (blockMap.containsKey(key)) {
                    item = blockMap.get(key);
                } else {
                    item = findBlockItemFuzzy(blockMap, key);
                }
            }

        } else {
            loadBlockItems(context);


            if (blockItems != null && blockItems.size() > 0) {
                blockMap = blockItems.get(index);
                if (blockMap != null) {
                    if (blockMap.containsKey(key)) {
                        LogHelper.debug("TEST", "getBlockList was null return fm Map ");
                        item = blockMap.get(key);
                    } else {
                        LogHelper.debug("TEST", "getBlockList was null return fm Iterate ");
                        item = findBlockItemFuzzy(blockMap, key);
                    }
                }

            }

        }

        return item;
    }

    /**
     * Same matching as findContactItemFuzzy, but an entry that throws during comparison is
     * printed, skipped, and the scan continues.
     */
    private BlockRule findBlockItemFuzzy(HashMap<String, BlockRule> hashMap, String key) {
        BlockRule item = null;

        Set<Map.Entry<String, BlockRule>> set = hashMap.entrySet();
        Iterator<Map.Entry<String, BlockRule>> iterator = set.iterator();
        while (iterator.hasNext()) {
            try {
                Map.Entry<String, BlockRule> entry = iterator.next();
                if (entry.getKey() != null && !TextUtils.isEmpty(entry.getKey().toString())) {
                    String value = entry.getKey().toString().replace("+", "");
                    String number = key.replace("+", "").replace("-", "");

                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(number)) {
                        if (value.equalsIgnoreCase(number)) {
                            item = entry.getValue();
                            break;
                        } else {
                            PhoneNumberUtil.MatchType matchType = numberMatcher.isNumberMatch(
                                    number, value);
                            if (matchType == PhoneNumberUtil.MatchType.NSN_MATCH
                                    || matchType == PhoneNumberUtil.MatchType.EXACT_MATCH
                                    || matchType == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH) {
                                item = entry.getValue();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return item;
    }


    /**
     * Replaces the whitelist cache with a fresh map from the store, dropping the old one first.
     */
    private void loadWhiteItems(Context context) {
        initNumberMatcher();

        if (whiteItems != null) {
            whiteItems.clear();
            whiteItems = null;
        }

        whiteItems = CallRecordStore.getWhiteNumberMap(context);
    }

    /**
     * Whitelist counterpart of getContactItem: last-character inner map, exact key, then fuzzy
     * scan, loading the cache first when it is null. An empty or null key throws.
     */
    public SmsRecord getWhiteItem(Context context, String key) {
        SmsRecord item = null;

        HashMap<String, SmsRecord> whiteMap;
        String index = key.substring(key.length() - 1, key.length()).toUpperCase();

        if (whiteItems != null) {

            whiteMap = whiteItems.get(index);
            if (whiteMap != null) {
                if (whiteMap.containsKey(key)) {
                    LogHelper.debug("TEST", "getWhiteList return fm Map ");
                    item = whiteMap.get(key);
                } else {
                    LogHelper.debug("TEST", "getWhiteList return fm Iterate ");
                    item = findWhiteItemFuzzy(whiteMap, key);
                }
            }

        } else {
            loadWhiteItems(context);

            if (whiteItems != null && whiteItems.size() > 0) {
                whiteMap = whiteItems.get(index);
                if (whiteMap != null) {
                    if (whiteMap.containsKey(key)) {
                        LogHelper.debug("TEST", "getWhiteList was null return fm Map ");
                        item = whiteMap.get(key);
                    } else {
                        LogHelper.debug("TEST", "getWhiteList was null return fm Iterate ");
                        item = findWhiteItemFuzzy(whiteMap, key);
                    }
                }
            }

        }

        return item;
    }

    /**
     * Also writes each compared pair to the debug log, so this scan emits one line per entry it
     * examines.
     */
    private SmsRecord findWhiteItemFuzzy(HashMap<String, SmsRecord> hashMap, String key) {
        SmsRecord item = null;

        Set<Map.Entry<String, SmsRecord>> set = hashMap.entrySet();
        Iterator<Map.Entry<String, SmsRecord>> iterator = set.iterator();

        while (iterator.hasNext()) {
            try {
                Map.Entry<String, SmsRecord> entry = iterator.next();
                if (entry.getKey() != null && !TextUtils.isEmpty(entry.getKey().toString())) {

                    String value = entry.getKey().toString().replace("+", "");
                    String number = key.replace("+", "").replace("-", "");

                    LogHelper.debug("WHITE value->" + value + " number-->" + number);


                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(number)) {
                        if (value.equalsIgnoreCase(number)) {
                            LogHelper.debug("WHITE value.equalsIgnoreCase(number)");
                            item = entry.getValue();
                            break;
                        } else {
                            PhoneNumberUtil.MatchType matchType = numberMatcher.isNumberMatch(
                                    number, value);
                            if (matchType == PhoneNumberUtil.MatchType.NSN_MATCH
                                    || matchType == PhoneNumberUtil.MatchType.EXACT_MATCH
                                    || matchType == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH) {
                                item = entry.getValue();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return item;
    }


    /**
     * Queues logging for a blocked call or message; any earlier log task is cancelled first, and
     * one cancelled before it starts never runs.
     */
    public void startBlockLogTask(Context context, String body, String threadId, BlockRule rule, String subject, String number, String series, String word, boolean isSeries, boolean isWord, boolean isBattery, boolean isInternational, boolean isPrivate) {
        if (blockLogTask != null) {
            blockLogTask.cancel(true);
            blockLogTask = null;
        }
        blockLogTask = new BlockLogTask(context, body, threadId, rule, subject, number, series, word, isSeries, isWord, isBattery, isInternational, isPrivate);


        blockLogTask.execute();
    }




    /**
     * reason is written in doInBackground and read in onPostExecute; AsyncTask makes the
     * background writes visible to onPostExecute.
     */
    private class BlockLogTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private BlockRule rule;
        private String body, threadId, subject, number, series, word, reason;
        private boolean isSeries, isWord, isBattery, isInternational, isPrivateNo;

        public BlockLogTask(Context context, String body, String threadId, BlockRule rule, String subject, String number, String series, String word, boolean isSeries, boolean isWord, boolean isBattery, boolean isInternational, boolean isPrivateNo) {

            this.context = context;
            this.body = body;
            this.threadId = threadId;
            this.rule = rule;
            this.subject = subject;
            this.number = number;
            this.series = series;
            this.word = word;
            this.isSeries = isSeries;
            this.isWord = isWord;
            this.isBattery = isBattery;
            this.isInternational = isInternational;
            this.isPrivateNo = isPrivateNo;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return logBlockedCall();
        }

        /**
         * Unless automatic log deletion is on, writes a log message whose service center holds
         * body, address holds subject and type holds threadId. The subject records the first true
         * flag in the order series, word, battery, international, private number; with none set it
         * is "call" when threadId is "call" and "sms" otherwise, and series or word blocks also
         * keep the matched text in the folder field.
         */
        protected Boolean logBlockedCall() {
            try {
                boolean isAutoDelete = PrefStore.isAutomaticallyDeleteLog(context);

                if (!isAutoDelete) {

                    String blockedId = CallBlockerProApplication.getUnknownText();

                    SmsMessage smsMessage = new SmsMessage();
                    smsMessage.setDate(AppUtils.formatDateToday());
                    smsMessage.setTime(AppUtils.formatTimeNow());
                    smsMessage.setServiceCenter(body);
                    smsMessage.setAddress(subject);
                    smsMessage.setType(threadId);

                    if (isSeries) {
                        reason = "series";
                        smsMessage.setSubject(reason);
                        smsMessage.setFolder(series);
                    } else if (isWord) {
                        reason = "word";
                        smsMessage.setSubject(reason);
                        smsMessage.setFolder(word);
                    } else if (isBattery) {
                        reason = "battery";
                        smsMessage.setSubject(reason);
                    } else if (isInternational) {
                        reason = "international";
                        smsMessage.setSubject(reason);
                    } else if (isPrivateNo) {
                        reason = "private number";
                        smsMessage.setSubject(reason);
                    } else {
                        if ("call".equals(threadId)) {
                            reason = "call";
                            smsMessage.setSubject(reason);
                        } else {
                            reason = "sms";
                            smsMessage.setSubject(reason);
                        }
                    }


                    // The contact lookup here is keyed by number, unlike ScheduleTask which looks
                    // up by subject; the resolved name is also stored as the block manager's
                    // defaultName.
                    if (rule != null) {
                        blockedId = rule.getPattern();

                    } else {
                        // Use the contact's name if known, otherwise the unknown label.
                        Account account = getContactItem(context, number);
                        if (account != null) {
                            blockedId = account.getName();
                        }
                    }
                    CallBlockageServicePro.getBlockManager().defaultName = blockedId;

                    if (isPrivateNo) {
                        smsMessage.setContactName("Private call");
                    } else {
                        smsMessage.setContactName(blockedId);
                    }
                    CallRecordStore.addMessage(context, smsMessage);
                }
                // Update the stored block entry when it differs
                if (rule != null) {
                    // Compares the rule's stored caller with subject; a difference renames the
                    // stored entry and returns true so the block list is reloaded. This runs even
                    // when logging was skipped.
                    if (!rule.getCaller().equals(subject)) {
                        CallRecordStore.updateBlockNumber(context, rule.getCaller(), subject);
                        return true;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            AnalyticsTracker.getInstance().logEvent(context, String.format("Blocked by reason - %s", reason));

            if ("call".equals(threadId)) {
                CallBlockageServicePro.getBlockManager().notifyCallListUpdated(context);
            } else {
                CallBlockageServicePro.getBlockManager().notifyMessageListUpdated(context);
            }

            if (result) {
                // reload the block list.
                startMappingTaskOfType(context, TaskType.TASK_BLOCKLIST.getValue());
            }
        }
    }


    /**
     * Rebuilds the blocked-count notification in the background, cancelling any earlier build
     * first.
     */
    public void startNotificationTask(Context context) {
        if (notificationTask != null) {
            notificationTask.cancel(true);
            notificationTask = null;
        }
        notificationTask = new NotificationTask(context);


        notificationTask.execute();
    }


    /**
     * text starts empty, so a failed count leaves it empty and onPostExecute cancels the
     * notification.
     */
    private class NotificationTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String text = "";

        public NotificationTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return buildNotificationText();
        }

        /**
         * Counts unread blocked calls and messages and picks the text: both nonzero uses the
         * combined string with the call count then the message count, calls alone use the call
         * string, messages alone the message string, and none leaves text empty. For example 3
         * calls and 0 messages formats noti_call_blocked with 3.
         */
        protected Boolean buildNotificationText() {
            try {


                int callCount = CallRecordStore.countUnreadByType(context, "call");
                int smsCount = CallRecordStore.countUnreadByType(context, "message");

                if (callCount > 0) {
                    text = String.format(context.getString(R.string.noti_call_blocked), callCount);
                    if (smsCount > 0) {
                        text = String.format(context.getString(R.string.noti_call_sms_blocked), callCount, smsCount);
                    }
                } else if (smsCount > 0) {
                    text = String.format(context.getString(R.string.noti_sms_blocked), smsCount);
                }

            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(text)) {
                CallBlockageServicePro.getBlockManager().pendingNumber = text;
                CallBlockageServicePro.getBlockManager().handler.sendEmptyMessageDelayed(1, 2000L);
            } else {
                CallBlockageServicePro.getBlockManager().cancelNotification(context);
            }
        }
    }

    /**
     * Sends an SMS through the app helper in the background, passing body and subject straight
     * through; any earlier send task is cancelled first.
     */
    public void startSaveTask(Context context, String body, String subject) {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveTask(context, body, subject);

        saveTask.execute();
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String body, subject;

        public SaveTask(Context context, String body, String subject) {
            this.context = context;
            this.body = body;
            this.subject = subject;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveEntry();
        }

        protected Boolean saveEntry() {
            try {
                AppUtils.sendSms(context, body, subject);


            } catch (Exception e) {
                return false;
            }
            return false;
        }

    }


    /**
     * Adds a block entry in the background; any earlier add task is cancelled first.
     */
    public void startAddBlockTask(Context context, String body, String subject) {
        if (addBlockTask != null) {
            addBlockTask.cancel(true);
            addBlockTask = null;
        }
        addBlockTask = new AddBlockTask(context, body, subject);

        addBlockTask.execute();
    }

    private class AddBlockTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String body, subject;

        public AddBlockTask(Context context, String body, String subject) {
            this.context = context;
            this.body = body;
            this.subject = subject;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return addToBlockList();
        }

        /**
         * Builds a rule with caller body and pattern subject, lets the app helper set its blocking
         * flags, and stores it; a failure is swallowed.
         */
        protected Boolean addToBlockList() {
            try {

                BlockRule blockRule = new BlockRule();

                // Label and note hold today's date and the current time. The type field holds
                // the fixed "call" that other code compares against.
                blockRule.setLabel(AppUtils.formatDateToday());
                blockRule.setNote(AppUtils.formatTimeNow());
                blockRule.setPattern(subject);
                blockRule.setCaller(body);
                blockRule.setType("call");
                AppUtils.applyBlockingFlags(context, blockRule);

                // Add the new blocked number to the block list
                CallRecordStore.addBlockEntry(context, blockRule);

            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // notify listeners that the block list changed.
            context.sendBroadcast(new Intent("yoblocker.intent.action.BLAOCK_LIST_UPDATED"));
            // reload the block list.
            startMappingTaskOfType(context, TaskType.TASK_BLOCKLIST.getValue());
        }
    }

    /**
     * label becomes the task's subject, which the popup receives; any earlier popup task is
     * cancelled first.
     */
    public void startPopupTask(Context context, String body, String label, boolean isCheckContacts, boolean isSMSView) {
        if (popupTask != null) {
            popupTask.cancel(true);
            popupTask = null;
        }
        popupTask = new PopupTask(context, body, label, isCheckContacts, isSMSView);

        popupTask.execute();
    }


    private class PopupTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String body, subject;
        private boolean isCheckContacts;

        public PopupTask(Context context, String body, String subject, boolean isCheckContacts, boolean isSMSView) {
            this.context = context;
            this.body = body;
            this.subject = subject;
            this.isCheckContacts = isCheckContacts;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkAndShowPopup();
        }

        /**
         * If body is a known contact, subject is replaced by the contact name before checking.
         * With isCheckContacts true the popup is wanted whenever the store has no block entry for
         * body and subject; otherwise body must also not be a contact, so known contacts never get
         * it. Any exception, including one from an empty body, gives false.
         */
        protected Boolean checkAndShowPopup() {
            try {

                Account contact = getContactItem(context, body);
                if (contact != null) {
                    subject = contact.getName();
                }

                if (isCheckContacts) {
                    if (!CallRecordStore.blockEntryExists(context, body, subject)) {
                        return true;
                    }
                } else {
                    if (!CallRecordStore.blockEntryExists(context, body, subject) && getContactItem(context, body) == null) {
                        return true;
                    }
                }

            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogHelper.debug("Popup show result->" + result);

            if (result) {
                // show quick add popup.
                CallBlockageServicePro.getBlockManager().showAddNumberDialog(context, body, subject);
            }
        }
    }


    private class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String number, reason, status, type;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return runUpdate();
        }

        /**
         * Passes the four fields straight to the store's status update keyed by reason; an
         * exception gives false.
         */
        protected Boolean runUpdate() {
            try {

                CallRecordStore.updateMessageStatusByReason(context, number, reason, status, type);

            } catch (Exception e) {
                return false;
            }
            return false;
        }

    }


    /**
     * Cancels every task reference and drops every cache plus the number helper, so the next
     * lookup reloads its cache on demand and that load recreates the helper.
     */
    public void cancelAllTasks() {

        if (popupTask != null) {
            popupTask.cancel(true);
            popupTask = null;
        }

        if (addBlockTask != null) {
            addBlockTask.cancel(true);
            addBlockTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (notificationTask != null) {
            notificationTask.cancel(true);
            notificationTask = null;
        }
        if (whitelistTask != null) {
            whitelistTask.cancel(true);
            whitelistTask = null;
        }
        if (internationalNumbers != null) {
            internationalNumbers.clear();
            internationalNumbers = null;
        }

        if (scheduleTask != null) {
            scheduleTask.cancel(true);
            scheduleTask = null;
        }

        if (blockLogTask != null) {
            blockLogTask.cancel(true);
            blockLogTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (contactItems != null) {
            contactItems.clear();
            contactItems = null;
        }
        if (blockItems != null) {
            blockItems.clear();
            blockItems = null;
        }

        if (whiteItems != null) {
            whiteItems.clear();
            whiteItems = null;
        }

        if (internationalNumbers != null) {
            internationalNumbers.clear();
            internationalNumbers = null;
        }

        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }


        // Cleared last; every cache load calls initNumberMatcher, which recreates the helper
        // before a fuzzy scan can use a reloaded cache.
        numberMatcher = null;

    }

}
