/*
 * Holds the Add screen's constants. The nested enum gives each page a fixed number, read through
 * three interchangeable getters that all return the same index.
 */
package com.yo.callblocker.pro.config;

/**
 * Constants of the "Add" screen (WordSeriesActivity).
 */
public class AppConstants {

    /**
     * Pages of the "Add" screen pager, in tab order. The word page (5) comes after every page
     * the pager shows.
     */
    public enum TabType {
        TAB_CALL_LOGS(0),
        TAB_CONTACTS(1),
        TAB_SMS_LOGS(2),
        TAB_UNKNOWN(3),
        TAB_SERIES(4),
        TAB_WORD(5);

        /**
         * Follows declaration order, 0 to 5.
         */
        private final int index;

        TabType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public int getId() {
            return index;
        }

        public int getValue() {
            return index;
        }
    }
}
