package com.yo.callblocker.pro.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Number parsing and matching on libphonenumber.
 */
public class PhoneNumberHelper {

    public enum MatchType {
        NOT_A_NUMBER, NO_MATCH, SHORT_NSN_MATCH, NSN_MATCH, EXACT_MATCH
    }

    private static PhoneNumberHelper instance;
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    public static synchronized PhoneNumberHelper getInstance() {
        if (instance == null) {
            instance = new PhoneNumberHelper();
        }
        return instance;
    }

    public MatchType compareNumbers(String first, String second) {
        return MatchType.valueOf(util.isNumberMatch(first, second).name());
    }

    public Phonenumber.PhoneNumber parse(String number, String defaultRegion) throws NumberParseException {
        return util.parse(number, defaultRegion);
    }
}
