package com.yo.callblocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.WordAdapter;
import com.yo.callblocker.pro.activity.HistoryDetailActivity;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.Item;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class WordFragment extends Fragment {

   private Activity activity;
   private EditText wordInput;
   private TextView tipsTextView;
   private TextView noContentsTextView;
   private Button cancelButton;
   private Button addButton;
   private LoadWordsTask loadTask;
   private ArrayList<String> words;
   private ArrayList<Item> wordItems;
   private WordAdapter adapter;
   private String wordText;
   private RelativeLayout inputLayout;
   private RelativeLayout contentsLayout;
   private Button okButton;
   private ListView listView;
   private Button removeButton;
   private View rootView;

   public static WordFragment newInstance(int index) {
      WordFragment fragment = new WordFragment();
      Bundle args = new Bundle();
      // The index is stored under the key "position".
      args.putInt("position", index);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // onDestroyView clears activity, and a view made again while still attached gets no onAttach.
      activity = getActivity();
      // With no container there is nothing to attach to, so no view is returned.
      if (container == null) {
         return null;
      }

      setHasOptionsMenu(true);
      rootView = inflater.inflate(R.layout.word_layout, container, false);
      return rootView;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.sort_menu, menu);
      // Only the name sorts apply to words, so the date and unknown sorts are hidden.
      menu.findItem(R.id.sort_date).setVisible(false);
      menu.findItem(R.id.sort_unknown).setVisible(false);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      switch (item.getItemId()) {
         case android.R.id.home:
            getActivity().finish();
            break;
         case R.id.sort_date:
            sortItems(item, AppUtils.itemNameDescCaseSensitive);
            break;
         case R.id.sort_z_a:
            sortItems(item, AppUtils.itemNameDesc);
            break;
         case R.id.sort_a_z:
            sortItems(item, AppUtils.itemNameAsc);
            break;
         case R.id.sort_unknown:
            sortItems(item, AppUtils.itemNameAsc);
            // Collections.sort is stable, so this second sort decides the main order and items
            // that compare equal keep the A-Z order from the sort above.
            sortItems(item, AppUtils.itemDefaultKeyOrder);
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      return true;
   }

   private void sortItems(MenuItem item, Comparator<Item> comparator) {
      if (wordItems != null && wordItems.size() > 0) {
         Collections.sort(wordItems, comparator);
         adapter.notifyDataSetChanged();
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The result stays cancelled unless a load finishes, since the load task sets RESULT_OK.
      getActivity().setResult(Activity.RESULT_CANCELED);

      initViews();
      setupAds();
      applyTheme();
      loadWords();
   }

   private void setupAds() {
      RelativeLayout view = (RelativeLayout) getActivity().findViewById(R.id.word_bottom_ads_view);
      AppUtils.loadBannerAd(getActivity(), view, AdsProvider.getBanner1(activity));
   }

   public void reload() {
      BlockerConfig.getInstance().setAutoBlock(true);
      loadWords();
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   private void initViews() {
      tipsTextView = (TextView) getActivity().findViewById(R.id.word_tips_message_textview);
      tipsTextView.setText(AppUtils.highlightSoftRed(getString(R.string.add_word_tips_message), getString(R.string.ex)));
      wordInput = (EditText) getActivity().findViewById(R.id.word_edittext);
      inputLayout = (RelativeLayout) getActivity().findViewById(R.id.word_edittext_view);
      contentsLayout = (RelativeLayout) getActivity().findViewById(R.id.word_contents_view);
      okButton = (Button) getActivity().findViewById(R.id.word_ok_button);
      cancelButton = (Button) getActivity().findViewById(R.id.word_cancel_button);
      listView = (ListView) getActivity().findViewById(R.id.word_listview);
      removeButton = (Button) getActivity().findViewById(R.id.word_remove_button);
      addButton = (Button) getActivity().findViewById(R.id.word_add_button);
      noContentsTextView = (TextView) getActivity().findViewById(R.id.word_no_contents_textview);

      addButton.setOnClickListener(clickListener);
      removeButton.setOnClickListener(clickListener);
      okButton.setOnClickListener(clickListener);
      cancelButton.setOnClickListener(clickListener);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (adapter != null) {
               Intent intent = new Intent(activity, HistoryDetailActivity.class);
               BlockRule item = new BlockRule();
               // The literal "word" marks this rule as a word entry, and the region carries the
               // word itself.
               item.setType("word");
               item.setRegion(adapter.getItemAt(position).getDescription());
               intent.putExtra("block_item", item);
               startActivityForResult(intent, 506);
            }
         }
      });
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 506 is the request code used by the list item click.
      if (Activity.RESULT_OK == resultCode && 506 == requestCode) {
         BlockerConfig.getInstance().setAutoBlock(true);
         loadWords();
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

         if (v.getId() == R.id.word_add_button) {
            showInputView();
         } else if (v.getId() == R.id.word_remove_button) {
            // A row's remove that was not confirmed leaves singleDeletePending set; this is delete-all.
            singleDeletePending = false;
            if (PrefStore.isConfirmDialog(activity)) {
               showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_all_word), getString(R.string.yes), getString(R.string.no), false);
            } else {
               // Both fields are nulled before the reload, because the load task leaves them
               // unchanged when the stored string is empty. As with the confirmed delete-all, word
               // messages are marked read and the date cleared.
               CallRecordStore.updateMessageStatusByReason(activity, "word", "unread", "read", "");
               words = null;
               wordItems = null;
               PrefStore.setWordString(activity, null);
               PrefStore.setWordDate(activity, null);
               BlockerConfig.getInstance().setAutoBlock(true);
               loadWords();
            }
         } else if (v.getId() == R.id.word_ok_button) {
            AppUtils.hideKeyboard(activity, wordInput);
            submitWords();
         } else if (v.getId() == R.id.word_cancel_button) {
            hideInputView();
         }
      }
   };

   private void applyTheme() {

      addButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
      removeButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
      okButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
      cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));

      addButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
      removeButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
      okButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
      cancelButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
   }

   private void submitWords() {
      wordText = wordInput.getText().toString().trim();
      String[] strings;
      if (!TextUtils.isEmpty(wordText)) {
         if (wordText.contains(",")) {
            if (wordText.startsWith(",") || wordText.endsWith(",")) {
               // Drop a leading and/or trailing comma before splitting
               if (wordText.startsWith(",")) {
                  wordText = wordText.substring(1);
               }
               if (wordText.endsWith(",")) {
                  wordText = wordText.substring(0, wordText.length() - 1);
               }
               // The leading comma must go first, because split keeps a leading empty piece. For
               // ",spam, lo an," this yields "spam" and " lo an", which are trimmed and stripped
               // of inner spaces to "spam" and "loan".
               strings = wordText.split(",");
               if (strings != null && strings.length > 0) {
                  for (int i = 0; i < strings.length; i++) {
                     // Each addWord call saves and reloads on its own, so a list of n words starts
                     // n loads; each load cancels the one before it.
                     addWord(strings[i].trim().replace(" ", ""));
                  }
               } else {
                  addWord(wordText);
               }
            } else {
               strings = wordText.split(",");
               if (strings != null && strings.length > 0) {
                  for (int i = 0; i < strings.length; i++) {
                     addWord(strings[i].trim().replace(" ", ""));
                  }
               } else {
                  addWord(wordText);
               }
            }
         } else {
            addWord(wordText);
         }

         hideInputView();
      } else {
         clearInput();

         AppUtils.showToast(activity, getString(R.string.empty_word));
      }
   }

   private void addWord(String word) {
      ArrayList<String> mergedWords = new ArrayList<>();
      mergedWords.add(word);
      String previousItems = PrefStore.getWordString(activity);
      if (!TextUtils.isEmpty(previousItems)) {
         mergedWords.addAll(AppUtils.splitCommaList(previousItems));
      }

      // The stored words go in one by one, so the set drops a word that is already stored. With
      // "spam,loan" stored and "loan" added, "spam,loan" is stored again, in no fixed order.
      HashSet<String> wordSet = new HashSet<>();
      wordSet.addAll(mergedWords);
      mergedWords.clear();
      mergedWords.addAll(wordSet);
      PrefStore.setWordString(activity, AppUtils.joinWithComma(mergedWords));

      // Date and time are stored as one string, split by "#####".
      String dayTime = AppUtils.formatDateToday() + "#####" + AppUtils.formatTimeNow();
      PrefStore.setWordDate(activity, dayTime);
      clearInput();
      BlockerConfig.getInstance().setAutoBlock(true);
      loadWords();
   }

   private void clearInput() {
      wordInput.setText("");
      wordText = "";
   }

   private void loadWords() {
      if (loadTask != null) {
         // cancel(true) stops onPostExecute from running, so only the newest load updates the
         // list.
         loadTask.cancel(true);
         loadTask = null;
      }

      loadTask = new LoadWordsTask();
      loadTask.execute();
   }

   private void showWordList() {
      if (wordItems != null && wordItems.size() > 0) {
         // The adapter and its remove listener are built once and reused on later loads; only the
         // items are replaced.
         if (adapter == null) {
            adapter = new WordAdapter(activity);
            adapter.setRemoveListener(new WordAdapter.OnWordRemoveListener() {
               @Override
               public void onRemove(int position, Item item) {
                  selectedIndex = position;
                  singleDeletePending = true;
                  if (PrefStore.isConfirmDialog(activity)) {
                     showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_word), getString(R.string.yes), getString(R.string.no), false);
                  } else {
                     CallRecordStore.updateMessageStatusByReason(activity, "word", "unread", "read", wordItems.get(selectedIndex).getDescription());
                     // wordItems may have been sorted, so the word is removed from words by value.
                     words.remove(wordItems.get(selectedIndex).getDescription());
                     wordItems.remove(selectedIndex);
                     saveWords();
                  }
               }
            });
         }

         noContentsTextView.setVisibility(View.GONE);
         listView.setVisibility(View.VISIBLE);
         adapter.setItems(wordItems);
         listView.setAdapter(adapter);
         removeButton.setVisibility(View.VISIBLE);
      } else {
         removeButton.setVisibility(View.GONE);
         noContentsTextView.setVisibility(View.VISIBLE);
         listView.setVisibility(View.GONE);
      }
   }

   private void saveWords() {
      if (words == null) {
         PrefStore.setWordString(activity, null);
      } else {
         PrefStore.setWordString(activity, AppUtils.joinWithComma(words));
      }

      BlockerConfig.getInstance().setAutoBlock(true);
      loadWords();
   }

   private void showInputView() {
      YoYo.with(Techniques.SlideInRight)
          .duration(400)
          .withListener(new Animator.AnimatorListener() {
             @Override
             public void onAnimationStart(Animator animation) {
                // Visibility is switched when the slide-in starts, so the input view is visible
                // while it animates.
                inputLayout.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);

             }

             @Override
             public void onAnimationEnd(Animator animation) {

             }

             @Override
             public void onAnimationCancel(Animator animation) {

             }

             @Override
             public void onAnimationRepeat(Animator animation) {

             }
          }).playOn(getActivity().findViewById(R.id.word_edittext_view));
   }

   private void hideInputView() {
      YoYo.with(Techniques.SlideOutRight)
          .duration(400)
          .withListener(new Animator.AnimatorListener() {
             @Override
             public void onAnimationStart(Animator animation) {

             }

             @Override
             public void onAnimationEnd(Animator animation) {
                // Visibility is switched only at the end, so the slide-out plays before the input
                // view is hidden.
                inputLayout.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
             }

             @Override
             public void onAnimationCancel(Animator animation) {

             }

             @Override
             public void onAnimationRepeat(Animator animation) {

             }
          }).playOn(getActivity().findViewById(R.id.word_edittext_view));
   }

   private Dialog confirmDialog;
   /**
    * Set by the row remove listener and cleared when used or by remove-all, so the OK button can
    * tell a single delete from delete-all.
    */
   boolean singleDeletePending;
   private int selectedIndex;

   private void showConfirmDialog(String title, String message, String positiveText, String negativeText, boolean isSingle) {
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View dialogView = inflater.inflate(R.layout.delete_custom_dialog_view, null);
      RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
      View contentsView = dialogView.findViewById(R.id.contents_view);
      contentsView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));
      Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
      Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
      ok_button.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
      ok_button.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
      cancel_button.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
      cancel_button.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
      TextView titleText = (TextView) dialogView.findViewById(R.id.title_textview);
      TextView messageText = (TextView) dialogView.findViewById(R.id.message_textview);
      RelativeLayout numberLayout = (RelativeLayout) dialogView.findViewById(R.id.number_layout);
      numberLayout.setVisibility(View.GONE);

      // Any open dialog is dismissed first, so only one confirmation is shown at a time.
      if (confirmDialog != null) {
         confirmDialog.dismiss();
         confirmDialog = null;
      }
      confirmDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
      confirmDialog.setContentView(dialogView);
      // Only the buttons close the dialog, so a pending delete is either confirmed or cancelled on
      // purpose.
      confirmDialog.setCanceledOnTouchOutside(false);
      titleText.setText(title);
      messageText.setText(message);
      // A single-button dialog hides cancel, so OK is the only way out.
      if (isSingle) {
         ok_button.setText(positiveText);
         cancel_button.setVisibility(View.GONE);
      } else {
         ok_button.setText(positiveText);
         cancel_button.setText(negativeText);
      }
      ok_button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmDialog.dismiss();
            if (singleDeletePending) {
               singleDeletePending = false;

               // The description is read before the removals below, which would shift
               // selectedIndex onto another word.
               CallRecordStore.updateMessageStatusByReason(activity, "word", "unread", "read", wordItems.get(selectedIndex).getDescription());
               // wordItems may have been sorted, so the word is removed from words by value.
               words.remove(wordItems.get(selectedIndex).getDescription());
               wordItems.remove(selectedIndex);
               saveWords();

            } else {
               CallRecordStore.updateMessageStatusByReason(activity, "word", "unread", "read", "");
               // Both fields are nulled before the reload, because the load task leaves them
               // unchanged when the stored string is empty.
               words = null;
               wordItems = null;
               PrefStore.setWordString(activity, null);
               PrefStore.setWordDate(activity, null);
               BlockerConfig.getInstance().setAutoBlock(true);
               loadWords();
            }
         }
      });

      cancel_button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmDialog.dismiss();
         }
      });
      confirmDialog.show();
   }

   public void updateAddCount(int count) {
      if (count == 0) {
         addButton.setText(getString(R.string.add));
      } else {
         // With count 3 the label becomes the add string followed by " ( 3 )".
         addButton.setText(getString(R.string.add) + " ( " + String.valueOf(count) + " )");
      }
   }

   @Override
   public void onDestroyView() {
      if (activity != null) {
         // The task and dialog are released here so neither outlives the view.
         if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
         }

         if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
         }

         listView = null;
         removeButton = null;
         addButton = null;
         noContentsTextView = null;
         activity = null;
      }
      super.onDestroyView();
   }

   public class LoadWordsTask extends AsyncTask<Void, Void, Boolean> {
      private ArrayList<String> loadedWords = words;
      private ArrayList<Item> loadedItems = wordItems;

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            // Results are built in this task's own fields and handed to words and wordItems in
            // onPostExecute. When nothing is stored they keep their old values, so callers that
            // clear the list must set both to null before reloading.
            String blockedWordPattern = PrefStore.getWordString(activity);

            if (!TextUtils.isEmpty(blockedWordPattern)) {
               loadedWords = AppUtils.splitCommaList(blockedWordPattern);

               if (loadedWords != null && loadedWords.size() > 0) {
                  loadedItems = new ArrayList<>();
                  for (String word : loadedWords) {
                     Item item = new Item();
                     item.setDescription(word);

                     int count = CallRecordStore.countUnreadWordSeries(activity, word);
                     // The title holds the unread count as text, for example "3".
                     item.setTitle(String.valueOf(count));

                     loadedItems.add(item);
                  }
               }
            }
         } catch (Exception e) {
            return false;
         }

         return true;
      }

      @Override
      protected void onPostExecute(Boolean success) {
         // activity is null after onDestroyView, so a load that finishes late does not touch the
         // released views.
         if (activity != null) {
            super.onPostExecute(success);
            // This turns the RESULT_CANCELED set in onActivityCreated into RESULT_OK once any load
            // has finished.
            getActivity().setResult(Activity.RESULT_OK);
            words = loadedWords;
            wordItems = loadedItems;
            showWordList();
         }
      }
   }
}
