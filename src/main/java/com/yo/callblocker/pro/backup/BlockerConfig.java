/*
 * Holds one shared set of screen data: a list of Query items for each source, the SmsMessage list,
 * the country list and three flags. parseCountries decodes a Base64 string resource into a JSON
 * array and turns each entry into a Phone. A country is marked favorite when its name matches,
 * ignoring case, one entry of the comma-separated country preference. getInstance returns the
 * object held by CallBlockageServicePro, while createInstance builds a separate one.
 */
package com.yo.callblocker.pro.backup;

import android.content.Context;
import android.util.Base64;

import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.Phone;
import com.yo.callblocker.pro.model.Query;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the add screen's loaded tab lists, the messages handed to the message detail screen,
 * the country list and three switches. The constructor is
 * private, so instances come only from getInstance or createInstance.
 */
public class BlockerConfig {

    /**
     * Filled by loadCountries or setCountries and null before either runs; after a failed load it
     * is null again.
     */
    private ArrayList<Phone> countries;
    private ArrayList<SmsMessage> messages;
    
    /**
     * All four Query lists, like the other lists here, are stored and returned by reference, so a
     * caller that changes a returned list changes the shared state.
     */
    private ArrayList<Query> contactItems;
    private ArrayList<Query> callLogItems;
    private ArrayList<Query> smsLogItems;
    private ArrayList<Query> unknownCallItems;
    
    public ArrayList<Query> getUnknownCallItems() {
        return unknownCallItems;
    }

    public void setUnknownCallItems(ArrayList<Query> unknownCallItems) {
        this.unknownCallItems = unknownCallItems;
    }

    public ArrayList<Query> getSmsLogItems() {
        return smsLogItems;
    }

    public void setSmsLogItems(ArrayList<Query> smsLogItems) {
        this.smsLogItems = smsLogItems;
    }

    public ArrayList<Query> getCallLogItems() {
        return callLogItems;
    }

    public void setCallLogItems(ArrayList<Query> callLogItems) {
        this.callLogItems = callLogItems;
    }

    public ArrayList<Query> getContactItems() {
        return contactItems;
    }

    public void setContactItems(ArrayList<Query> contactItems) {
        this.contactItems = contactItems;
    }

    /**
     * All three flags start false until their setters are called.
     */
    private boolean unknownOnly;
    private boolean forWhitelist;
    private boolean autoBlock;
    
    public boolean isUnknownOnly() {
        return unknownOnly;
    }

    public void setUnknownOnly(boolean unknownOnly) {
        this.unknownOnly = unknownOnly;
    }

    public boolean isForWhitelist() {
        return forWhitelist;
    }

    public void setForWhitelist(boolean forWhitelist) {
        this.forWhitelist = forWhitelist;
    }

    public boolean isAutoBlock() {
        return autoBlock;
    }

    public void setAutoBlock(boolean autoBlock) {
        this.autoBlock = autoBlock;
    }

    /**
     * Returns whatever CallBlockageServicePro.getBlockerConfig returns; this method never creates an
     * instance itself.
     */
    public static BlockerConfig getInstance() {
        return CallBlockageServicePro.getBlockerConfig();
    }
    
    /**
     * The new object has every list null and every flag false.
     */
    public static BlockerConfig createInstance() {
        return new BlockerConfig();
    }
    
    private BlockerConfig() {
        
    }
    
    public ArrayList<SmsMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<SmsMessage> messages) {
        this.messages = messages;
    }
    
    /**
     * parseCountries already stores a non-empty result through setCountries; this assignment then
     * stores whatever it returned, including an empty list or null after a failure.
     */
    public ArrayList<Phone> loadCountries(Context context) {
        countries = parseCountries(context);
        
        return countries;
    }

    public void setCountries(ArrayList<Phone> countries) {
        this.countries = countries;
    }

    /**
     * Builds a fresh list for each call, so entries are never merged with an earlier load.
     */
    private ArrayList<Phone> parseCountries(Context context) {
        ArrayList<Phone> countryList = null;
        try {
            String defaultName = PrefStore.getCountryName(context);
            
            // The guard below treats a null or empty result as "no favorites".
            ArrayList<String> favoriteList = AppUtils.splitCommaList(defaultName);
            
            countryList = new ArrayList<Phone>();
            String json = readCountriesJson(context);
            JSONArray array = new JSONArray(json);
            for(int i = 0, count = array.length(); i < count; i++)  {
                JSONObject obj = array.getJSONObject(i);
                String name = obj.getString("name");
                String code = obj.getString("dial_code");
                
                Phone phone = new Phone();
                phone.setDisplayName(name);
                // Spaces are stripped from the dial code; the display name is kept exactly as in
                // the JSON.
                phone.setDialCode(AppUtils.removeSpaces(code));
                
                if(favoriteList != null && favoriteList.size() > 0) {
                    int size = favoriteList.size();
                    for(int j = 0; j < size; j++) {
                        String favorite = favoriteList.get(j);
                        // Matching ignores case and stops at the first hit. Example: favorites
                        // "india" and "Canada" mark the entry named "India" as favorite, and the
                        // remaining favorites are not checked.
                        if(phone.getDisplayName().equalsIgnoreCase(favorite)) {
                            phone.setFavorite(true);
                            break;
                        }
                    }
                }
                countryList.add(phone);
            }
        
            // countryList is never null here, so this check only keeps an empty list out of the
            // field.
            if(countryList != null && countryList.size() > 0) {
                setCountries(countryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryList = null;
        }
        
        return countryList;
    }
    
    /**
     * UTF-8 is a charset every Java platform must support, so the declared
     * UnsupportedEncodingException is not raised for this name.
     */
    private static String readCountriesJson(Context context) throws UnsupportedEncodingException {
        byte[] data = Base64.decode(context.getResources().getString(R.string.countries_code), Base64.DEFAULT);
        return new String(data, "UTF-8");
    }
}
