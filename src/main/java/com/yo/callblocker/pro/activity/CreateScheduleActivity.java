/*
 * Builds one schedule record from a from/to time and either a one-time date or a set of repeat
 * weekdays, and saves it through CallRecordStore on a background AsyncTask. onCreate reads an
 * optional "schedule_item" extra: with extras present the screen edits that stored record and
 * loadSchedule fills the fields, otherwise the fields start from the current time and today's
 * date. The oneTimeMode and repeatMode flags are shared by the update methods, which clear one
 * flag when the other turns on and expand or collapse the matching layout. The done button runs
 * validateInput, which builds a Details object and hands it to saveSchedule, and the task's
 * onSaveResult closes the screen.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.Details;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;
import com.yo.callblocker.pro.lib.ViewAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CreateScheduleActivity extends Activity {

    private FloatingActionButton doneButton;

    /**
     * Built in initViews as day-month-year with no zero padding, so day 7 of month 4 gives "7-4-"
     * followed by the year; validateInput compares it with selectedDate.
     */
    private String todayDate;
    /**
     * Same unpadded day-month-year form, written by setDate or copied from the stored record;
     * validateInput parses it with "dd-MM-yyyy" and saves it as the one-time date.
     */
    private String selectedDate;
    private Calendar calendar;
    private RelativeLayout titleBarView;
    private RelativeLayout dateFormatLayout;
    private LinearLayout repeatDaysLayout;
    private TextView dateValueTextView;
    private TextView toValueTextView;
    private TextView fromValueTextView;
    private ImageView oneTimeCheckBox;
    private ImageView repeatCheckBox;
    private ImageView mondayCheckBox;
    private ImageView tuesdayCheckBox;
    private ImageView wednesdayCheckBox;
    private ImageView thursdayCheckBox;
    private ImageView fridayCheckBox;
    private ImageView saturdayCheckBox;
    private ImageView sundayCheckBox;
    /**
     * When either flag turns on, its update method clears the other. Both can be false, and
     * validateInput then shows choose_schedule; oneTimeMode is checked first.
     */
    private boolean oneTimeMode;
    private boolean repeatMode;
    /**
     * Hours are 0 to 23 and minutes 0 to 59, set from the current time, from a time picker or from
     * the stored "HH:mm" texts.
     */
    private int fromHour;
    private int fromMinute;
    private int toHour;
    private int toMinute;
    /**
     * Today's date from initViews, with a 1-based month; onCreateDialog opens the date picker at
     * these values and onCreate passes them to setDate.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * Calendar numbering, 1 for Sunday through 7 for Saturday. setDate recomputes it for the
     * chosen date, and a one-time save stores it as its only day.
     */
    private int dayOfWeek;
    private boolean mondaySelected;
    private boolean tuesdaySelected;
    private boolean wednesdaySelected;
    private boolean thursdaySelected;
    private boolean fridaySelected;
    private boolean saturdaySelected;
    private boolean sundaySelected;
    /**
     * Replaced by each saveSchedule call after cancelling the previous task; onDestroy cancels it
     * too.
     */
    private SaveScheduleTask saveTask;
    /**
     * The stored record being edited, or null when creating; SaveScheduleTask picks the update or
     * add path from it.
     */
    private Details scheduleItem;
    private Context context;
    private RelativeLayout rootView;
    private TextView toTextView;
    private TextView fromTextView;
    /**
     * Set on the from/to labels, their value texts and the done button; every click goes into
     * viewClickHandler's switch on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CreateScheduleActivity.this.viewClickHandler(v);
        }
    };
    /**
     * buildDaysString appends to this list and joins it into the saved days string.
     */
    private ArrayList<String> selectedDays = new ArrayList<String>();

    /**
     * Ids passed to showDialog and matched in onCreateDialog to choose which picker to build.
     */
    private final static int FROM_TIME_DIALOG_ID = 601;
    private final static int TO_TIME_DIALOG_ID = 602;
    private final static int DAY_DIALOG_ID = 603;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker reports a 0-based month, so the +1 gives the 1-based month setDate
            // expects.
            CreateScheduleActivity.this.setDate(year, monthOfYear + 1, dayOfMonth);
        }
    };

    private TimePickerDialog.OnTimeSetListener fromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The 24-hour values feed both the text that is saved and the millisecond comparison
            // in validateInput.
            CreateScheduleActivity.this.fromHour = hourOfDay;
            CreateScheduleActivity.this.fromMinute = minute;
            CreateScheduleActivity.this.updateFromTimeText();
        }
    };

    private TimePickerDialog.OnTimeSetListener toTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            CreateScheduleActivity.this.toHour = hourOfDay;
            CreateScheduleActivity.this.toMinute = minute;
            CreateScheduleActivity.this.updateToTimeText();
        }
    };

    /**
     * AsyncTask to save schedule item
     */
    public class SaveScheduleTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays true for a new record and when the update throws; only a false return from
         * updateSchedule clears it, and onSaveResult then shows schedule_exist.
         */
        boolean saveSucceeded = true;

        private Details schedule;

        // The schedule being edited, kept here because onDestroy clears scheduleItem.
        private Details editedSchedule = scheduleItem;

        /**
         * schedule is the record built by validateInput; editedSchedule takes scheduleItem at
         * construction time.
         */
        public SaveScheduleTask(Details schedule) {
            this.schedule = schedule;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is hidden in onSaveResult, or in onDestroy when the task has not
            // finished.
            AppUtils.showProgress(context, getString(R.string.loading));
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread, so nothing in the save path may touch views.
            return saveInBackground(params);
        }


        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread after the background save returns.
            onSaveResult(success);
        }

        // Save in background
        protected Boolean saveInBackground(Void... params) {

            try {
                // An update gets the previous from time, to time and type of the edited record
                // along with the new record; a new schedule is added as is. Any exception is only
                // logged, and the method still returns true, so the outcome reaches onSaveResult
                // through saveSucceeded.
                if (editedSchedule != null) {
                    saveSucceeded = CallRecordStore.updateSchedule(CreateScheduleActivity.this.context,
                            this.schedule, editedSchedule.getFromTime(),
                            editedSchedule.getToTime(), editedSchedule.getScheduleType());
                } else {
                    CallRecordStore.addSchedule(CreateScheduleActivity.this.context, schedule);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST", "AddScheduleTask er:" + e.getMessage());
            }
            return true;
        }


        // save schedule result
        protected void onSaveResult(Boolean success) {
            // context is null once onDestroy has run; the method then does nothing.
            if (CreateScheduleActivity.this.context != null) {
                super.onPostExecute(success);
                AppUtils.hideProgress();
                if (!saveSucceeded) {
                    AppUtils.showToast(CreateScheduleActivity.this.context, CreateScheduleActivity.this.context.getResources().getString(R.string.schedule_exist));
                }
                // The screen closes after each save that reaches here, including one reported as
                // schedule_exist.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_schedule_layout);
        // Set before initViews and setDate, which read the date format preference through context.
        context = this;

        initViews();
        // applyTheme comes after initViews because it colours doneButton, which initViews looks
        // up.
        applyTheme();
        Bundle extras = getIntent().getExtras();
        // Present extras select the edit path.
        if (extras != null) {
            scheduleItem = (Details) extras.getSerializable("schedule_item");
            loadSchedule();
        } else {
            // New schedule: the texts show the default times, today's date is set, and with both
            // mode flags false both layouts collapse and all seven day boxes end unchecked.
            updateFromTimeText();
            updateToTimeText();
            setDate(year, month, dayOfMonth);
            updateOneTimeVisibility();
            updateRepeatVisibility();
            updateMondayCheckBox();
            updateTuesdayCheckBox();
            updateWednesdayCheckBox();
            updateThursdayCheckBox();
            updateFridayCheckBox();
            updateSaturdayCheckBox();
            updateSundayCheckBox();
        }
    }

    // load schedule if it is edit mode
    private void loadSchedule() {

        if (scheduleItem != null) {
            // The stored "HH:mm" times fill the fields validateInput compares as well as the texts.
            fromValueTextView.setText(scheduleItem.getFromTime());
            toValueTextView.setText(scheduleItem.getToTime());
            // "HH:mm" splits on the colon, so "09:30" gives 9 and 30; a text without a colon or
            // with a non-number part throws here.
            fromHour = Integer.parseInt(scheduleItem.getFromTime().split(":")[0]);
            fromMinute = Integer.parseInt(scheduleItem.getFromTime().split(":")[1]);
            toHour = Integer.parseInt(scheduleItem.getToTime().split(":")[0]);
            toMinute = Integer.parseInt(scheduleItem.getToTime().split(":")[1]);

            // Stored types are "once_time" or "repeat", the same strings validateInput writes.
            if (scheduleItem.getScheduleType().equals("once_time")) {
                oneTimeMode = true;
                selectedDate = scheduleItem.getDate();
                // Sets dayOfWeek to the stored date's weekday, which the save stores as its day.
                String[] dayMonthYear = selectedDate.split("-");
                // The stored "dd-MM-yyyy" date splits into day, month and year, passed to setDate
                // in reverse; setDate rebuilds selectedDate without padding, so a day "07" becomes
                // 7.
                setDate(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]), Integer.parseInt(dayMonthYear[0]));
                String dateValueString = AppUtils.formatDate(AppUtils.parseDateMillis("dd-MM-yyyy", selectedDate), PrefStore.getDateFormat(context));
                dateValueTextView.setText(dateValueString);
                Log.d("TEST", "mCurrentSeletedDate:" + selectedDate);
            } else {
                // A repeat record still gets today's date, so switching to one-time has a date to
                // show.
                setDate(year, month, dayOfMonth);
                repeatMode = true;
                // Each listed number from "1" to "7" sets one day flag; any other value is
                // ignored.
                ArrayList<String> repeatDays = AppUtils.splitCommaList(scheduleItem.getDays());
                if (repeatDays != null && repeatDays.size() > 0) {
                    int count = repeatDays.size();

                    // day numbers start with "1" for Sunday
                    for (int index = 0; index < count; index++) {
                        String day = repeatDays.get(index);
                        if ("1".equals(day)) {
                            sundaySelected = true;
                        } else if ("2".equals(day)) {
                            mondaySelected = true;
                        } else if ("3".equals(day)) {
                            tuesdaySelected = true;
                        } else if ("4".equals(day)) {
                            wednesdaySelected = true;
                        } else if ("5".equals(day)) {
                            thursdaySelected = true;
                        } else if ("6".equals(day)) {
                            fridaySelected = true;
                        } else if ("7".equals(day)) {
                            saturdaySelected = true;
                        }
                    }
                }
            }
            // updateRepeatLayout is used here and not updateRepeatVisibility, which would check
            // all seven days and overwrite the loaded flags. For a one-time record,
            // updateOneTimeVisibility clears repeatMode and collapses the days layout through
            // syncModes; for a repeat record it collapses the date layout.
            updateOneTimeVisibility();
            updateRepeatLayout();
            updateMondayCheckBox();
            updateTuesdayCheckBox();
            updateWednesdayCheckBox();
            updateThursdayCheckBox();
            updateFridayCheckBox();
            updateSaturdayCheckBox();
            updateSundayCheckBox();
        }
    }

    // init views
    private void initViews() {
        // Defaults for a new schedule: from is now, to is one hour later.
        calendar = Calendar.getInstance();

        fromHour = calendar.get(Calendar.HOUR_OF_DAY);
        fromMinute = calendar.get(Calendar.MINUTE);

        // Wraps past midnight, so from 23:15 gives to 00:15; validateInput then rejects that pair
        // with valid_to_date until one of the times is changed.
        toHour = (calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        toMinute = calendar.get(Calendar.MINUTE);

        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so the +1 gives a 1-based month.
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        todayDate = dayOfMonth + "-" + month + "-" + year;
        doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);

        dateValueTextView = (TextView) findViewById(R.id.date_format_value_textview);
        toTextView = (TextView) findViewById(R.id.to_textview);
        fromTextView = (TextView) findViewById(R.id.from_textview);
        toValueTextView = (TextView) findViewById(R.id.to_value_textview);
        fromValueTextView = (TextView) findViewById(R.id.from_value_textview);
        // Only these five views get the listener in code.
        toTextView.setOnClickListener(this.clickListener);
        fromTextView.setOnClickListener(this.clickListener);
        toValueTextView.setOnClickListener(this.clickListener);
        fromValueTextView.setOnClickListener(this.clickListener);
        doneButton.setOnClickListener(this.clickListener);

        oneTimeCheckBox = (ImageView) findViewById(R.id.one_time_cb_imageview);
        repeatCheckBox = (ImageView) findViewById(R.id.repeat_cb_imageview);
        repeatDaysLayout = (LinearLayout) findViewById(R.id.repeat_days_layout);

        dateFormatLayout = (RelativeLayout) findViewById(R.id.date_format_layout);

        mondayCheckBox = (ImageView) findViewById(R.id.monday_cb_imageview);
        tuesdayCheckBox = (ImageView) findViewById(R.id.tuesday_cb_imageview);
        wednesdayCheckBox = (ImageView) findViewById(R.id.wednesday_cb_imageview);
        // The resource name is spelled "thusday" and is used as is.
        thursdayCheckBox = (ImageView) findViewById(R.id.thusday_cb_imageview);
        fridayCheckBox = (ImageView) findViewById(R.id.friday_cb_imageview);
        saturdayCheckBox = (ImageView) findViewById(R.id.saturday_cb_imageview);
        sundayCheckBox = (ImageView) findViewById(R.id.sunday_cb_imageview);
    }

    // handle view click
    public void viewClickHandler(View v) {
        switch (v.getId()) {
            case R.id.back_view: {
                finish();
                break;
            }
            case R.id.done_imageview: {
                // A valid input starts the save on a background task, and onSaveResult closes the
                // screen once it has ended: onDestroy cancels saveTask, and AsyncTask does not run
                // onPostExecute for a cancelled task.
                validateInput();
                break;
            }

            case R.id.from_value_textview:
            case R.id.from_textview:
                // Through the managed-dialog API, onCreateDialog runs only the first time an id is
                // shown and that dialog is reused afterwards, so a picker opens at the values it
                // was first built with.
                showDialog(FROM_TIME_DIALOG_ID);
                break;
            case R.id.to_value_textview:
            case R.id.to_textview:
                showDialog(TO_TIME_DIALOG_ID);
                break;

            case R.id.repeat_layout:
            case R.id.repeat_cb_imageview:
                // Turning repeat on checks all seven days and clears one-time mode; turning it off
                // clears every day.
                toggleRepeatMode();
                break;
            case R.id.monday_view:
                // Flips the flag and repaints its box, then plays the landing animation on that
                // day's row.
                toggleMonday();
                animateView(R.id.monday_view);
                break;

            case R.id.tuesday_view:
                toggleTuesday();
                animateView(R.id.tuesday_view);
                break;

            case R.id.wednesday_view:
                toggleWednesday();
                animateView(R.id.wednesday_view);
                break;

            case R.id.thusday_view:
                toggleThursday();
                animateView(R.id.thusday_view);
                break;

            case R.id.friday_view:
                toggleFriday();
                animateView(R.id.friday_view);
                break;

            case R.id.saturday_view:
                toggleSaturday();
                animateView(R.id.saturday_view);
                break;

            case R.id.sunday_view:
                toggleSunday();
                animateView(R.id.sunday_view);
                break;

            case R.id.one_time_layout:
            case R.id.one_time_cb_imageview:
                // Turning one-time on clears repeat mode and its day selection.
                toggleOneTimeMode();
                break;
            case R.id.date_format_layout:
                showDialog(DAY_DIALOG_ID);
                break;
        }

    }

    // validate user input and save the schedule when it is valid
    private boolean validateInput() {

        boolean isSuccess = false;

        // Both times become milliseconds from midnight, and the to time must be strictly later in
        // the same day: 10:00 to 10:00 or 22:00 to 01:00 shows valid_to_date.
        long fromValueMilis = AppUtils.hoursAndMinutesToMillis(fromHour, fromMinute);
        long toValueInMillis = AppUtils.hoursAndMinutesToMillis(toHour, toMinute);
        if (toValueInMillis > fromValueMilis) {
            if (oneTimeMode) {

                if (!TextUtils.isEmpty(selectedDate)) {
                    // A false result shows valid_date.
                    boolean isDateValid = AppUtils.isDateOnOrAfter(todayDate, selectedDate);
                    if (isDateValid) {
                        // With a from time of 10:00, a current time of 10:00:30 still passes
                        // because 10:01 is later, while 10:01 or later shows from_time.
                        long currentTime = AppUtils.currentTimeMillis();
                        // The start is the selected date's midnight plus the from time; a start in
                        // a minute already past shows from_time.
                        if (AppUtils.parseDateMillis("dd-MM-yyyy", selectedDate) + fromValueMilis + TimeUnit.MINUTES.toMillis(1) <= currentTime) {
                            AppUtils.showToast(context, getString(R.string.from_time));
                        } else {
                            isSuccess = true;
                        }

                    } else {
                        AppUtils.showToast(context, getString(R.string.valid_date));
                    }

                } else {
                    // No message is shown here; the input is only rejected.
                    Log.d("TEST", "mCurrentSeletedDate: NUll");
                }
            } else if (repeatMode) {
                // At least one day flag must be set, or select_schedule_day is shown.
                if (mondaySelected || tuesdaySelected || wednesdaySelected || thursdaySelected || fridaySelected || saturdaySelected || sundaySelected) {
                    isSuccess = true;
                } else {
                    AppUtils.showToast(context, getString(R.string.select_schedule_day));
                }
            } else {
                AppUtils.showToast(context, getString(R.string.choose_schedule));
            }
        } else {
            AppUtils.showToast(context, getString(R.string.valid_to_date));
        }

        if (isSuccess) {
            Details scheduleItem = new Details();
            if (oneTimeMode) {
                // A one-time record stores only the weekday number of its date, which setDate
                // computed.
                scheduleItem.setDays(String.valueOf(dayOfWeek));
            } else {
                scheduleItem.setDays(buildDaysString());
            }
            if (oneTimeMode) {
                if (!TextUtils.isEmpty(selectedDate)) {
                    scheduleItem.setDate(selectedDate);
                }
            } else {
                // Repeat records store the literal string "is null" as their date.
                scheduleItem.setDate("is null");
            }

            // The saved times come from the value texts, which hold "HH:mm" with zero padding.
            if (!TextUtils.isEmpty(fromValueTextView.getText().toString())) {
                scheduleItem.setFromTime(fromValueTextView.getText().toString());
            }

            if (!TextUtils.isEmpty(toValueTextView.getText().toString())) {
                scheduleItem.setToTime(toValueTextView.getText().toString());
            }

            // The type comes from repeatMode; every other valid input has oneTimeMode set.
            if (repeatMode) {
                scheduleItem.setScheduleType("repeat");
            } else {
                scheduleItem.setScheduleType("once_time");
            }
            saveSchedule(scheduleItem);
        }
        return isSuccess;
    }

    // Build the string of selected day numbers ("1" is Sunday)
    private String buildDaysString() {
        // Days are added Monday through Saturday and then Sunday, so Monday and Sunday give "2"
        // then "1". The list is the selectedDays field, not a new one.
        if (mondaySelected) {
            selectedDays.add("2");
        }
        if (tuesdaySelected) {
            selectedDays.add("3");
        }
        if (wednesdaySelected) {
            selectedDays.add("4");
        }

        if (thursdaySelected) {
            selectedDays.add("5");
        }
        if (fridaySelected) {
            selectedDays.add("6");
        }

        if (saturdaySelected) {
            selectedDays.add("7");
        }

        if (sundaySelected) {
            selectedDays.add("1");
        }
        return AppUtils.joinWithComma(selectedDays);
    }

    // save the schedule item in the background
    private void saveSchedule(Details scheduleItem) {
        // A running save is cancelled before the new one starts.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveScheduleTask(scheduleItem);
        saveTask.execute();
    }

    // to show dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both time pickers use a 24-hour view. An id not listed here returns null.
        Dialog dialog = null;
        if (id == FROM_TIME_DIALOG_ID) {
            dialog = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, fromTimeSetListener, fromHour, fromMinute, true);
        } else if (id == TO_TIME_DIALOG_ID) {
            dialog = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, toTimeSetListener, toHour, toMinute, true);
        } else if (id == DAY_DIALOG_ID) {
            // Subtracts 1 because DatePickerDialog takes a 0-based month.
            dialog = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener, year, month - 1, dayOfMonth);
        }
        return dialog;

    }

    // set date
    private void setDate(int year, int month, int dayOfMonth) {
        // Uses a fresh Calendar, not the field, so the date is only used to find its weekday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, dayOfMonth);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Written without padding, such as "7-4-" and the year.
        selectedDate = dayOfMonth + "-" + month + "-" + year;

        // The shown text uses the date format chosen in preferences.
        String dateValueString = AppUtils.formatDate(AppUtils.parseDateMillis("dd-MM-yyyy", selectedDate), PrefStore.getDateFormat(context));
        dateValueTextView.setText(dateValueString);
    }

    // update from time text
    private void updateFromTimeText() {

        // Single digits get a leading zero, so 9 and 5 give "09:05", the form loadSchedule parses
        // back.
        String hours = "" + fromHour;
        String minutes = "" + fromMinute;

        if (fromMinute < 10) {
            minutes = "0" + fromMinute;
        }
        if (fromHour < 10) {
            hours = "0" + fromHour;
        }
        String timeValueString = hours + ":" + minutes;
        fromValueTextView.setText(timeValueString);
    }

    // update to time text
    private void updateToTimeText() {

        // Same padding as the from time, so 0 and 0 give "00:00".
        String hours = "" + toHour;
        String minutes = "" + toMinute;

        if (toMinute < 10) {
            minutes = "0" + toMinute;
        }
        if (toHour < 10) {
            hours = "0" + toHour;
        }
        String timeValueString = hours + ":" + minutes;
        toValueTextView.setText(timeValueString);
    }

    // To animate selected View
    private void animateView(int id) {
        // Plays the landing effect for 700 ms after a 100 ms delay.
        YoYo.with(Techniques.Landing)
                .duration(700)
                .delay(100)
                .playOn(findViewById(id));
    }

    /**
     * Each day has a toggle that flips its flag and an update that paints the checked or unchecked
     * box; validateInput and buildDaysString read only the flags.
     */
    private void toggleMonday() {
        mondaySelected = !mondaySelected;
        updateMondayCheckBox();
    }

    private void updateMondayCheckBox() {
        if (mondaySelected) {
            mondayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            mondayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleTuesday() {
        tuesdaySelected = !tuesdaySelected;
        updateTuesdayCheckBox();
    }

    private void updateTuesdayCheckBox() {
        if (tuesdaySelected) {
            tuesdayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            tuesdayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleWednesday() {
        wednesdaySelected = !wednesdaySelected;
        updateWednesdayCheckBox();
    }

    private void updateWednesdayCheckBox() {
        if (wednesdaySelected) {
            wednesdayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            wednesdayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleThursday() {
        thursdaySelected = !thursdaySelected;
        updateThursdayCheckBox();
    }

    private void updateThursdayCheckBox() {
        if (thursdaySelected) {
            thursdayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            thursdayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleFriday() {
        fridaySelected = !fridaySelected;
        updateFridayCheckBox();
    }

    private void updateFridayCheckBox() {
        if (fridaySelected) {
            fridayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            fridayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleSaturday() {
        saturdaySelected = !saturdaySelected;
        updateSaturdayCheckBox();
    }

    private void updateSaturdayCheckBox() {
        if (saturdaySelected) {
            saturdayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            saturdayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleSunday() {
        sundaySelected = !sundaySelected;
        updateSundayCheckBox();
    }

    private void updateSundayCheckBox() {
        if (sundaySelected) {
            sundayCheckBox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            sundayCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    /**
     * Flips the flag; updateRepeatVisibility then sets the day boxes and the layouts.
     */
    private void toggleRepeatMode() {
        repeatMode = !repeatMode;
        updateRepeatVisibility();
    }

    /**
     * Shows the repeat state without changing any day flag, using slide animations. loadSchedule
     * is its only caller.
     */
    private void updateRepeatLayout() {
        if (repeatMode) {
            repeatCheckBox.setBackgroundResource(R.drawable.cb_checked);
            AppUtils.slideInAndShow(repeatDaysLayout);
            oneTimeMode = false;
        } else {
            repeatCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
            AppUtils.slideOutAndHide(repeatDaysLayout);
        }
    }

    /**
     * On: checks all seven days and clears oneTimeMode, and syncModes then collapses the date
     * layout. Off: collapses the days layout and clears every day.
     */
    private void updateRepeatVisibility() {
        if (repeatMode) {
            repeatCheckBox.setBackgroundResource(R.drawable.cb_checked);
            oneTimeMode = false;
            setAllDays(true);
            syncModes();
            ViewAnimator.expand(repeatDaysLayout);
        } else {
            repeatCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
            ViewAnimator.collapse(repeatDaysLayout);
            setAllDays(false);
        }
    }

    // set all days
    private void setAllDays(boolean isEnable) {
        mondaySelected = isEnable;
        tuesdaySelected = isEnable;
        wednesdaySelected = isEnable;
        thursdaySelected = isEnable;
        fridaySelected = isEnable;
        saturdaySelected = isEnable;
        sundaySelected = isEnable;
        updateMondayCheckBox();
        updateTuesdayCheckBox();
        updateWednesdayCheckBox();
        updateThursdayCheckBox();
        updateFridayCheckBox();
        updateSaturdayCheckBox();
        updateSundayCheckBox();
    }

    // toggle one time mode
    private void toggleOneTimeMode() {
        oneTimeMode = !oneTimeMode;
        updateOneTimeVisibility();
    }

    // update one time visibility
    private void updateOneTimeVisibility() {
        // On: expands the date layout and clears repeatMode, and syncModes then collapses the days
        // and clears them.
        if (oneTimeMode) {
            oneTimeCheckBox.setBackgroundResource(R.drawable.cb_checked);
            ViewAnimator.expand(dateFormatLayout);
            repeatMode = false;
            syncModes();
        } else {
            oneTimeCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
            ViewAnimator.collapse(dateFormatLayout);
        }
    }

    // synchronize layouts
    private void syncModes() {
        // Calls the other mode's update with that mode's flag cleared, so that update takes its
        // off branch and does not call back here; each call stops after one step.
        if (oneTimeMode) {
            repeatMode = false;
            updateRepeatVisibility();
        } else if (repeatMode) {
            oneTimeMode = false;
            updateOneTimeVisibility();
        }
    }

    // apply selected theme
    private void applyTheme() {
        // Looked up only when not yet set.
        if (rootView == null) {
            this.rootView = (RelativeLayout) findViewById(R.id.rootview);
        }

        if (titleBarView == null) {
            this.titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
        }
        // Title bar, background and all three button states take their colours from ThemeProvider.
        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    @Override
    protected void onDestroy() {
        // Runs only while context is set; the body clears context at its end.
        if (context != null) {

            if (saveTask != null) {
                // A save stopped here never reaches onSaveResult, which hides its progress dialog.
                if (saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                    AppUtils.hideProgress();
                }
                // cancel(true) can interrupt the background save, and a cancelled task skips
                // onPostExecute.
                saveTask.cancel(true);
                saveTask = null;
            }

            // Drops the references to views and data; a running task keeps its own editedSchedule.
            scheduleItem = null;
            selectedDays = null;
            titleBarView = null;
            dateFormatLayout = null;
            repeatDaysLayout = null;
            toValueTextView = null;
            fromValueTextView = null;
            oneTimeCheckBox = null;
            repeatCheckBox = null;
            mondayCheckBox = null;
            tuesdayCheckBox = null;
            wednesdayCheckBox = null;
            thursdayCheckBox = null;
            fridayCheckBox = null;
            saturdayCheckBox = null;
            sundayCheckBox = null;
            context = null;
            super.onDestroy();
        }
    }
}
