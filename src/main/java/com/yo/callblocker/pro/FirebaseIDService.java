/*
 * On each token refresh, fetches the current Firebase instance ID token and writes it to the debug
 * log, ignoring any exception.
 */
package com.yo.callblocker.pro;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.yo.callblocker.pro.util.LogHelper;

public class FirebaseIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        try {
            // getToken can return null if no token is ready yet; null is logged as is.
            String tokenID = FirebaseInstanceId.getInstance().getToken();
            LogHelper.debug("TEST", "Refreshed token: " + tokenID);
        }catch (Exception e){
        }
    }
}
