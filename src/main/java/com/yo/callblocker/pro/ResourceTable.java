package com.yo.callblocker.pro;

/**
 * Lists the app's raw resources by name, as AppUtils.getMp3ResourceNames reads them.
 */
public final class ResourceTable {

    public static final class Raw {
        public static final int chime = R.raw.chime;
        public static final int ding_dong = R.raw.ding_dong;
        public static final int double_beep = R.raw.double_beep;
        public static final int soft_bell = R.raw.soft_bell;
    }
}
