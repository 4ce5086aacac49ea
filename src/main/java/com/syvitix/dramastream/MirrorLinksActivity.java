/*
 * Plays one mirror link in a WebView and records the episode and its drama as watched each time
 * the screen pauses. onCreate reads the stream URL and the episode and drama details from the
 * launching intent. It then loads the page with JavaScript enabled and starts loading an
 * interstitial ad. onPause calls saveTimeData, which writes to two preference stores. The
 * "WatchedList" file keeps a set of episode titles, with a long and an int stored per title. The
 * default preferences keep a JSON list of at most ten recently watched dramas. Leaving takes two
 * back presses within two seconds; the second press shows the ad if it has loaded, and the screen
 * closes when the ad is dismissed.
 */
package com.syvitix.dramastream;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MirrorLinksActivity extends AppCompatActivity {

    /**
     * URL is the page loaded into the WebView; titleToSave is the episode title that becomes a key
     * in "WatchedList" once its site suffix is cut off.
     */
    String URL, titleToSave;

    WebView webView;

    SharedPreferences prefs;

    SharedPreferences.Editor edit;

    /**
     * Drama-level details from the intent, used only to build the entry in the recent-watched JSON
     * list.
     */
    String dramalink, dramaTitle, dramaImageLink;

    private static final int TIME_DELAY = 2000;
    /**
     * Time of the last back press in milliseconds. It is static, so it outlives this instance, and
     * it starts at 0, so the first press always shows the toast.
     */
    private static long back_pressed;

    public String TAG = "Facebook Ads";
    private InterstitialAd interstitialAd;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror_links);

        // The same editor is reused by every saveTimeData call, and each write is committed on it.
        prefs = getSharedPreferences("WatchedList", MODE_PRIVATE);
        edit = prefs.edit();

        URL = getIntent().getStringExtra("streaming_url");
        titleToSave = getIntent().getStringExtra("title");

        dramalink = getIntent().getStringExtra("dramaLink");
        dramaTitle = getIntent().getStringExtra("dramaTitle");
        dramaImageLink = getIntent().getStringExtra("dramaImageLink");

        webView = findViewById(R.id.web_view);


        webView.loadUrl(URL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);

        AudienceNetworkAds.initialize(this);

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                finish();
                // Clearing the field sends later back presses to the plain finish path and makes
                // onDestroy skip destroy().
                interstitialAd = null;

                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                // After a load error the field is null, so a double back press finishes at once
                // instead of waiting for an ad.
                interstitialAd = null;

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()

                        .withAdListener(interstitialAdListener)
                        .build());
    }

    @Override
    protected void onPause() {
        // This runs on every pause, not only on exit, so leaving the app or locking the screen
        // also marks the episode as watched.
        saveTimeData();
        super.onPause();
    }

    private void saveTimeData() {

        // When the "dramas" set exists, only a title not yet listed is added. An already listed
        // title keeps its stored long and " per" value unchanged.
        if (prefs.getAll().size() != 0 && prefs.contains("dramas")) {
            Set<String> dramas = prefs.getStringSet("dramas", null);
            List<String> list = new ArrayList<>(dramas);

            Log.i("Sai", dramas.toString());

            if (!list.contains(titleToSave.replace(" | Dramacool", ""))) {
                Log.d("Sai", titleToSave.replace(" | Dramacool", ""));
                list.add(titleToSave.replace(" | Dramacool", ""));
                // A fresh HashSet is written because the set returned by getStringSet must not be
                // modified in place.
                Set<String> set = new HashSet<>();
                set.addAll(list);
                edit.putStringSet("dramas", set);
                edit.commit();
                // A new title gets the long 0 under its own name and the int 99 under the name
                // plus " per".
                edit.putLong(titleToSave.replace(" | Dramacool", ""), 0);
                edit.putInt(titleToSave.replace(" | Dramacool", "") + " per", 99);
                edit.commit();
            }
        } else {
            // This branch too stores the title without the suffix.
            List<String> list = new ArrayList<>();
            list.add(titleToSave.replace(" | Dramacool", ""));
            Set<String> set = new HashSet<>(list);
            edit.putStringSet("dramas", set);
            edit.commit();
            edit.putLong(titleToSave.replace(" | Dramacool", ""), 0);
            edit.putInt(titleToSave.replace(" | Dramacool", "") + " per", 99);
            edit.commit();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MirrorLinksActivity.this);
        // The empty default fails the contains check, so a first run takes the else branch and
        // starts a new list.
        String theJson = sharedPreferences.getString("theJson", "");
        try {
            if (theJson.contains("recentWatchedArray")) {

                JSONObject jsonObject = new JSONObject(theJson);

                JSONArray jsonArray = jsonObject.getJSONArray("recentWatchedArray");

                boolean already_exists = false;
                // Only the first ten entries are searched for a title equal to dramaTitle.
                for (int i = 0; i < Math.min(jsonArray.length(), 10); i++) {
                    // A match is the first entry whose title is dramaTitle. It is removed, so an
                    // existing title gives 10 → 9 → 10 after the append, moving it to the end.
                    if (jsonArray.getJSONObject(i).optString("title").equals(dramaTitle)) {
                        jsonArray.remove(i);
                        already_exists = true;
                        break;
                    }
                }

                // With no match and ten entries already, the oldest entry at index 0 is dropped:
                // 10 → 9, then the append brings it back to 10.
                if (already_exists != true && jsonArray.length() >= 10) {
                    jsonArray.remove(0);
                }

                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("title", dramaTitle);
                jsonObject2.put("img_link", dramaImageLink);
                jsonObject2.put("link", dramalink);
                // The time is stored as the string "99", not as a number.
                jsonObject2.put("time", String.valueOf(99));

                jsonArray.put(jsonObject2);

                JSONObject jsonObject3 = new JSONObject();
                jsonObject3.put("recentWatchedArray", jsonArray);

                Log.i("json", jsonObject3.toString());
                // apply() writes to disk asynchronously, while the WatchedList writes above use
                // the blocking commit().
                PreferenceManager.getDefaultSharedPreferences(MirrorLinksActivity.this)
                        .edit()
                        .putString("theJson", jsonObject3.toString())
                        .apply();
            } else {

                // With no recent list yet, a one-entry array replaces whatever else "theJson"
                // held.
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("title", dramaTitle);
                jsonObject2.put("img_link", dramaImageLink);
                jsonObject2.put("link", dramalink);
                jsonObject2.put("time", String.valueOf(99));

                jsonArray.put(jsonObject2);

                JSONObject jsonObject3 = new JSONObject();
                jsonObject3.put("recentWatchedArray", jsonArray);

                Log.i("json", jsonObject3.toString());
                PreferenceManager.getDefaultSharedPreferences(MirrorLinksActivity.this)
                        .edit()
                        .putString("theJson", jsonObject3.toString())
                        .apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // A second press within TIME_DELAY of the first exits. For example, a press at 10000 ms
        // and another at 11500 ms gives 12000 > 11500. The ad is shown if it has loaded; otherwise
        // the screen finishes at once.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {

            // Check if the InterstitialAd object exists and has loaded
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad; the activity ends when it is dismissed.
                interstitialAd.show();
            } else {
                // Code to execute if the ad isn't ready
                finish();
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                super.onBackPressed();
            }
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!",
                    Toast.LENGTH_SHORT).show();
        }
        // The time is updated on every press, so each press restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // The field is null once the ad has been dismissed or has failed, so destroy() runs only
        // for an ad still held.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
