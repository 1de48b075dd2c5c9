/*
 * Saves the block rules and 23 app settings to a backup file on external storage and reads such a
 * file back into a BlockData. It also writes message history of one type to a text file, and walks
 * storage volumes to collect backup files as Profile entries. A single shared instance holds the
 * state these paths share: the last status message, the folder and name of the last file written,
 * and the list of found backups. Exports and imports report progress to a Handler as messages with
 * what 1 or 2, arg1 a 1-based step and arg2 the total. The writer and the reader must agree on
 * line order, separators and the encoded section markers.
 */
package com.yo.callblocker.pro.backup;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockData;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.ConfigData;
import com.yo.callblocker.pro.model.Profile;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class BackupManager {

	/**
	 * Compared against upper-cased file names in scanDirectory, so a name ending in ".yb" or ".YB"
	 * both match.
	 */
	public static final String[] extensions = { "YB" };
	
	/**
	 * Created on the first getInstance call and returned for all later calls.
	 */
	public static volatile BackupManager instance;
	
	/**
	 * Backup files found by scanDirectory, kept free of duplicates by file name through
	 * containsFolder and emptied only by clearFolders.
	 */
	private ArrayList<Profile> folders = new ArrayList<Profile>();
	
	/**
	 * The profile being built during a scan; it is replaced at the start of each directory listing
	 * and for each matching file.
	 */
	private Profile currentFolder;
	
	/**
	 * Set by the export paths when storage is not mounted or writing fails; a successful export
	 * does not reset it.
	 */
	private String statusMessage;
	
	/**
	 * Set by writeBackupFile and writeHistoryFile before the file is opened, so it names the
	 * target even when the write then fails.
	 */
	private String fileName;
	
	/**
	 * Folder of the last export target, stored with a trailing "/".
	 */
	private String backupPath;
	
	/**
	 * Absolute paths of matching files gathered during a scan; each scanDirectory call starts a
	 * new list that its profiles share.
	 */
	private ArrayList<String> scannedPaths;
	
	/**
	 * Passes the settings marker from readBlockList back to importBackupFile; it is written only
	 * when readBlockList stops at that marker.
	 */
	private String globalSettingsLine;
	
	public static BackupManager getInstance() {
		if (instance == null) {
			instance = new BackupManager();
		}
		return instance;
	}
	
	private BackupManager() {
	
	}
	
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public String getBackupPath() {
		return backupPath;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	@SuppressWarnings("resource")
	public BlockData importBackupFile(Context context,String fileName, Handler handler) {
		BlockData data = new BlockData();
		int countProgress = 0;
		int readCount = 0;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String blockListSettings = CallBlockerProApplication.getDataManager().encode("BlockListSettings");
		String globalSettings = CallBlockerProApplication.getDataManager().encode("GlobalSettings");
		try {
			fileReader = new FileReader(fileName);
			bufferedReader = new BufferedReader(fileReader);
			int count = 0;
			bufferedReader.readLine(); // First Line Explaination
			String line = bufferedReader.readLine(); // Second line Count
			if (line.startsWith("Count=")) {
				count = Integer.parseInt(line.split("Count=")[1]);
				line = bufferedReader.readLine(); // Third Line BlockListSettings
			}
			// Uses the same total as the writer, so both sides count in the same steps. For
			// "Count=5" the total is 5 + 23 = 28; with no Count line it is 23.
			countProgress += count + 23;
			if (line.equals(blockListSettings) || line.equals(globalSettings)) {
				data.setEnabled(true);
				// After the rules, the reader sits just past the settings marker, so
				// readSettingsLines starts at the first setting line. readCount makes its progress
				// continue after the last rule.
				if (line.equals(blockListSettings)) {
					data.setRules(readBlockList(context,bufferedReader, handler, countProgress));
					if (data.getRules() != null) {
						readCount = data.getRules().size();
					}
					line = globalSettingsLine;
				}
				// Also reached directly when the file holds no rules, since the writer then puts
				// the settings marker right after the header.
				if (line.equals(globalSettings)) {
					ConfigData configData = readSettingsLines(context,bufferedReader, handler,countProgress,readCount);
					data.setConfig(configData);
				}
			} else {
				data.setEnabled(false);
				data.setFilter(context.getString(R.string.import_failed_file_edited));
				return data;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the FileReader could not be opened, bufferedReader is still null here and the
				// exception this throws is caught just below.
				bufferedReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Reads every remaining line to the end of the file. Each line has the form
	 * "encodedKey-----encodedValue". The key is matched against the encoded setting names, and the
	 * value is decoded before it is stored. Lines with unknown keys are skipped, but they still
	 * advance count. Because each key is matched by name, the order of the lines in the file does
	 * not matter.
	 */
	private ConfigData readSettingsLines(Context context,BufferedReader reader, Handler handler,int countProgress, int count) throws IOException {
		String line = null;
		ConfigData configData = null;
		if (reader != null) {
			configData = new ConfigData();
			line = reader.readLine();
			String value = null;
			String str = null;
			while (line  != null) {
				String[] split = line.split("-----");
				// A line that ends in the separator with nothing after it splits to a single part,
				// since split drops trailing empty strings, so it is skipped without counting.
				if (split != null && split.length == 2) {
					// count starts from the number of rules read. With 5 rules and a total of 28,
					// the first setting line makes count 6, so arg1 is 7.
					count++;
					str = split[0];
					value = CallBlockerProApplication.getDataManager().decode(split[1]);
					if(CallBlockerProApplication.getDataManager().encode("word_string").equals(str)){
						configData.setWordString(value);
						sendProgress(handler,2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("series_string").equals(str)){
						configData.setSeriesString(value);
						sendProgress(handler,2, count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("notification_tone").equals(str)){
						configData.setNotificationTone(value);
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("auto_reply_call").equals(str)){
						configData.setAutoReplyCall(value);
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("auto_reply_sms").equals(str)){
						configData.setAutoReplySms(value);
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("date_format").equals(str)){
						configData.setDateFormat(value);
						sendProgress(handler,2, count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("date_format_POSITION").equals(str)){
						// A non-numeric value throws NumberFormatException out of this method.
						// importBackupFile's generic catch then handles it, so the config object
						// is never attached.
						configData.setDateFormatPosition(Integer.parseInt(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("notification_tone_position").equals(str)){
						configData.setNotificationTonePosition(Integer.parseInt(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("is_auto_reply_sms_set").equals(str)){
						configData.setAutoReplySmsEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("is_auto_reply_call_set").equals(str)){
						configData.setAutoReplyCallEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("block_unknown_sms").equals(str)){
						configData.setBlockUnknownSmsEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("block_all_number").equals(str)){
						configData.setBlockAllNumbersEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("block_unknown_number").equals(str)){
						configData.setBlockUnknownEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("block_private_number").equals(str)){
						// This key carries the value the writer takes from
						// PrefStore.isBlockBlacklist, so it is restored into the blacklist flag.
						configData.setBlockBlacklistEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("block_private_sms").equals(str)){
						configData.setBlockPrivateSmsEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("block_all_sms").equals(str)){
						configData.setBlockAllSmsEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("show_notification").equals(str)){
						configData.setShowNotificationEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("sound").equals(str)){
						configData.setSoundEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("vibration").equals(str)){
						configData.setVibrationEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("confirm_dialog").equals(str)){
						configData.setConfirmDialogEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("internation_blocking").equals(str)){
						configData.setInternationalBlockingEnabled(AppUtils.isTrueString(value));
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("country_code").equals(str)){
						configData.setCountryCode(value);
						sendProgress(handler, 2,count, countProgress);
					} else	if(CallBlockerProApplication.getDataManager().encode("country_name").equals(str)){
						configData.setCountryName(value);
						sendProgress(handler, 2,count, countProgress);
					}
				}
				line = reader.readLine();
			}
		}
		return configData;
	}

	/**
	 * Reads rule lines until the encoded settings marker or the end of the file. A rule line
	 * splits on "#####" into pattern, caller, "label>>>>>>note", block flag and silent flag. A
	 * line that lacks fields throws inside the try and is skipped, although it has already been
	 * counted for progress. Empty lines, such as the one the writer adds after the rules, are
	 * ignored.
	 */
	private ArrayList<BlockRule> readBlockList(Context context,BufferedReader reader, Handler handler, int countProgress) throws IOException {
		String line = null;
		ArrayList<BlockRule> list = null;
		if (reader != null) {
			String globalSettings = CallBlockerProApplication.getDataManager().encode("GlobalSettings");
			list = new ArrayList<BlockRule>();
			line = reader.readLine();
			int count = 0;
			while (line != null) {
				// Returning here leaves the reader just after the marker for readSettingsLines.
				if (line.equals(globalSettings)) {
					globalSettingsLine = line;
					return list;
				}
				try {
					if (!TextUtils.isEmpty(line)) {
						count++;
						sendProgress(handler, 2, count, countProgress);
						String[] splits = line.split("#####");
						BlockRule rule = new BlockRule();
						rule.setPattern(splits[0]);
						rule.setCaller(splits[1]);
						// The -1 limit keeps a trailing empty part, so "Work>>>>>>" gives ["Work",
						// ""] and the note becomes empty. Without it, types[1] would throw.
						String[] types = splits[2].split(">>>>>>", -1);
						rule.setLabel(types[0]);
						rule.setNote(types[1]);
						// Each flag is kept both as the raw text and as a boolean parsed by
						// AppUtils.isTrueString.
						rule.setBlockFlag(splits[3]);
						rule.setSilentFlag(splits[4]);

						rule.setBlockEnabled(AppUtils.isTrueString(splits[3]));
						rule.setSilent(AppUtils.isTrueString(splits[4]));

						list.add(rule);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				line = reader.readLine();
			}

		}
		return list;
	}

	/**
	 * Works only when the storage state is "mounted". If no messages of the given type exist, it
	 * returns false and leaves statusMessage untouched. The app folder and its History subfolder
	 * are created one level at a time, and the file is written only once both exist.
	 */
	public boolean exportHistory(Context context,String name, Handler handler) {
		boolean exported = false;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			ArrayList<SmsMessage> smsMessages = CallRecordStore.getMessagesByType(context, name);
			if (smsMessages != null && smsMessages.size() > 0) {
				File yoblockerFolder = new File(
						Environment.getExternalStorageDirectory()
								+ "/YoBlocker");
				if (!yoblockerFolder.exists()) {
					yoblockerFolder.mkdir();
				}
				if (yoblockerFolder.exists()) {
					File historyFolder = new File(yoblockerFolder, "History");
					if (!historyFolder.exists()) {
						historyFolder.mkdir();
					}
					if (historyFolder.exists()) {
						exported = writeHistoryFile(context, smsMessages, name, handler);
					}
				}
			}
		} else {
			statusMessage = context.getString(R.string.storage_not_mounted);
		}
		return exported;
	}

	/**
	 * Unlike exportHistory, this writes even when there are no rules, since the settings section
	 * is always written. A failed mkdir shows up only as a false return, with no status message.
	 */
	public boolean exportBackup(Context context, Handler handler) {
		boolean exported = false;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			File yoblockerFolder = new File(Environment.getExternalStorageDirectory()+ "/YoBlocker");
			if (!yoblockerFolder.exists()) {
				yoblockerFolder.mkdir();
			}
			if (yoblockerFolder.exists()) {
				File backupFolder = new File(yoblockerFolder, "BackUp");
				if (!backupFolder.exists()) {
					backupFolder.mkdir();
				}
				if (backupFolder.exists()) {
					exported = writeBackupFile(context, handler);
				}
			}
		} else {
			statusMessage = context.getString(R.string.storage_not_mounted);
		}
		return exported;
	}

	/**
	 * Writes the header, "Count=N" and the block list section only when rules exist, then always
	 * the settings marker and 23 settings lines. Each settings key and value passes through the
	 * data manager's encode. With 4 rules the total is 27: rule steps send arg1 1 to 4, and the
	 * settings steps then send arg1 6 up to 28, because additionalCount starts at the rule count.
	 */
	private boolean writeBackupFile(Context context, Handler handler) {
		boolean isExportSuccess;
		ArrayList<BlockRule> entities = CallRecordStore.getBlockEntries(context);
		String blockListSettings = CallBlockerProApplication.getDataManager().encode("BlockListSettings");
		String globalSettings = CallBlockerProApplication.getDataManager().encode("GlobalSettings");
		try {
			String dateString = AppUtils.timestampForFileName();
			String fileName = "YoBlocker-BackUp-%s.yb";
			File path = new File(Environment.getExternalStorageDirectory() + "/YoBlocker/BackUp");
			File file = new File(path, String.format(fileName, dateString));
			String pathName = path.getAbsolutePath();

			BackupManager.getInstance().setBackupPath(pathName + "/");
			BackupManager.getInstance().setFileName(file.getName());

			// The file is opened in append mode. Its name carries the string from
			// AppUtils.timestampForFileName, so an export that produces an existing name adds to that
			// file.
			FileWriter fileWriter = new FileWriter(file, true);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

			StringBuffer stringBuffer = new StringBuffer();
			String start = "BACK UP FILE. DO NOT MODIFY.";
			bufferedWriter.write(start + "\n");
			int count = 0;
			int additionalCount = 0;
			int total = 0;
			if (entities != null && entities.size() > 0) {
				count = entities.size();
				additionalCount = entities.size();
			}
			// 23 is the number of settings lines written below. importBackupFile adds the same
			// constant to the count it reads.
			total = count + 23;
			if (entities != null && entities.size() > 0) {
				bufferedWriter.write("Count="+entities.size() +"\n");
				// Only a file with rules sends the what 1 start message; a settings-only export
				// begins straight with what 2 steps.
				sendProgress(handler, 1, 0, total);
				count = entities.size();
				for (int i = 0; i < count; i++) {
					sendProgress(handler, 2, i, total);
					BlockRule entity = entities.get(i);
					String line = "";
					// An empty pattern is written as "Unknown". A null caller, label or note
					// becomes the text "null" through string concatenation.
					if (!TextUtils.isEmpty(entity.getPattern())) {
						line += entity.getPattern() + "#####";
					} else {
						line += "Unknown" + "#####";
					}
					line += entity.getCaller() + "#####";
					line += entity.getLabel() + ">>>>>>";
					line += entity.getNote() + "#####";
					line += entity.isBlockEnabled() + "#####";
					line += entity.isSilent();
					stringBuffer = stringBuffer.append(line + "\n");
				}
				// The rule lines already end in "\n", so the extra "\n" leaves one blank line
				// before the settings marker, and readBlockList skips it.
				bufferedWriter.write(blockListSettings + "\n" + stringBuffer + "\n");
			}

			bufferedWriter.write(globalSettings + "\n");
			// 1
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("word_string")+"-----"+ CallBlockerProApplication.getDataManager().encode(PrefStore.getWordString(context)) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//2
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("series_string")+"-----"+CallBlockerProApplication.getDataManager().encode(PrefStore.getSeriesString(context)) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//3
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("notification_tone_position")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.getNotificationTonePosition(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//4
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("notification_tone")+"-----" + CallBlockerProApplication.getDataManager().encode(PrefStore.getNotificationTone(context)) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//5
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("auto_reply_call")+"-----" + CallBlockerProApplication.getDataManager().encode(PrefStore.getAutoReplyCall(context)) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//6
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("auto_reply_sms")+"-----" + CallBlockerProApplication.getDataManager().encode(PrefStore.getAutoReplySms(context)) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//7
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("is_auto_reply_sms_set") + "-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isAutoReplySmsSet(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//8
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("is_auto_reply_call_set") + "-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isAutoReplyCallSet(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//9
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("date_format_POSITION")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.getDateFormatPosition(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//10
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("date_format")+"-----" + CallBlockerProApplication.getDataManager().encode(PrefStore.getDateFormat(context)) + "\n");
			LogHelper.debug("Format date->" + PrefStore.getDateFormat(context));
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//11
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("block_unknown_sms")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isBlockUnknownSms(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//12
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("block_all_number")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isBlockAllNumber(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//13
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("block_unknown_number")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isBlockUnknownNumber(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//14
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("block_private_number")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isBlockBlacklist(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//15
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("block_private_sms")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isBlockPrivateSms(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//16
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("block_all_sms")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isBlockAllSms(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//17
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("show_notification")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isShowNotification(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//18
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("sound")+"-----" + CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isSound(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//19
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("vibration") + "-----" +  CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isVibration(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//20
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("confirm_dialog")+"-----" +  CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isConfirmDialog(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//21
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("internation_blocking")+"-----" +  CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.isInternationBlocking(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//22
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("country_name")+"-----" +  CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.getCountryName(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			//23
			bufferedWriter.write(CallBlockerProApplication.getDataManager().encode("country_code")+"-----" +  CallBlockerProApplication.getDataManager().encode(String.valueOf(PrefStore.getCountryCode(context))) + "\n");
			additionalCount++;
			sendProgress(handler, 2, additionalCount, total);
			// The flag is set before close, so an IOException from close still reaches the catch
			// and turns the result into false.
			isExportSuccess = true;
			bufferedWriter.close();
		} catch (IOException ioException) {
			BackupManager.getInstance().setStatusMessage(context.getString(R.string.export_write_error));
			isExportSuccess = false;
			ioException.printStackTrace();
		} catch (Exception exception) {
			BackupManager.getInstance().setStatusMessage(context.getString(R.string.export_failed));
			isExportSuccess = false;
			exception.printStackTrace();
		}
		return isExportSuccess;
	}

	/**
	 * Adds 1 to the counter so a zero-based loop index shows as a 1-based step. The handler must
	 * be non-null, since it is used without a check.
	 */
	private void sendProgress(Handler handler, int what, int counter, int total) {
		Message message = new Message();
		message.what = what;
		message.arg1 = counter + 1;
		message.arg2 = total;
		handler.sendMessage(message);
	}

	/**
	 * Sends what 1 twice: once as an empty message and once with the total. It then builds one
	 * line per message: index, contact name or "Unknown", address, service center with newlines
	 * turned into spaces, formatted date, time and upper-cased read state. Everything is written
	 * in a single write call. Failures set statusMessage and return false.
	 */
	private boolean writeHistoryFile(Context context, ArrayList<SmsMessage> smsMessages , String exportType,Handler handler) {
		BufferedWriter bufferedWriter = null;
		StringBuffer stringBuffer;
		boolean isExportSuccess = false;
		handler.sendEmptyMessage(1);
		if (smsMessages != null && smsMessages.size() > 0) {
			try {
				String dateString = AppUtils.timestampForFileName();
				// Filled with the export type and the timestamp string, so each history type gets
				// its own file name.
				String fileName = "YoBlocker-%s-history-%s.txt";
				File path = new File(
						Environment.getExternalStorageDirectory()
								+ "/YoBlocker/History/");
				File file = new File(
						path,
						String.format(fileName, exportType, dateString));
				String pathName = path.getAbsolutePath();

				// The stored path ends with "/" here, as the one stored in writeBackupFile does.
				BackupManager.getInstance().setBackupPath(pathName+"/");
				BackupManager.getInstance().setFileName(file.getName());

				FileWriter fileWriter = new FileWriter(file, true);
				bufferedWriter = new BufferedWriter(fileWriter);
				stringBuffer = new StringBuffer();
				String line = String.format("YoBlocker: %s History Export Date:%s",
						exportType, AppUtils.timestampForLog());
				line += "\n";
				int index = 1;
				String entry;
				int count = smsMessages.size();
				sendProgress(handler, 1, 0, count);
				count = smsMessages.size();
				for (int i=0;i<count;i++) {
					sendProgress(handler, 2, i, count);
					SmsMessage call = smsMessages.get(i);
					entry = (index++) + ". ";
					if (!TextUtils.isEmpty(call.getContactName())) {
						entry += call.getContactName() + " ";
					} else {
						entry += "Unknown" + " ";
					}
					entry += call.getAddress() + " ";
					if (!TextUtils.isEmpty(call.getServiceCenter())) {
						entry += call.getServiceCenter().replaceAll("\n", " ")
								+ " ";
					}
					// Date and time are joined with a space and parsed with the pattern day, month
					// abbreviation, year, then hour:minute:second:millis. The result is then
					// formatted with the user's chosen date format.
					entry += AppUtils.formatDate(
							AppUtils.parseDateMillis("d MMM yyyy kk:mm:ss:SSS",call.getDate() + " "+ call.getTime()),
							PrefStore.getDateFormat(context))
							+ " "
							+ call.getTime() + " ";
					entry += call.getReadState().toUpperCase() + " ";
					stringBuffer = stringBuffer.append(entry + "\n");
				}
				bufferedWriter.write(line + stringBuffer + "\n");
				isExportSuccess = true;
				// When this close succeeds, the second close in finally has no further effect, as
				// Writer.close allows repeated calls.
				bufferedWriter.close();
			} catch (IOException e) {
				BackupManager.getInstance().setStatusMessage(
						context.getString(R.string.export_write_error));
				isExportSuccess = false;
				e.printStackTrace();
			}catch (Exception e) {
				BackupManager.getInstance().setStatusMessage(
						context.getString(R.string.export_failed));
				isExportSuccess = false;
				e.printStackTrace();
			} finally {
				try {
					if (bufferedWriter != null) {
						bufferedWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isExportSuccess;
	}
	
	/**
	 * Does not clear folders first, so repeated scans add only files whose names are not already
	 * listed.
	 */
	public void rescanStorage() {
		scanStorages();
	}
	
	/**
	 * Visits every entry of dir depth-first and skips paths that contain "Android/data/" or
	 * ".thumbnails" in any case. Each file ending in a listed extension becomes a Profile with its
	 * parent folder path, the last segment of that path as the folder name, its absolute path and
	 * its file name. currentFolder and scannedPaths are fields, so a recursive call replaces them,
	 * and after it returns the loop goes on with the objects that the child made.
	 */
	private synchronized void scanDirectory(File dir) {
		 File[] listFiles = dir.listFiles();
         // listFiles returns null when dir is not a readable directory, and nothing is scanned
         // then.
         if (listFiles != null) {
        	 currentFolder = new Profile();
             scannedPaths = new ArrayList<String>();
             String parentFile = null;
             
             for (int length2 = listFiles.length, i = 0; i < length2; ++i) {
            	 String absolutePath = listFiles[i].getAbsolutePath().toUpperCase();
                 if (!absolutePath.contains("Android/data/".toUpperCase())
                		 && !absolutePath.contains(".thumbnails".toUpperCase())) {
                	 
                	 // parentFile records the name of the first subdirectory met in this listing.
                	 // Later plain files with a different name re-attach the gathered paths to
                	 // currentFolder and add it if it is new.
                	 if (TextUtils.isEmpty(parentFile) && listFiles[i].isDirectory()) {
                         parentFile = listFiles[i].getName();
                     }
                	 else if(!TextUtils.isEmpty(parentFile) && !parentFile.equals(listFiles[i].getName()) && !listFiles[i].isDirectory() 
                			 && scannedPaths != null && scannedPaths.size() > 0){
                         currentFolder.setPaths(scannedPaths);
                         if (currentFolder != null && !TextUtils.isEmpty(currentFolder.getFolderName()) && !containsFolder(currentFolder)) {
                        	 folders.add(currentFolder);
                         }
                     }
                	 
                	 // Before going into a subdirectory, the profile built so far is added when it
                	 // has a folder name and its file name is not yet listed.
                	 if (listFiles[i].isDirectory()) {
                		 currentFolder.setPaths(scannedPaths);
                		 if (currentFolder != null && !TextUtils.isEmpty(currentFolder.getFolderName()) && !containsFolder(currentFolder)) {
                        	 folders.add(currentFolder);
                         }
                		 scanDirectory(listFiles[i]);
                	 } else {
                		 for (final String extension : extensions) {
                			 if (listFiles[i].getName().toUpperCase().endsWith("." + extension)) {
                				 currentFolder = new Profile();
                				 if(TextUtils.isEmpty(currentFolder.getFolderName()) && !TextUtils.isEmpty(listFiles[i].getParent())){
                            		 currentFolder.setFolderPath(listFiles[i].getParent());
                            		 // The folder name is the last path segment of the file's parent
                            		 // directory, for example "BackUp" for a file in
                            		 // .../YoBlocker/BackUp. It is set only while the folder name is
                            		 // still empty.
                            		 currentFolder.setFolderName(currentFolder.getFolderPath().substring(currentFolder.getFolderPath().lastIndexOf("/") + 1, currentFolder.getFolderPath().length()));
                            	 }
                				 currentFolder.setPath(listFiles[i].getAbsolutePath());
                				 currentFolder.setName(listFiles[i].getAbsolutePath().substring(listFiles[i].getAbsolutePath().lastIndexOf("/") + 1, listFiles[i].getAbsolutePath().length()));
                				 // The shared path list grows with each match, so every profile
                				 // from this listing sees all matching paths found in it so far.
                				 scannedPaths.add(listFiles[i].getAbsolutePath());
                				 currentFolder.setPaths(scannedPaths);
                        		 if (!containsFolder(currentFolder)) {
                        			 folders.add(currentFolder);
                        		 }
                			 }    
                		 }
                	 }
                 }
              }
           }
		
	}
	
	/**
	 * Matches on file name only. Two backups with the same name in different folders count as one,
	 * and a profile with an empty name never matches.
	 */
	private synchronized boolean containsFolder(Profile folder){
		if(folders != null && folders.size() > 0){
			for(Profile f : folders){
				if(!TextUtils.isEmpty(folder.getName()) && !TextUtils.isEmpty(f.getName())){
					if(f.getName().equals(folder.getName())){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the list itself when it has entries. Otherwise it clears it and scans storage,
	 * returning the same list, which stays empty if no backup file was found.
	 */
	public ArrayList<Profile> getFolders() {
		if(folders != null && folders.size() > 0){
			return folders;
		}
		else{
			clearFolders();
			rescanStorage();
		}
        return folders;
	}

	
	public void clearFolders(){
		if(folders != null){
			folders.clear();
		}
	}	
	
	private String getExternalStoragePath() {
	    return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Reads the SECONDARY_STORAGE environment variable, which is null when the device does not set
	 * it.
	 */
	private String getSecondaryStoragePath() {
		//SDCard Detect
	    return System.getenv("SECONDARY_STORAGE");
	}
	
	/**
	 * Scans in order: the secondary storage, the primary external storage, /storage/sdcard1 and
	 * /storage/usbotg when they exist, and finally all of /storage if nothing was found. Roots
	 * that overlap are harmless, because containsFolder drops repeated file names. Any exception
	 * ends the scan and keeps the entries found so far.
	 */
	private void scanStorages(){
		String mntDir = "/storage";		
		String pathExternal;
		String secondPath;
		try{
			pathExternal = getExternalStoragePath();
			
			secondPath =  getSecondaryStoragePath();
			if(!TextUtils.isEmpty(secondPath)){
				// A value containing ":" is treated as more than one path. Rather than splitting
				// it, the whole /storage tree is scanned.
				if(!secondPath.contains(":")){
					scanDirectory(new File(secondPath));
				}
				else if(secondPath.contains(":")){
					scanDirectory(new File(mntDir));
				}
				
			}
			if(!TextUtils.isEmpty(pathExternal)){
				File saveDir = new File(pathExternal);
				if(saveDir.exists()){
					scanDirectory(saveDir);
				}
			}
			
			File vold_fstab = new File("/storage/sdcard1");
			if(vold_fstab.exists()){
				scanDirectory(vold_fstab);						
			}
			
			File vold_fstab2 = new File("/storage/usbotg");
			if(vold_fstab2.exists()){
				scanDirectory(vold_fstab2);											
			}
						
			// Runs only as a fallback, when every earlier root produced no entries.
			if(folders == null || folders.size()<=0){
				File root = new File(mntDir);
				if(root != null){
					scanDirectory(root);
				}
			}
		}catch(Exception e){
			// storage scan failures are ignored
		}
	}	
}
