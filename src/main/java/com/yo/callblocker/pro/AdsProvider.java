/*
 * Fetches ad unit identifiers for a package from a remote endpoint and stores them in the
 * ads_prefs SharedPreferences file, with static getters and savers per key. fetchAdIds reposts
 * itself to a worker thread when called on the main looper. It then posts the package name as a
 * form, parses the JSON reply through requestJson, and copies the first admob_detail entry into
 * preferences, also updating the two static interstitial counters. The inner receiver can repeat
 * the fetch on connectivity changes while the provider is not paused. unregister detaches the
 * receiver if one is set and drops the context.
 */
package com.yo.callblocker.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;

import com.yo.callblocker.pro.util.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsProvider {
    /**
     * These are static and shared across every instance and thread. They start at 2 and are
     * replaced only when a fetch parses both count fields.
     */
    public static int interstitial1Count = 2;
    public static int interstitial2Count = 2;
    /**
     * This is the value sent as the tag form parameter with every fetch.
     */
    private static String packageTag = "package";
    private Context context;
    /**
     * The inner receiver checks this flag; while it is true, connectivity changes trigger no
     * fetch.
     */
    private boolean paused;
    private ActionBrodcastListener receiver;

    public AdsProvider(Context context) {
        this.context = context;
    }

    public static void saveInterstitial2(Context context, String value) {
        // commit blocks until the write finishes. fetchAdIds reaches these savers only after
        // leaving the main thread.
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("interstitial2", value);
        edit.commit();
    }

    public static void saveInterstitial1(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("interstitial1", value);
        edit.commit();
    }

    public static String getInterstitial1(Context context) {
        // Returns an empty string when no fetch has stored an id yet, so callers must handle that
        // case.
        return context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).getString("interstitial1", "");
    }

    public static void saveBanner1(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("banner1", value);
        edit.commit();
    }

    public static String getBanner1(Context context) {
        return context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).getString("banner1", "");
    }

    public static void saveBanner2(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("banner2", value);
        edit.commit();
    }

    public static void saveBanner3(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("banner3", value);
        edit.commit();
    }

    public static void saveBanner4(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("banner4", value);
        edit.commit();
    }

    public static void saveBanner5(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("banner5", value);
        edit.commit();
    }

    public static void saveBanner6(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("banner6", value);
        edit.commit();
    }

    /**
     * Called on the main thread, the request moves to a new thread so the screen does not wait on
     * the network. The thread policy is relaxed first so StrictMode does not reject the network
     * access.
     */
    public void fetchAdIds(final String packageName) {
        // The new thread has no looper, so the recursive call fails this check and runs the
        // request there. The main-thread caller returns at once, before anything is saved.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAdIds(packageName);
                }
            }).start();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("tag", packageTag));
            params.add(new BasicNameValuePair("package", packageName));
            JSONObject response = requestJson("http://adserver.example/admob_apps_ids/get_admob_id.php", params);
            // A null response means the request or every parse attempt failed; then nothing is
            // saved and the counters keep their values.
            if (response != null) {
                // Only the first element of the admob_detail array is used; any further entries
                // are ignored.
                JSONObject detail = response.getJSONArray("admob_detail").getJSONObject(0);
                saveBanner1(this.context, detail.getString("banner_id1"));
                saveBanner2(this.context, detail.getString("banner_id2"));
                saveBanner3(this.context, detail.getString("banner_id3"));
                saveBanner4(this.context, detail.getString("banner_id4"));
                saveBanner5(this.context, detail.getString("banner_id5"));
                saveBanner6(this.context, detail.getString("banner_id6"));
                // The keys must be spelled exactly as in the response; a key that is absent makes
                // getString throw JSONException.
                saveInterstitial1(this.context, detail.getString("interistitial1"));
                saveInterstitial2(this.context, detail.getString("interistitial2"));
                // A count that is not an integer string throws NumberFormatException, which the
                // generic catch logs. Ids saved on the lines before it stay stored, and
                // interstitial2Count keeps its old value.
                interstitial1Count = Integer.parseInt(detail.getString("interistitial1_count"));
                interstitial2Count = Integer.parseInt(detail.getString("interistitial2_count"));
            }
        } catch (JSONException e) {
            // A missing key stops the sequence at that point. Each saver that already ran has
            // committed its value, so preferences can hold a mix of new and old ids.
            e.printStackTrace();
            LogHelper.debug("TEST", "AP Err:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.debug("TEST", "AP Err: " + e.getMessage());
        }
    }

    /**
     * Posts the pairs as a URL-encoded form and returns the parsed JSON, or null. On a network
     * error content stays null: the reader then throws and the body stays empty. After that, every
     * parse fails, including substring(-1, 0), since indexOf returns -1 on an empty string, so
     * null is returned.
     */
    private JSONObject requestJson(String url, List<NameValuePair> list) {
        InputStream content;
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(list));
            content = defaultHttpClient.execute(httpPost).getEntity().getContent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            content = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            content = null;
        } catch (IOException e) {
            e.printStackTrace();
            content = null;
        }
        String body = "";
        // Each line gets a newline appended, so the body keeps its line structure apart from the
        // original line terminators.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(content, "utf-8"), 8)) {
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine + "\n");
            }
            body = stringBuilder.toString();
        } catch (Exception e) {
        }
        // Parse the body, falling back to trimming stray characters around the JSON
        JSONObject result = null;
        try {
            result = new JSONObject(body);
        } catch (Exception e) {
            try {
                // For a body like xx{"k":1} followed by a newline, the first parse fails, and this
                // step cuts from the first { to the last } to give {"k":1}.
                result = new JSONObject(body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1));
            } catch (Exception e1) {
                try {
                    // If there is no brace pair to cut, the next attempts drop one, two, then
                    // three leading characters. If all of them fail, result stays null.
                    result = new JSONObject(body.substring(1));
                } catch (Exception e2) {
                    try {
                        result = new JSONObject(body.substring(2));
                    } catch (Exception e3) {
                        try {
                            result = new JSONObject(body.substring(3));
                        } catch (Exception e4) {
                        }
                    }
                }
            }
        }
        // The raw body is logged even when it is empty or unparsed.
        LogHelper.debug("TEST", "Ads Response:" + body);
        return result;
    }

    /**
     * Returns true when the context is null. It returns false only when there is no active network
     * or that network is neither connected nor connecting.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean connected = true;
        if (context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                connected = false;
            }
        }
        return connected;
    }

    public void unregister() {
        // The receiver is unregistered only while a context is still held. Because the context is
        // nulled afterwards, a second call does nothing.
        if (this.context != null) {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
            this.context = null;
        }
    }

    /**
     * onReceive reads the provider field rather than the enclosing instance, so provider must be
     * assigned before any broadcast arrives.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        AdsProvider provider;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "android.net.conn.CONNECTIVITY_CHANGE" && this.provider.isNetworkAvailable(this.provider.context) && !this.provider.paused) {
                LogHelper.debug("TEST", "mHandler:");
                // onReceive runs on the main thread, so this call takes fetchAdIds' branch that
                // hands the work to a new thread.
                this.provider.fetchAdIds(this.provider.context.getPackageName());
            }
        }
    }
}
