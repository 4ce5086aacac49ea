/*
 * Plays the episode stream given in the "url" extra full-screen and remembers where each episode
 * was left. onResume reads the extras and records the drama link and episode in the "WatchedList"
 * preferences. It seeds position 0 for a new episode or loads the saved one, then Load starts
 * playback and seeks. saveTimeData, called from onPause and onBackPressed, stores position and
 * percent and updates a recent-watched JSON list in the default preferences. An interstitial ad
 * loads in onCreate; Back shows it when ready, and dismissing it ends the activity.
 */
package com.syvitix.dramastream;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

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
import org.jsoup.nodes.Document;

public class VideoPlayer extends AppCompatActivity {

    VideoView videoView;
    String videoLink;
    ProgressBar progressBar;
    String URL,titleToSave,dramalink,dramaTitle,dramaImageLink;
    Document video,site;
    /**
     * Resume position in milliseconds, set in onResume before Load seeks to it.
     */
    long seektoMilliSec;


    /**
     * "WatchedList" file: a "dramaLink" set, a "dramas" set of episode keys, and for each key a
     * long position plus an int under key + " per".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    /**
     * Number of entries in the file when onResume ran, counting position and percent keys.
     */
    int prefsCount;

    ArrayList<String> watchedEpisodes =new ArrayList<>();
    /**
     * Set to null after the ad is dismissed or fails to load, so a later Back takes the plain
     * path.
     */
    private InterstitialAd interstitialAd;
    public String TAG = "Facebook Ads";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        prefs = getSharedPreferences("WatchedList", MODE_PRIVATE);
        edit = prefs.edit();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The ad SDK is initialized before the ad object is created and loaded.
        AudienceNetworkAds.initialize(this);
        // Instantiate an InterstitialAd object.
        this.interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            // onBackPressed showed the ad instead of leaving, so dismissing it finishes the
            // activity.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                finish();
                interstitialAd = null;
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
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

