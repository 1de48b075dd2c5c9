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
 * Holds the blocking rule lists, profiles, country list and three switches. The constructor is
 * private, so instances come only from getInstance or createInstance.
 */
public class BlockerConfig {

    private ArrayList<Phone> countries;
    private ArrayList<SmsMessage> profiles;
    
    private ArrayList<Query> numberRules;
    private ArrayList<Query> prefixRules;
    private ArrayList<Query> nameRules;
    private ArrayList<Query> contactRules;
    
    public ArrayList<Query> getContactRules() {
        return contactRules;
    }

    public void setContactRules(ArrayList<Query> contactRules) {
        this.contactRules = contactRules;
    }

    public ArrayList<Query> getNameRules() {
        return nameRules;
    }

    public void setNameRules(ArrayList<Query> nameRules) {
        this.nameRules = nameRules;
    }

    public ArrayList<Query> getPrefixRules() {
        return prefixRules;
    }

    public void setPrefixRules(ArrayList<Query> prefixRules) {
        this.prefixRules = prefixRules;
    }

    public ArrayList<Query> getNumberRules() {
        return numberRules;
    }

    public void setNumberRules(ArrayList<Query> numberRules) {
        this.numberRules = numberRules;
    }

    private boolean enabled;
    private boolean vibrate;
    private boolean autoBlock;
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isAutoBlock() {
        return autoBlock;
    }

    public void setAutoBlock(boolean autoBlock) {
        this.autoBlock = autoBlock;
    }

    /**
     * Returns whatever CallBlockageServicePro.getCallManager returns; this method never creates an
     * instance itself.
     */
    public static BlockerConfig getInstance() {
        return CallBlockageServicePro.getCallManager();
    }
    
    /**
     * Builds a fresh config whose lists are all null and whose flags are all false until the
     * setters are called.
     */
    public static BlockerConfig createInstance() {
        return new BlockerConfig();
    }
    
    private BlockerConfig() {
        
    }
    
    public ArrayList<SmsMessage> getProfiles() {
        return profiles;
    }

    public void setProfiles(ArrayList<SmsMessage> profiles) {
        this.profiles = profiles;
    }
    
    /**
     * Re-parses the bundled data on every call. On any parse failure this assigns and returns
     * null, dropping a previously loaded list.
     */
    public ArrayList<Phone> loadCountries(Context context) {
        countries = parseCountries(context);
        
        return countries;
    }

    public void setCountries(ArrayList<Phone> countries) {
        this.countries = countries;
    }

    /**
     * A failure anywhere in the loop (missing "name" or "dial_code", malformed JSON, bad Base64)
     * discards the whole list and returns null, never a partial list. An empty JSON array yields
     * an empty, non-null list.
     */
    private ArrayList<Phone> parseCountries(Context context) {
        ArrayList<Phone> countryList = null;
        try {
            String defaultName = PrefStore.getCountryName(context);
            
            // The stored country preference may hold several comma-separated names; each is a
            // favourite.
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
                phone.setDialCode(AppUtils.removeSpaces(code));
                
                if(favoriteList != null && favoriteList.size() > 0) {
                    int size = favoriteList.size();
                    for(int j = 0; j < size; j++) {
                        String favorite = favoriteList.get(j);
                        // Matching ignores case, and the first matching favourite marks the entry
                        // and ends the inner search.
                        if(phone.getDisplayName().equalsIgnoreCase(favorite)) {
                            phone.setFavorite(true);
                            break;
                        }
                    }
                }
                countryList.add(phone);
            }
        
            // The countries field is only replaced here when the list is non-empty.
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
     * The resource string is Base64 text of a UTF-8 JSON array whose objects carry "name" and
     * "dial_code". Decoding errors surface as exceptions to parseCountries.
     */
    private static String readCountriesJson(Context context) throws UnsupportedEncodingException {
        byte[] data = Base64.decode(context.getResources().getString(R.string.countries_code), Base64.DEFAULT);
        return new String(data, "UTF-8");
    }
}
