/*
 * Shows one drama episode: it takes the episode page link, title and image from the launching
 * intent, then scrapes that page and the download page it links to with jsoup on a worker thread.
 * The worker fills the per-quality link fields and the drama metadata, then posts to the UI
 * thread, which shows chips only for links that were found. Every click handler reads those same
 * fields at click time. Two Audience Network interstitials are loaded in onCreate; when ready,
 * they are shown before opening all episodes or the external player, and their dismissal callbacks
 * then finish that navigation. When the external player opens after the second ad, saveTimeData
 * records the drama in a string set with per-title values and in a JSON list of recent dramas.
 */
package com.syvitix.dramastream;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.chip.Chip;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ManagerActivity extends AppCompatActivity {
    /**
     * site holds the scraped episode page and video the download page it links to; both are set on
     * the worker thread in fetchingData.
     */
    Document site,doc,video;
    String URL,titleS,imageLink; //From previous activity
    ImageView  imageView,reportToUs;
    /**
     * moreServers and moreServersD both open MoreServersActivity with the same extras.
     */
    TextView title, moreServers, moreServersD, warning,viewAllEpisodes, downloadEnquiryImage,espN;
    String dramaLink; // Link to the drama's details page
    /**
     * Each quality has a download chip and a stream chip; fetchingData makes a pair visible only
     * when that quality's link was found.
     */
    Chip watchNowChip,hdpChip, lowChip, medChip, highChip, hdpStreamChip, lowStreamChip, medStreamChip, highStreamChip;
    private InterstitialAd interstitialAd, interstitialAd2;
    /**
     * An empty string means no link of that quality was found; fetchingData fills these on the
     * worker thread and the UI code compares them with "" to decide what to show.
     */
    String hdpDownloadLink = "", LowDownloadLink = "", MediumDownloadLink = "", HighDownloadLink = "";
    /**
     * titleToSave is the page heading without the site suffix; videoRefLink is the download page
     * URL and stays empty until fetchingData reaches it, so More servers clicked earlier passes an
     * empty string.
     */
    String titleToSave, videoRefLink = "";
    /**
     * prefs is the "WatchedList" file and edit its one shared editor; only saveTimeData writes
     * through them.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    LinearLayout linearLayout;
    NestedScrollView managerScrollView;
    ShimmerFrameLayout mShimmerViewContainer;
    /**
     * One Dialog is reused by every ShowCustomDialogue call, and each call replaces its content
     * view.
     */
    Dialog dialog;
    Target target;

    /**
     * Both are set in fetchingData and passed to the player screens and to the recent list in
     * saveTimeData.
     */
    String dramaTitle,dramaImageLink;

    public String TAG = "Facebook Ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        watchNowChip = findViewById(R.id.watchNowButton);
        hdpChip = findViewById(R.id.download_link_hdp);
        lowChip = findViewById(R.id.download_link_360p);
        medChip = findViewById(R.id.download_link_720p);
        highChip = findViewById(R.id.download_link_1080p);
        hdpStreamChip = findViewById(R.id.streaming_link_hdp);
        lowStreamChip = findViewById(R.id.streaming_link_360p);
        medStreamChip = findViewById(R.id.streaming_link_720p);
        highStreamChip = findViewById(R.id.streaming_link_1080p);
        moreServers = findViewById(R.id.more_servers_btn);
        moreServersD= findViewById(R.id.more_servers_);
        downloadEnquiryImage = findViewById(R.id.download_enquiry_image);
        downloadEnquiryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://imgur.com/gallery/ZPTNdZ2"));
                startActivity(intent);
            }
        });

        // Opened here so saveTimeData can use prefs and edit without reopening the file.
        prefs = getSharedPreferences("WatchedList", MODE_PRIVATE);
        edit = prefs.edit();
        dialog = new Dialog(this);

        //Report Feature
        reportToUs = findViewById(R.id.report);
        reportToUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this, reportActivity.class);
                intent.putExtra("title",titleS);
                startActivity(intent);
            }
        });
        // The report button is kept as the showcase target used on the first run in fetchingData.
        target = new ViewTarget(reportToUs);

        // Facebooks Ads

        AudienceNetworkAds.initialize(this);
        // Loaded during onCreate so it may be ready by the time View all episodes is clicked; the
        // click shows it only if isAdLoaded is true.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID_1");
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
                Log.e(TAG, "Interstitial ad dismissed.");
                // Dismissing the ad completes the navigation the click asked for, opening the
                // drama details page built from Constant.DOMAIN_MAIN and the scraped relative
                // link.
                Intent intent = new Intent(ManagerActivity.this, DramaDetailsActivity.class);
                intent.putExtra("url", Constant.DOMAIN_MAIN+dramaLink);
                startActivity(intent);
                // With the field null, later clicks skip the ad and navigate directly, and
                // onDestroy skips destroying it.
                interstitialAd = null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                // A failed load also nulls the field, so the click handler falls back to direct
                // navigation.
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
        // Loading is asynchronous; the outcome reaches the listener above through onAdLoaded or
        // onError.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

        AudienceNetworkAds.initialize(this);
        // The second interstitial guards the external player button in ShowCustomDialogue.
        interstitialAd2 = new InterstitialAd(this, "YOUR_PLACEMENT_ID_2");
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener2 = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // getLaunchIntentForPackage returns null when that package is not installed, which
                // selects the store branch below.
                Intent downloadAnotherPlayer = getPackageManager().getLaunchIntentForPackage("com.playit.videoplayer");
                if (downloadAnotherPlayer != null) {
                    // The drama is recorded before the player starts; this is the one place
                    // saveTimeData is called.
                    saveTimeData();
                    downloadAnotherPlayer.setDataAndType(Uri.parse(hdpDownloadLink), "video/*");
                    startActivity(downloadAnotherPlayer);
                    // This screen closes after handing the video to the external player, so Back
                    // does not return to it.
                    finish();
                }
                else {
                    // startActivity throws when no app can handle the store link; that case ends
                    // in the toast instead of a crash.
                    try {
                        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.playit.videoplayer"));
                        Toast.makeText(ManagerActivity.this, "Install PLAYit App", Toast.LENGTH_SHORT).show();
                        startActivity(downloadIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                // Nulled so the dialog's button opens the player directly next time and onDestroy
                // skips it.
                interstitialAd2 = null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                interstitialAd2 = null;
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
        interstitialAd2.loadAd(
                interstitialAd2.buildLoadAdConfig().withAdListener(interstitialAdListener2).build());

        //Declarations
        managerScrollView = findViewById(R.id.manager_lyt);
        linearLayout = findViewById(R.id.lyt_2);
        mShimmerViewContainer = findViewById(R.id.mShimmerViewContainer);
        // The shimmer placeholder runs until the UI update in fetchingData hides it.
        mShimmerViewContainer.startShimmer();
        // The status bar is recolored on API 23 and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_background));
        }
        imageView = findViewById(R.id.Image);
        title = findViewById(R.id.title_drama);
        viewAllEpisodes = findViewById(R.id.view_all_episodes);
        warning =findViewById(R.id.alert);
        // URL is the episode page fetchingData downloads; titleS and imageLink come from the same
        // intent and are shown at once, before scraping finishes.
        URL = getIntent().getStringExtra("url");
        titleS = getIntent().getStringExtra("title");
        imageLink=getIntent().getStringExtra("imageLink");
        Glide.with(this).load(imageLink).fitCenter().into(imageView);
        title.setText(titleS);
        // The scrape starts before the listeners below are set; any click that comes before it
        // completes reads empty links.
        fetchingData();
        // Watch now and the HDP stream chip both open the player chooser with the HDP link.
        watchNowChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCustomDialogue(hdpDownloadLink);
            }
        });
        hdpStreamChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCustomDialogue(hdpDownloadLink);
            }
        });
        // The low, medium and high stream chips open WebActivity with that quality's link plus the
        // drama metadata scraped by fetchingData.
        lowStreamChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this, WebActivity.class);
                intent.putExtra("url", LowDownloadLink);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink",dramaLink);
                intent.putExtra("dramaTitle",dramaTitle);
                intent.putExtra("dramaImageLink",dramaImageLink);
                startActivity(intent);
            }
        });
        medStreamChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this, WebActivity.class);
                intent.putExtra("url", MediumDownloadLink);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink",dramaLink);
                intent.putExtra("dramaTitle",dramaTitle);
                intent.putExtra("dramaImageLink",dramaImageLink);
                startActivity(intent);
            }
        });
        highStreamChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this, WebActivity.class);
                intent.putExtra("url", HighDownloadLink);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink",dramaLink);
                intent.putExtra("dramaTitle",dramaTitle);
                intent.putExtra("dramaImageLink",dramaImageLink);
                startActivity(intent);
            }
        });
        viewAllEpisodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ad callbacks set interstitialAd to null. Without a loaded ad, this click
                // therefore navigates directly.
                if (interstitialAd!=null && interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }else {
                    Intent intent = new Intent(ManagerActivity.this, DramaDetailsActivity.class);
                    intent.putExtra("url", Constant.DOMAIN_MAIN+dramaLink);
                    startActivity(intent);
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }

            }
        });

        // The HDP download chip is the only one handed to the system DownloadManager, titled with
        // the intent's title and announced in the notification area until it completes.
        hdpChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locally download the video
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(hdpDownloadLink))
                        .setTitle(titleS)
                        .setDescription("Downloading")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true);

                // enqueue returns at once; the download itself runs in the system service, so no
                // thread is needed here.
                final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                Toast.makeText(ManagerActivity.this, "Downloading Started\nCheck Your Notification Panel or Downloads", Toast.LENGTH_LONG).show();
            }
        });
        // The other download chips pass the link to ACTION_VIEW, so whichever app handles that URL
        // does the download.
        lowChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(LowDownloadLink));
                startActivity(intent);
            }
        });
        medChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MediumDownloadLink));
                startActivity(intent);
            }
        });
        highChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(HighDownloadLink));
                startActivity(intent);
            }
        });
        // More servers receives both the episode page URL and the download page link, so it can
        // list either kind of server.
        moreServers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this,MoreServersActivity.class);
                intent.putExtra("dramaStreamingEpisodeLink",URL);
                intent.putExtra("dramaDownloadEpisodeLink",videoRefLink);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink",dramaLink);
                intent.putExtra("dramaTitle",dramaTitle);
                intent.putExtra("dramaImageLink",dramaImageLink);
                startActivity(intent);
            }
        });
        moreServersD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerActivity.this,MoreServersActivity.class);
                intent.putExtra("dramaStreamingEpisodeLink",URL);
                intent.putExtra("dramaDownloadEpisodeLink",videoRefLink);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink",dramaLink);
                intent.putExtra("dramaTitle",dramaTitle);
                    intent.putExtra("dramaImageLink",dramaImageLink);
                startActivity(intent);
            }
        });
    }
    /**
     * Runs the scrape on a new thread because network calls are not allowed on the main thread. It
     * fetches the episode page, derives the drama link and titles from it, follows the download
     * link to a second page and sorts its entries into the four quality fields. It then reads the
     * HDP file size, and posts one Runnable that sets chip labels and visibility. Any network or
     * parsing failure lands in the single catch and shows a toast.
     */
    private void fetchingData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each fetch waits up to 6000 ms; a timeout or HTTP error throws IOException
                    // and jumps to the catch.
                    site = Jsoup.connect(URL).timeout(6000).get();
                    Log.i("URL",URL);
                    Elements downloadLink = site.select("div.plugins2 >ul");
                    // jsoup's attr returns "" when nothing matches, so a missing category anchor
                    // leaves dramaLink empty instead of null.
                    dramaLink = site.select("div.category>a ").attr("href");
                    titleToSave = site.select("div.block.watch-drama > h1").text().replace(" | Dramacool","");
                    // The drama title is the page heading up to " Episode". For example, "Foo
                    // Episode 3" gives "Foo". A heading without that word is the title whole.
                    int endIndex = titleToSave.indexOf(" Episode");
                    dramaTitle = endIndex >= 0 ? titleToSave.substring(0,endIndex) : titleToSave;
                    dramaImageLink = imageLink;
                    Log.i("details 1",dramaTitle+" "+dramaImageLink);
                    Log.i("Output",titleToSave);
                    // The download page link is the href of the first anchor under the download
                    // list item.
                    String videoRefLinkD = downloadLink.select("li.download > a").attr("href");
                    Log.i("Output", videoRefLinkD.replace("https://k-vid.co/video.php","https://k-vid.net/video.php"));
                    // The host of the video page is rewritten before fetching; the logged value is
                    // the same string.
                    videoRefLink = videoRefLinkD.replace("https://k-vid.co/video.php","https://k-vid.net/video.php");
                    video = Jsoup.connect(videoRefLink).timeout(6000).get();
                    // Only the first mirror block is read; download entries in other blocks are
                    // ignored.
                    Element downloads = video.select("div.content_c_bg > div.mirror_link").get(0);
                    Elements download = downloads.select("div.dowload");
                    // No download entries shows the warning and hides Watch now; the code below
                    // still runs with every link empty, so only the loading views change.
                    if (download.size()==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               warning.setVisibility(View.VISIBLE);
                               watchNowChip.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Each entry is matched by a substring of its anchor text, tested in the
                        // order HDP, 360P, 720P, 1080P. For example, the text "Download (720P -
                        // mp4)" fills MediumDownloadLink. A later entry of the same quality
                        // overwrites an earlier one, and text with none of the four is skipped.
                        for (int i = 0; i < download.size(); i++) {
                            String quality = download.get(i).select("a").text();
                            if (quality.contains("HDP")) {
                                hdpDownloadLink = download.get(i).select("a").attr("href");
                            } else if (quality.contains("360P")) {
                                LowDownloadLink = download.get(i).select("a").attr("href");
                            } else if (quality.contains("720P")) {
                                MediumDownloadLink = download.get(i).select("a").attr("href");
                            } else if (quality.contains("1080P")) {
                                HighDownloadLink = download.get(i).select("a").attr("href");
                            }
                        }
                    }
                    // Default labels, used as they are when no HDP link was found.
                    String watchLabel = "Watch in HDP";
                    String hdpLabel = "HDP(For Wi-Fi Users)";

                    // Only the HDP link is probed for its size, by opening a connection and
                    // reading Content-Length.
                    if (!hdpDownloadLink.equals("")) {
                        try {
                            URL urll = new URL(hdpDownloadLink);
                            URLConnection urlConnection = urll.openConnection();
                            // getContentLength reports -1 when the length is unknown, which
                            // humanReadableByteCountBin formats as "-1 B".
                            int size = urlConnection.getContentLength();
                            if (urlConnection instanceof HttpURLConnection) {
                                ((HttpURLConnection) urlConnection).disconnect();
                            }
                            // For example, a length of 1536 gives "1.5 KB", so the labels become
                            // "Watch in HDP (1.5 KB)" and "HDP(For Wi-Fi Users) (1.5 KB)".
                            String sz = humanReadableByteCountBin(size);
                            watchLabel = watchLabel + " (" + sz + ")";
                            hdpLabel = hdpLabel + " (" + sz + ")";

                        } catch (IOException e) {
                            // On failure only the Watch label gets the fixed size range; the HDP
                            // label stays without a size.
                            watchLabel = watchLabel + "(1~2GB)";
                            e.printStackTrace();
                        }
                    }
                    // The anonymous Runnable can only capture effectively final locals, and
                    // watchLabel and hdpLabel were reassigned above. Final copies are taken here
                    // for that reason.
                    String finalWatchLabel = watchLabel;
                    String finalHdpLabel = hdpLabel;
                    // Views may only be touched on the main thread, so all chip updates go through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The HDP fields are read here after the worker thread wrote them
                            // before posting this Runnable.
                            if (!hdpDownloadLink.equals("")) {
                                watchNowChip.setText(finalWatchLabel);
                                hdpStreamChip.setText(finalHdpLabel);
                                hdpChip.setText(finalHdpLabel);
                                watchNowChip.setVisibility(View.VISIBLE);
                                hdpStreamChip.setVisibility(View.VISIBLE);
                                hdpChip.setVisibility(View.VISIBLE);
                            }
                            else {
                                hdpChip.setVisibility(View.GONE);
                                watchNowChip.setVisibility(View.GONE);
                            }
                            // Low, medium and high chips are only ever made visible here; a
                            // missing quality keeps whatever visibility the layout gives it.
                            if (!LowDownloadLink.equals("")) {
                                lowStreamChip.setVisibility(View.VISIBLE);
                                lowChip.setVisibility(View.VISIBLE);
                            }
                            if (!MediumDownloadLink.equals("")) {
                                medStreamChip.setVisibility(View.VISIBLE);
                                medChip.setVisibility(View.VISIBLE);
                            }
                            if (!HighDownloadLink.equals("")) {
                                highStreamChip.setVisibility(View.VISIBLE);
                                highChip.setVisibility(View.VISIBLE);
                            }
                            // The shimmer placeholder is hidden only after the scrape succeeds. On
                            // a failure it keeps running alongside the toast.
                            mShimmerViewContainer.setVisibility(View.GONE);
                            mShimmerViewContainer.stopShimmer();
                            managerScrollView.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            // A hidden, disabled button replaces the showcase's end button, so the
                            // showcase shows no button and closes on a touch outside.
                            Button nothing = new Button(ManagerActivity.this);
                            nothing.setText("");
                            nothing.setEnabled(false);
                            nothing.setVisibility(View.GONE);
                            // isFirstTime writes its flag when it returns true, so the showcase
                            // appears on the first successful load only.
                            if (isFirstTime()) {
                                new ShowcaseView.Builder(ManagerActivity.this)
                                        .setTarget(target)
                                        .replaceEndButton(nothing)
                                        .setContentTitle("Report to us")
                                        .setContentText("Report to us in case if there is an error in this episode")
                                        .setStyle(R.style.CustomShowcaseTheme)
                                        .hideOnTouchOutside()
                                        .build();
                            }
                        }
                    });

                } catch (IOException | IndexOutOfBoundsException | IllegalArgumentException e) {
                    // A failed request, or a page without the video link or its mirror block.
                    e.printStackTrace();
                    // The toast must be posted to the UI thread because this catch runs on the
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ManagerActivity.this, "Try again!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }
    /**
     * Returns true once and false afterwards. On the first call it stores "RanInManager" in this
     * activity's own preferences with commit, which writes synchronously, so a second call at once
     * already sees true.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanInManager", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanInManager", true);
            editor.commit();
        }
        return !ranBefore;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed, which starts finishing the activity, so
        // the slide-down animation applies to that exit.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    // Shows a dialog to choose the video player

    private void ShowCustomDialogue(String link){
        // The dialog can be dismissed with Back or an outside touch as well as by the two buttons.
        dialog.setCancelable(true);
        // A new layout is inflated on every call, so listeners from an earlier call are not
        // reused.
        View layoutView = getLayoutInflater().inflate(R.layout.select_player, null);
        ImageView basic = layoutView.findViewById(R.id.basic_player);
        ImageView playitPlayer = layoutView.findViewById(R.id.playit_player);
        dialog.setContentView(layoutView);
        basic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The built-in player always receives hdpDownloadLink, which is also what both
                // callers pass as link.
                Intent intent = new Intent(ManagerActivity.this, VideoPlayer.class);
                intent.putExtra("url", hdpDownloadLink);
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink",dramaLink);
                intent.putExtra("dramaTitle",dramaTitle);
                intent.putExtra("dramaImageLink",dramaImageLink);
                startActivity(intent);
            }
        });
        playitPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the second ad loaded, showing it defers the player launch to that ad's
                // dismissal callback above.
                if (interstitialAd2!=null && interstitialAd2.isAdLoaded()){
                    interstitialAd2.show();
                }else {
                    // Without an ad, the external player starts straight away with the given link
                    // typed as video, or the store page opens if the package is missing.
                    Intent downloadAnotherPlayer = getPackageManager().getLaunchIntentForPackage("com.playit.videoplayer");
                    if (downloadAnotherPlayer != null) {
                        dialog.dismiss();
                        downloadAnotherPlayer.setDataAndType(Uri.parse(link), "video/*");
                        startActivity(downloadAnotherPlayer);
                    }
                    else {
                        // The dialog is dismissed before the store opens, and a failing
                        // startActivity ends in the toast.
                        try {
                            dialog.dismiss();
                            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.playit.videoplayer"));
                            Toast.makeText(ManagerActivity.this, "Install PLAYit App", Toast.LENGTH_SHORT).show();
                            startActivity(downloadIntent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty domain falls back to DOMAIN_ONE_URL before the user can click, so the details
        // links built from DOMAIN_MAIN have a base.
        if (Constant.DOMAIN_MAIN.equals("")){
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
    }

    /**
     * Formats a byte count in base-1024 units with one decimal, such as 1536 giving "1.5 KB".
     */
    public static String humanReadableByteCountBin(long bytes) {
        // Math.abs overflows for Long.MIN_VALUE, so that one value is mapped to Long.MAX_VALUE to
        // keep absB non-negative.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        // Magnitudes under 1024 are printed as plain bytes with their sign, such as -1 giving "-1
        // B".
        if (absB < 1024) {
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        // The iterator starts on K; each pass shifts value right by 10 bits and moves one unit up,
        // at most five times, ending at E. For 5,000,000 the first test passes and the second
        // fails, so value becomes 4882 and the unit M.
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        // The sign is restored after the shifts, which worked on the magnitude.
        value *= Long.signum(bytes);
        // The last division by 1024.0 supplies the decimal; 4882 / 1024.0 prints as "4.8 MB".
        return String.format("%.1f %cB", value / 1024.0, ci.current());
    }


    @Override
    protected void onDestroy() {
        // Only ads that are still held are destroyed; callbacks that already nulled a field skip
        // it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.destroy();
        }
        super.onDestroy();
    }

    /**
     * Records the current episode in two stores. The "WatchedList" file keeps a string set
     * "dramas" of titles plus, for each title, a long of 0 and an int of 99 under the title with "
     * per" appended. The default preferences hold "theJson", a JSON object whose
     * "recentWatchedArray" lists the dramas newest last, each with title, image, link and time.
     */
    private void saveTimeData() {
        // Save the watched drama in the map ---------------------------------------------------------------------
        if (prefs.getAll().size() == 0 || !prefs.contains("dramas")) {
            // First save: the set starts with this title alone, and the title's values are written
            // in a second commit.
            List<String> dramaList = new ArrayList<>();
            dramaList.add(titleToSave);
            Set<String> set = new HashSet<String>(dramaList);
            edit.putStringSet("dramas", set);
            edit.commit();
            edit.putLong(titleToSave, 0);
            edit.putInt(titleToSave + " per", 99);
            edit.commit();
        } else {
            // This branch runs only when "dramas" exists, so the saved set is present.
            Set<String> savedDramas = prefs.getStringSet("dramas", null);

            // The set is copied into a list and then a new HashSet, because the set getStringSet
            // returns must not be modified.
            List<String> dramaListA = new ArrayList<>(savedDramas);
            Log.i("Remi",savedDramas.toString());
            // A title already in the set is left as it is, so its stored values are not reset.
            if (!dramaListA.contains(titleToSave.replace(" | Dramacool",""))) {

                Log.d("Remi", titleToSave.replace(" | Dramacool",""));
                dramaListA.add(titleToSave.replace(" | Dramacool",""));
                Set<String> set = new HashSet<String>();
                set.addAll(dramaListA);
                edit.putStringSet("dramas", set);
                edit.commit();
                edit.putLong(titleToSave.replace(" | Dramacool",""), 0);
                edit.putInt(titleToSave.replace(" | Dramacool","") + " per", 99);
                edit.commit();
            }
        }
        // ---------------------------------------------------(Recently watched list as JSON in local storage) ----------
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string selects the branch that starts a new list.
        String jsonData = sharedPreferences.getString("theJson", "");
        try {
            // A substring test on the raw JSON decides the branch; text that contains the key but
            // does not parse throws JSONException and nothing is saved.
            if(jsonData.contains("recentWatchedArray")) {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONArray mainArray = jsonObject.getJSONArray("recentWatchedArray");
                boolean alreadyExists = false;
                // Only the first ten entries are searched for the title.
                for (int i=0;i<Math.min(mainArray.length(), 10);i++){
                    // An entry matches when its title is dramaTitle. Removing that entry and
                    // appending it again moves the drama to the end.
                    if (mainArray.getJSONObject(i).optString("title").equals(dramaTitle)){
                        mainArray.remove(i);
                        alreadyExists=true;
                        break;
                    }
                }
                // A new drama in a list of 10 drops the oldest one, at index 0, before it is
                // appended.
                if (alreadyExists!=true && mainArray.length()>=10){
                    mainArray.remove(0);
                }
                JSONObject obj = new JSONObject();
                obj.put("title", dramaTitle);
                obj.put("img_link", dramaImageLink);
                obj.put("link", dramaLink);
                // The time is saved as the string "99", not a number.
                obj.put("time", String.valueOf(99));
                mainArray.put(obj);
                JSONObject newJson = new JSONObject();
                newJson.put("recentWatchedArray", mainArray);
                Log.i("json", newJson.toString());
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // apply writes in the background, unlike the commit calls on the watched list
                // above.
                editor.putString("theJson", newJson.toString()).apply();
            }else {
                // A new list holds just this drama.
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("title", dramaTitle);
                obj.put("img_link", dramaImageLink);
                obj.put("link", dramaLink);
                obj.put("time", String.valueOf(99));
                array.put(obj);
                JSONObject newJson = new JSONObject();
                newJson.put("recentWatchedArray", array);
                Log.i("json", newJson.toString());
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("theJson", newJson.toString()).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