        // Loading is asynchronous; onBackPressed checks isAdLoaded before showing.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Seeks right after start; VideoView keeps a seek requested before the stream is prepared and
     * applies it once prepared.
     */
    private void Load(){
        Uri uri = Uri.parse(URL);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.seekTo((int) seektoMilliSec);
        Log.i("seekto",String.valueOf(seektoMilliSec));
        // Shows the spinner while buffering and hides it when buffering ends or the first frame
        // renders. true marks these events as handled; others return false.
        MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                        progressBar.setVisibility(View.VISIBLE);
                        return true;
                    }
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                        progressBar.setVisibility(View.GONE);
                        return true;
                    }
                }
                return false;
            }
        };
        videoView.setOnInfoListener(onInfoListener);
    }

    @Override
    public void onBackPressed() {
        // The position is saved before the ad shows or the activity ends. onPause saves it again.
        // With a loaded ad, the activity ends when the ad is dismissed.
        saveTimeData();
        // Shows the ad only when it exists and has finished loading; otherwise the activity closes
        // at once.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
            finish();
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("seektime on stop",String.valueOf(videoView.getCurrentPosition()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveTimeData();
        Log.i("seektime on pause",String.valueOf(videoView.getCurrentPosition()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views, the media controller and the intent extras are reread on every resume, not only
        // the first.
        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        URL = getIntent().getStringExtra("url");
        titleToSave = getIntent().getStringExtra("title");
        dramalink = getIntent().getStringExtra("dramaLink");
        dramaTitle = getIntent().getStringExtra("dramaTitle");
        dramaImageLink = getIntent().getStringExtra("dramaImageLink");

        prefsCount = prefs.getAll().size();
        // Adds the drama link to the "dramaLink" set, creating the set on first use.
        if (prefsCount == 0 || !prefs.contains("dramaLink")) {
            List<String> array = new ArrayList<>();
            array.add(dramalink);
            Set<String> dramas = new HashSet<>(array);
            edit.putStringSet("dramaLink", dramas);
            edit.commit();
        }else {
            Set<String> dramas = prefs.getStringSet("dramaLink", null);
            // The set from getStringSet is copied into new collections before saving, since
            // SharedPreferences does not allow changing the returned set.
            List<String> array = new ArrayList<>(dramas);
            if (!array.contains(dramalink))
            {
                Log.d("Sai",dramalink);
                array.add(dramalink);
                Set<String> listWithoutDuplicates = new HashSet<>();
                listWithoutDuplicates.addAll(array);
                edit.putStringSet("dramaLink", listWithoutDuplicates);
                edit.commit();
            }
        }
        Log.d("Sai dramalinks", prefs.getStringSet("dramaLink", null).toString());

        // Episodes are keyed by their title with " | Dramacool" removed; "Ep 3 | Dramacool" gives
        // key "Ep 3" and percent key "Ep 3 per".
        if (prefsCount == 0 || !prefs.contains("dramas")) {
            List<String> array = new ArrayList<>();
            array.add(titleToSave.replace(" | Dramacool",""));
            Set<String> dramas = new HashSet<>(array);
            edit.putStringSet("dramas", dramas);
            edit.commit();
            // A new episode starts at 0 ms and 0 percent.
            seektoMilliSec=0L;
            edit.putLong(titleToSave.replace(" | Dramacool",""), seektoMilliSec);
            edit.putInt(titleToSave.replace(" | Dramacool","")+" per",0);
            edit.commit();
        } else {
            Set<String> dramas = prefs.getStringSet("dramas", null);
            List<String> array = new ArrayList<>(dramas);
            Log.i("Sai",dramas.toString());
            if (!array.contains(titleToSave.replace(" | Dramacool","")))
            {
                Log.d("Sai",titleToSave.replace(" | Dramacool",""));
                array.add(titleToSave.replace(" | Dramacool",""));
                Set<String> listWithoutDuplicates = new HashSet<>();
                listWithoutDuplicates.addAll(array);
                edit.putStringSet("dramas", listWithoutDuplicates);
                edit.commit();
                seektoMilliSec=0L;
                edit.putLong(titleToSave.replace(" | Dramacool",""), seektoMilliSec);
                edit.putInt(titleToSave.replace(" | Dramacool","")+" per",0);
                edit.commit();
            }
            else {
                if (prefsCount != 0) {
                    // A known episode resumes from its stored position, 0 if none was stored.
                    seektoMilliSec = prefs.getLong(titleToSave.replace(" | Dramacool",""), 0L);
                }
            }
        }
        Log.d("Sai esps", prefs.getStringSet("dramas", null).toString());
        progressBar = findViewById(R.id.progress_circular);
        // Stays visible until the info listener sees rendering start or buffering end.
        progressBar.setVisibility(View.VISIBLE);
        Log.i("seektime on resume",String.valueOf(videoView.getCurrentPosition()));
        if (Constant.DOMAIN_MAIN.equals(""))
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        // Runs after seektoMilliSec is set so playback starts at the resume point.
        Load();
    }

    private void saveTimeData(){
        long currentTime = videoView.getCurrentPosition();
        videoView.pause();
        // Percent of the episode watched, truncated; 30000 ms of 120000 ms gives 25.
        int per = (int) (currentTime/ (double) videoView.getDuration() * 100);
        Log.i("Time", String.valueOf(currentTime));
        Log.i("Time percentage", String.valueOf((per)));
        Log.i("save",titleToSave.replace(" | Dramacool","")+" per "+String.valueOf(per));
        // Before the video is prepared its duration is unknown and its position means nothing,
        // so the saved position and percent stay.
        if (videoView.getDuration() > 0) {
            edit.putLong((titleToSave.replace(" | Dramacool","")),currentTime);
            edit.putInt(titleToSave.replace(" | Dramacool","")+" per",per);
            edit.commit();
        } else {
            // The recent list below then gets the previously stored percent.
            per = prefs.getInt(titleToSave.replace(" | Dramacool","")+" per",0);
        }

        // The recent list is kept in the default preferences under "theJson", apart from
        // "WatchedList".
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VideoPlayer.this);
        String previousJson = preferences.getString("theJson", "");
        try {
            // A plain substring test on the stored text chooses between parsing it and starting a
            // new list; the empty default starts a new one.
            if (previousJson.contains("recentWatchedArray")) {
                JSONObject jobj = new JSONObject(previousJson);
                JSONArray jarr = jobj.getJSONArray("recentWatchedArray");
                int t =0;
                // Looks only at the first 10 entries.
                for (int i=0;i<Math.min(jarr.length(), 10);i++){
                    // Matches on the entry's title. Removing the match lets the re-added entry
                    // move to the end.
                    if (jarr.getJSONObject(i).optString("title").equals(dramaTitle)){
                        // Matches on the drama title, so an entry moves to the end each time any
                        // episode of that drama is saved.
                        jarr.remove(i);
                        t = 1;
                        break;
                    }
                }
                // A new drama drops the oldest entry once the list holds 10.
                if (t!=1 && jarr.length()>=10){
                    jarr.remove(0);
                }
                //making new json object

                JSONObject jsonObject2 = new JSONObject();
                // Each entry stores the drama's title, image and link, and the watched percent as
                // a string.
                jsonObject2.put("title",dramaTitle );
                jsonObject2.put("img_link",dramaImageLink );
                jsonObject2.put("link", dramalink);
                jsonObject2.put("time", String.valueOf(per));
                // put appends, so the newest entry is always last.
                jarr.put(jsonObject2);

                JSONObject jobj2 = new JSONObject();
                jobj2.put("recentWatchedArray",jarr);

                //Storing data in JSON format
                Log.i("json",jobj2.toString());
                // apply writes in the background, unlike the commit calls used for "WatchedList".
                PreferenceManager.getDefaultSharedPreferences(VideoPlayer.this)
                        .edit()
                        .putString("theJson", jobj2.toString())
                        .apply();
            }else {
                JSONArray jarr = new JSONArray();
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("title", dramaTitle);
                jsonObject2.put("img_link", dramaImageLink);
                jsonObject2.put("link", dramalink);
                jsonObject2.put("time", String.valueOf(per));
                jarr.put(jsonObject2);

                JSONObject jobj2 = new JSONObject();
                jobj2.put("recentWatchedArray", jarr);

                //Storing data in JSON format
                Log.i("json", jobj2.toString());
                PreferenceManager.getDefaultSharedPreferences(VideoPlayer.this)
                        .edit()
                        .putString("theJson", jobj2.toString())
                        .apply();
            }
        }catch (JSONException e) {
            // A stored value that fails to parse is logged and left as it was, since the write
            // happens only after parsing succeeds.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            // Releases the ad unless it was already cleared by dismissal or a load error.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
