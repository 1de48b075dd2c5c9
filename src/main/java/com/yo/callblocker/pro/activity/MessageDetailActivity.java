/*
 * Shows one message from the list held by BlockerConfig and lets the user page to its neighbours,
 * reply, call the sender or delete it. onCreate reads the starting index from the launch extras.
 * showMessage then fills the views from messages at position, and updateArrows hides the paging
 * arrows at either end; the arrow clicks change position and repeat both calls. A delete runs
 * DeleteMessageTask off the UI thread, and on success the activity returns RESULT_OK with the
 * removed index so the caller can update its own list. A broadcast receiver repaints the theme
 * colours while the screen is open.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;
import com.yo.callblocker.pro.lib.RoundedImageView;

import java.util.ArrayList;

public class MessageDetailActivity extends Activity {

	/**
	 * List returned by BlockerConfig; position indexes into it, and showMessage reads every field
	 * from it rather than from the message passed in the extras.
	 */
	private ArrayList<SmsMessage> messages;
	private SmsMessage message;
	private TextView titleTextView , dateTextView , numberTextView , messageTextView , nameTextView ,timeTextView;
	private RoundedImageView  typeImageView;
	/**
	 * Index into messages of the entry on screen; it is also the value handed back to the caller
	 * after a successful delete.
	 */
	private int position;
	private Context context;
	private Dialog dialog;
	private RelativeLayout leftArrowLayout, rightArrowLayout,titleBarView ,rootView;
	private ActionBrodcastListener broadcastListener;
	private DeleteMessageTask deleteTask;
	private View  tabsBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_layout);
		context = this;
		// Default result, so leaving through back or the back view reports no change; only a
		// successful delete sets RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		// Views are looked up before the extras are read, since showMessage and updateArrows write
		// straight into them.
		initViews();
		applyTheme();
		Bundle bundle = getIntent().getExtras();

		// Without extras nothing is filled in and the arrows keep the visibility the layout gives
		// them.
		if(bundle != null){
			// This serialized message is only a fallback: showMessage replaces it with
			// messages.get(position) whenever the list is non-empty.
			message = (SmsMessage) bundle.getSerializable("message_item_string");
			position = bundle.getInt("message_position");
			messages = BlockerConfig.getInstance().getMessages();
			showMessage();
			updateArrows();
		}		
	}

	/**
	 * Finds its views lazily so the broadcast receiver can call it again; each call repaints the
	 * title bar and tab bar with the action-bar colour and the root with the screen colour,
	 * passing Color.WHITE as the second argument.
	 */
	private void applyTheme(){
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		if ( tabsBar == null) {
			tabsBar = findViewById(R.id.tabs_bar);
		}
		titleBarView.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, Color.WHITE));
		tabsBar.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, Color.WHITE));
		rootView.setBackgroundColor(ThemeProvider.getInstance()
				.getScreenBgColor(context, Color.WHITE));
	}
	/**
	 * With a null or empty list the activity closes at once instead of showing an empty screen.
	 */
	private void showMessage(){
		if(messages != null && messages.size() > 0){
			// Reply, call and delete act on the entry shown.
			message = messages.get(position);
			dateTextView.setText(messages.get(position).getDate());
			messageTextView.setText(messages.get(position).getServiceCenter());
			numberTextView.setText(messages.get(position).getAddress());
			nameTextView.setText(messages.get(position).getContactName());
			// Date and time are joined with one space and parsed with the pattern "d MMM yyyy
			// kk:mm:ss:SSS", so getDate must supply the day-month-year part and getTime the
			// hour-to-millisecond part, or the parse will not match.
			String orignalTimeReceived = messages.get(position).getDate() + " " + messages.get(position).getTime() ;
			long dateMillis = AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS" , orignalTimeReceived);
			// The parsed milliseconds become a relative label from AppUtils, shown beside the
			// absolute date.
			String messageReceivedTime = AppUtils.formatRelativeTime(dateMillis);
			timeTextView.setText(messageReceivedTime);
			// The subject picks the type icon; only these four values set an image, and any other
			// value leaves the view as it was.
			if (messages.get(position).getSubject().equals("series")) {
				typeImageView.setImageResource(R.drawable.ic_series_status_detail);
			} else if (messages.get(position).getSubject().equals("word")){
				typeImageView.setImageResource(R.drawable.ic_word_status_detail);
			} else if (messages.get(position).getSubject().equals("call")) {
				typeImageView.setImageResource(R.drawable.ic_call_status_detail);
			} else if (messages.get(position).getSubject().equals("sms")) {
				typeImageView.setImageResource(R.drawable.ic_sms_status_detail);
			}
			
		}else{
			finish();
		}
	}

	/**
	 * With one entry both arrows hide; at index 0 only the right shows, at the last index only the
	 * left, and between them both. For example, 3 messages at position 2 show left and hide right.
	 * A null or empty list hides both.
	 */
	public void updateArrows(){
		if(messages !=null && messages.size() > 0){
			if(messages.size() == 1){
				leftArrowLayout.setVisibility(View.INVISIBLE);
				rightArrowLayout.setVisibility(View.INVISIBLE);
			}else{
				if(position == 0){
					leftArrowLayout.setVisibility(View.INVISIBLE);
					rightArrowLayout.setVisibility(View.VISIBLE);
				}else if(position == messages.size() - 1){
					leftArrowLayout.setVisibility(View.VISIBLE);
					rightArrowLayout.setVisibility(View.INVISIBLE);
				}else{
					leftArrowLayout.setVisibility(View.VISIBLE);
					rightArrowLayout.setVisibility(View.VISIBLE);
				}
			}
		}else{
			leftArrowLayout.setVisibility(View.INVISIBLE);
			rightArrowLayout.setVisibility(View.INVISIBLE);
		}	
	}

	/**
	 * Registers the theme receiver, which onDestroy unregisters, then caches the views that
	 * showMessage fills.
	 */
	private void initViews(){

		broadcastListener = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
		registerReceiver(broadcastListener, filter);

		leftArrowLayout = (RelativeLayout)findViewById(R.id.left_arrow_layout);
		rightArrowLayout = (RelativeLayout)findViewById(R.id.right_arrow_layout);
		titleTextView = (TextView)findViewById(R.id.title);

		dateTextView = (TextView) findViewById(R.id.date_textview);
		numberTextView = (TextView) findViewById(R.id.number_textview);
		messageTextView = (TextView) findViewById(R.id.message_textview);
		nameTextView = (TextView) findViewById(R.id.name_textview);
		timeTextView = (TextView) findViewById(R.id.time_textview);
		typeImageView = (RoundedImageView) findViewById(R.id.type_imageview);

	}

	/**
	 * Dispatches clicks by view id.
	 */
	public void viewClickHandler(View view) {
		final int viewID = view.getId();
		switch (viewID) {
		case R.id.back_view:
			finish();
			break;
		case R.id.left_arrow_layout:
			// Invisible arrows take no clicks, so updateArrows keeps position within 0 to size-1
			// as it steps.
			position--;
			showMessage();
			updateArrows();
			break;
		case R.id.right_arrow_layout:
			position++;
			showMessage();
			updateArrows();
			break;
		case R.id.msg_layout:
			// Opens the SMS composer with the sender's address filled in and "Reply" as the draft
			// body.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", "Reply");
			smsIntent.putExtra("address", message.getAddress());
			smsIntent.setType("vnd.android-dir/mms-sms");
			startActivity(smsIntent);
			break;
		case R.id.call_layout:
			// A null or empty address dials nothing.
			if (!TextUtils.isEmpty(message.getAddress())) {
				AppUtils.dialNumber(context, message.getAddress());
			}
			break;
		case R.id.delete_layout:
			// A stored preference decides whether delete asks first; with it off the delete starts
			// immediately.
			if(PrefStore.isConfirmDialog(context)){
				showConfirmDialog( getString(R.string.confirmation) , getString(R.string.delete_message) , getString(R.string.ok) , getString(R.string.cancel) , false);	
			}else{
				deleteMessage(message);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a themed dialog from delete_custom_dialog_view on each call; isSingle hides the
	 * cancel button and keeps only the first label. OK deletes the message on screen, cancel only
	 * dismisses.
	 */
	private void showConfirmDialog(String title , String detail , String firstBtnText , String secondBtnText , boolean isSingle) {


		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customContentView = inflater.inflate(R.layout.delete_custom_dialog_view, null);

		RelativeLayout titleBarView = (RelativeLayout) customContentView.findViewById(R.id.title_bar_view);
		View contentView = customContentView.findViewById(R.id.contents_view);
		Button okButton = (Button) customContentView.findViewById(R.id.ok_button);
		Button dismissButton = (Button) customContentView.findViewById(R.id.cancel_button);
		okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, Color.WHITE));
		okButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, Color.WHITE));
		dismissButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, Color.WHITE));
		dismissButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, Color.WHITE));
		contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(context, Color.WHITE));
		TextView titleTextView = (TextView) customContentView.findViewById(R.id.title_textview);
		TextView detailTextView = (TextView) customContentView.findViewById(R.id.message_textview);
		RelativeLayout numberLayout = (RelativeLayout) customContentView.findViewById(R.id.number_layout);

		// Any dialog still open is dismissed first, so only one prompt is shown and the field
		// refers to the one built here.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(customContentView);
		// Touching outside does not close the prompt; the user must press a button.
		dialog.setCanceledOnTouchOutside(false);
		// The number row of the shared dialog layout is removed, since a delete prompt does not
		// use it.
		numberLayout.setVisibility(View.GONE);
		titleTextView.setText(title);
		detailTextView.setText(detail);
		if (isSingle) {
			okButton.setText(firstBtnText);
			dismissButton.setVisibility(View.GONE);
		} else {
			okButton.setText(firstBtnText);
			dismissButton.setText(secondBtnText);
		}
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reads the field at click time, so the entry showing when OK is pressed is the
				// one deleted.
				deleteMessage(message);
			}
		});

		dismissButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * A running delete is cancelled before a new one starts, so deleteTask holds at most one task.
	 */
	private void deleteMessage(SmsMessage message){
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		deleteTask = new DeleteMessageTask(message);
		deleteTask.execute();
	}
	@Override
	protected void onDestroy() {
		// All teardown, super.onDestroy included, runs only while context is non-null; context is
		// cleared last.
		if(context != null){
			if(broadcastListener != null){
				context.unregisterReceiver(broadcastListener);
				broadcastListener = null;
			}
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			dateTextView = null;numberTextView = null; messageTextView = null;timeTextView = null;titleTextView = null;
			rightArrowLayout = null;
			leftArrowLayout = null;
			nameTextView = null;
			typeImageView = null;
			context = null;
			super.onDestroy();
		}
	}

	/**
	 * Repaints the screen when the theme-change action arrives; initViews registers it for that
	 * single action.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
				applyTheme();
			}
		}
	}
	/**
	 * Removes one message through CallRecordStore on a background thread; any exception counts as
	 * failure and leaves the activity open.
	 */
	public class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {

		private SmsMessage message;

		public DeleteMessageTask(SmsMessage message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CallRecordStore.removeMessageById(context, message);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDeleted(result);
		}

		/**
		 * onDestroy clears context, so a task finishing after teardown does nothing; on success
		 * the position goes back with RESULT_OK and the screen closes.
		 */
		protected void onDeleted(Boolean result) {
			if (context != null) {
				super.onPostExecute(result);
				if (result) {
					setResult(Activity.RESULT_OK, new Intent().putExtra("message_position", position));
					finish();
				}
			}
		}

	}
}
