/*
 * Shows a drama page in a WebView and treats each navigation the page attempts as a video link,
 * offering a dialog to play it in the app's own VideoPlayer activity or in an external player app
 * named by package. Choosing the external player first shows the preloaded interstitial ad if it
 * is ready. In that case the ad's dismiss callback does the launch using the URL kept in
 * PLayit_url; otherwise the click handler launches at once. Before an external launch,
 * saveTimeData records the episode in the "WatchedList" preferences and moves the drama to the end
 * of a recent-watched JSON list in the default preferences.
 */
package com.syvitix.dramastream;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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

public class WebActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Last URL intercepted by the WebView client, read by the ad's dismiss callback, which is
     * built in onCreate and cannot see the dialog's url parameter.
     */
    String PLayit_url = "";
    /**
     * Copied from the starting intent's extras. titleToSave keys the watched-list entries, and the
     * other three fill the recent-watched JSON; all four are forwarded to VideoPlayer.
     */
    String dramaTitle, dramaLink, dramaImageLink, titleToSave;
    SharedPreferences prefs;
    /**
     * One editor is reused by every saveTimeData call; each batch of puts is committed
     * synchronously.
     */
    SharedPreferences.Editor edit;
    /**
     * A single dialog is reused for every intercepted link: ShowCustomDialogue replaces its
     * content each time, and onDestroy dismisses it if still shown.
     */
    Dialog dialog;
    public String TAG = "Facebook Ads";
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        prefs = getSharedPreferences("WatchedList", MODE_PRIVATE);
        edit = prefs.edit();

        webView = findViewById(R.id.web_view);

        String url = getIntent().getStringExtra("url");
        titleToSave = getIntent().getStringExtra("title");
        dramaLink = getIntent().getStringExtra("dramaLink");
        dramaTitle = getIntent().getStringExtra("dramaTitle");
        dramaImageLink = getIntent().getStringExtra("dramaImageLink");

        dialog = new Dialog(this);

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        // The ad SDK is initialized before the interstitial is created and loaded below.
        AudienceNetworkAds.initialize(this);
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The launch intent is null when the player package is not installed, which
                // decides between launching it and opening its store page.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.playit.videoplayer");
                if (intent != null) {
                    saveTimeData();
                    // PLayit_url holds the most recent intercepted link, since this listener
                    // exists before any navigation happens.
                    intent.setDataAndType(Uri.parse(PLayit_url), "video/*");
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        // When the player is missing, the store listing is opened instead; if no
                        // app can handle that intent, startActivity throws and a toast is shown.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.playit.videoplayer"));
                        Toast.makeText(WebActivity.this, "Install PLAYit App", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
                // Interstitial dismissed callback
                interstitialAd = null;
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                // Clearing the field makes later player clicks skip the ad and launch directly.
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

        // Loading starts right away; the click handler's isAdLoaded check decides whether it
        // finished in time to be shown.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PLayit_url = url;
                ShowCustomDialogue(url);
                return false;
            }
        });

        // Together with display zoom controls turned off above, this allows pinch zoom with no
        // on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(true);

    }

    /**
     * Inflates a fresh select_player layout into the shared dialog and wires its two images. The
     * url is captured for the click listeners, so each dialog acts on the link that opened it.
     */
    private void ShowCustomDialogue(final String url) {

        dialog.setCancelable(true);
        View mView = getLayoutInflater().inflate(R.layout.select_player,null);
        dialog.setContentView(mView);
        ImageView basicPlayer = mView.findViewById(R.id.basic_player);
        ImageView playitPlayer = mView.findViewById(R.id.playit_player);

        basicPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes on the intercepted link as "url" along with the same title and drama
                // extras this activity received, then closes this page.
                Intent intent = new Intent(WebActivity.this, VideoPlayer.class);
                Log.e("videoLink", url);
                intent.putExtra("url", url);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink", dramaLink);
                intent.putExtra("dramaTitle", dramaTitle);
                intent.putExtra("dramaImageLink", dramaImageLink);
                startActivity(intent);
                finish();
            }
        });

        playitPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the ad is ready, it is only shown here, and the launch is left to
                // onInterstitialDismissed. A null field (after an error or an earlier dismissal)
                // or an unloaded ad launches immediately.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.playit.videoplayer");
                    if (intent != null) {
                        // History is saved only when the player is installed, before handing it
                        // the link as a video.
                        saveTimeData();
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        startActivity(intent);
                        finish();
                    } else {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.playit.videoplayer"));
                            Toast.makeText(WebActivity.this, "Install PLAYit App", Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    // Logged on both the installed and not-installed paths of the no-ad branch.
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }

            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, an empty main domain is reset to the first domain URL.
        if(Constant.DOMAIN_MAIN.equals("")){
            Constant.DOMAIN_MAIN= Constant.DOMAIN_ONE_URL;
        }
    }

    /**
     * Writes to two stores. In "WatchedList" it keeps a string set "dramas" of episode titles with
     * the site suffix removed, plus, for each new title, a long set to 0 and an int "<title> per"
     * set to 99. In the default preferences it keeps "theJson", a recentWatchedArray of at most 10
     * drama entries. For example, a title "Ep 3 | Dramacool" is stored as "Ep 3" with 0 under that
     * key and 99 under "Ep 3 per".
     */
    private void saveTimeData() {

        // This branch runs on first use, when the preferences are empty or have no "dramas" set;
        // it starts the set with only this title.
        if(prefs.getAll().size()==0 || !prefs.contains("dramas")){
            List<String> dramas = new ArrayList<>();
            dramas.add(titleToSave.replace(" | Dramacool", ""));
            Set<String> set = new HashSet<>(dramas);
            edit.putStringSet("dramas", set);
            edit.commit();
            edit.putLong(titleToSave.replace(" | Dramacool", ""), 0);
            edit.putInt(titleToSave.replace(" | Dramacool", "") + " per", 99);
            edit.commit();
        }
        else {
            // Here "dramas" is known to exist. Its set is copied into a list and a new HashSet is
            // written, because callers must not modify the set returned by getStringSet.
            Set<String> dramaSet = prefs.getStringSet("dramas", null);
            List<String> dramas = new ArrayList<>(dramaSet);
            Log.i("Drama", dramaSet.toString());
            // Both branches strip the site suffix before storing a title. Titles already in the
            // set keep their stored values.
            if(!dramas.contains(titleToSave.replace(" | Dramacool", ""))) {
                Log.d("Drama", titleToSave.replace(" | Dramacool", ""));
                dramas.add(titleToSave.replace(" | Dramacool", ""));
                Set<String> set = new HashSet<>();
                set.addAll(dramas);
                edit.putStringSet("dramas", set);
                edit.commit();
                edit.putLong(titleToSave.replace(" | Dramacool", ""), 0);
                edit.putInt(titleToSave.replace(" | Dramacool", "") + " per", 99);
                edit.commit();
            }
        }

        // A missing key yields "", which lacks the array name and so takes the branch that creates
        // a new list.
        String jsonStr = PreferenceManager.getDefaultSharedPreferences(this).getString("theJson","");

        try {
            JSONArray tempData;

            if(jsonStr.contains("recentWatchedArray")){
                tempData = new JSONObject(jsonStr).getJSONArray("recentWatchedArray");
            }
            else {
                // First entry: a one-element array is saved, and the return skips the dedupe and
                // trim steps below.
                tempData = new JSONArray();

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("title", dramaTitle);
                jsonObject1.put("img_link", dramaImageLink);
                jsonObject1.put("link", dramaLink);
                jsonObject1.put("time", String.valueOf(99));
                tempData.put(jsonObject1);

                JSONObject json = new JSONObject();
                json.put("recentWatchedArray", tempData);
                Log.i("json", json.toString());
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("theJson", json.toString()).apply();
                return;
            }

            boolean isAlreadyContain = false;

            // Keep the recent list short and move this drama to the end
            for(int i = 0; i < Math.min(tempData.length(), 10); i++) {

                // This matches the first entry whose title is dramaTitle, and removes only that
                // one.
                if(tempData.getJSONObject(i).optString("title").equals(dramaTitle)){
                    // Removing shifts later entries down, so the loop stops right after the first
                    // match rather than carrying on with shifted indexes.
                    tempData.remove(i);
                    isAlreadyContain = true;
                    break;
                }
            }

            // Example: with a full list of 10 that does not contain this drama, index 0 (the
            // oldest) is dropped, and appending brings it back to 10. If the drama was found at
            // index 4, that entry was already removed, leaving 9, and the append makes 10.
            if(!isAlreadyContain && tempData.length()>=10) {
                tempData.remove(0);
            }

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("title", dramaTitle);
            jsonObject1.put("img_link", dramaImageLink);
            jsonObject1.put("link", dramaLink);
            jsonObject1.put("time", String.valueOf(99));
            tempData.put(jsonObject1);

            JSONObject json = new JSONObject();
            json.put("recentWatchedArray", tempData);
            Log.i("json", json.toString());
            // Unlike the watched-list commits, this write is applied asynchronously.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("theJson", json.toString()).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the ad and dismisses a still-visible dialog, so the window is not leaked when
        // the activity ends.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
