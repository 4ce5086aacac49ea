/*
 * Robolectric tests that drive the episode screen, the in-app stream page and the built-in video
 * player against the local site server, which is started before each test along with the
 * providers. Small helpers build a player intent from a title, drama and URL, click a choice in
 * the latest dialog, reach the VideoView's shadow and read the "WatchedList" preferences. The
 * dialog tests check which intent each player choice starts, with the external app installed or
 * not. The player tests set a duration, seek, and pause the activity so that it writes its watch
 * record, then read that record back through the preferences, the recent list and the home and
 * details screens. The recent-list counts assume each test starts with no stored records, since
 * Robolectric gives every test a fresh application.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.SiteStandIn;

/** The player dialog, streaming pages, the basic player and its watch records; no ad fills here. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WatchTest {
    /**
     * Expected as the url extra, and as the external intent's data, for episode 1 of
     * spring-letters, whether it is reached through Watch Now or through the hdp link.
     */
    static final String HDP = "https://k-vid.net/files/spring-letters-1-hdp.mp4";

    /** Installs the external player app, as a device that has it would. */
    static void installExternalPlayer() {
        // Registers an activity under the external app's package in Robolectric's package manager,
        // so lookups of that package find it; without this call, choosing the external player
        // takes the store-page path instead.
        ComponentName player = new ComponentName("com.playit.videoplayer", "com.playit.videoplayer.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        // The activity also gets a MAIN/LAUNCHER filter, so a query for launcher activities can
        // match it as well as a direct lookup of the component.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, launcher);
        } catch (Exception e) {
            // Adding the filter declares a checked exception for an unknown component; it is
            // rethrown unchecked so that tests can call this helper without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The player picker must be the latest dialog and still showing; clicking the view with the
     * given id makes the choice, and the test then reads the started intent from the activity that
     * opened the dialog.
     */
    static void choose(int player) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(player).performClick();
    }

    /**
     * Builds the extras that the player and web activities read. dramaLink comes from the drama
     * title, for example "Night Ward" becomes "/drama-detail/night-ward"; only spaces are
     * replaced, and lowercasing uses the default locale. The image link is left empty.
     */
    static Intent player(String title, String drama, String url) {
        return new Intent().putExtra("url", url).putExtra("title", title).putExtra("dramaTitle", drama)
                .putExtra("dramaLink", "/drama-detail/" + drama.toLowerCase().replace(' ', '-')).putExtra("dramaImageLink", "");
    }

    /**
     * The shadow exposes the URI the player set, its state and a duration that can be set, because
     * no media is decoded under Robolectric.
     */
    static ShadowVideoView video(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView));
    }

    /**
     * Watch records are keyed by episode title: a long position, an int percent under the title
     * plus " per", and a string set "dramas" holding the watched titles.
     */
    static SharedPreferences watched() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WatchedList", Context.MODE_PRIVATE);
    }

    @Before
    public void setUp() {
        // start() runs the server only once per JVM, but every call also clears the failing hosts,
        // so each test begins with all pages answering.
        SiteStandIn.start();
        Host.createProviders();
    }

    @Test
    public void playerDialogOpensTheBasicPlayerOrTheExternalApp() {
        // Without this call the external choice would lead to the store page, which is what the
        // next test checks.
        installExternalPlayer();
        ManagerActivity manager = EpisodeTest.episode("spring-letters", "Spring Letters", 1);
        manager.findViewById(R.id.watchNowButton).performClick();
        choose(R.id.basic_player);
        // getNextStartedActivity removes the intent from the queue, so the read after the second
        // click sees only the external intent.
        Intent basic = shadowOf(manager).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), basic.getComponent().getClassName());
        assertEquals(HDP, basic.getStringExtra("url"));
        assertEquals("Spring Letters Episode 1", basic.getStringExtra("title"));
        assertEquals("/drama-detail/spring-letters", basic.getStringExtra("dramaLink"));
        assertEquals("Spring Letters", basic.getStringExtra("dramaTitle"));
        assertEquals("https://www1.dramacool.ch/img/spring-letters.png", basic.getStringExtra("dramaImageLink"));

        // The hdp streaming link opens the same picker again with the same URL that Watch Now
        // used.
        manager.findViewById(R.id.streaming_link_hdp).performClick();
        choose(R.id.playit_player);
        Intent external = shadowOf(manager).getNextStartedActivity();
        assertEquals("com.playit.videoplayer", external.getComponent().getPackageName());
        // The external intent carries the stream as its data with a video MIME type, rather than
        // as an extra.
        assertEquals(HDP, external.getDataString());
        assertEquals("video/*", external.getType());
    }

    @Test
    public void withoutTheExternalAppItsStorePageOpens() {
        ManagerActivity manager = EpisodeTest.episode("spring-letters", "Spring Letters", 1);
        manager.findViewById(R.id.watchNowButton).performClick();
        choose(R.id.playit_player);
        // With no external app installed, choosing it shows a toast and opens the app's store
        // details page with ACTION_VIEW.
        assertEquals("Install PLAYit App", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.playit.videoplayer", store.getDataString());
    }

    @Test
    public void aNavigationInTheStreamPageOpensThePlayerDialog() {
        ManagerActivity manager = EpisodeTest.episode("spring-letters", "Spring Letters", 1);
        manager.findViewById(R.id.streaming_link_720p).performClick();
        Activity web = Host.follow(manager);
        WebView page = web.findViewById(R.id.web_view);
        // The 720p link opens the web activity, which loads the file URL directly in its WebView.
        assertEquals("https://k-vid.net/files/spring-letters-1-720p.mp4", shadowOf(page).getLastLoadedUrl());

        String next = "https://k-vid.net/files/spring-letters-1-mirror1.mp4";
        // Calling the client's shouldOverrideUrlLoading directly makes the page navigate; the app
        // must intercept this navigation and show the picker instead of loading it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        choose(R.id.basic_player);
        Intent basic = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), basic.getComponent().getClassName());
        // The player gets the URL the page navigated to, not the 720p one it first loaded, but
        // keeps the episode title from the web activity's extras.
        assertEquals(next, basic.getStringExtra("url"));
        assertEquals("Spring Letters Episode 1", basic.getStringExtra("title"));
        // The web activity finishes once it has handed the stream to a player.
        assertTrue(web.isFinishing());
    }

    @Test
    public void externalAppFromTheStreamPageRecordsTheWatch() throws Exception {
        installExternalPlayer();
        Activity web = Host.start(WebActivity.class, player("Jade River Episode 2", "Jade River",
                "https://k-vid.net/embed.php?id=jade-river-2"));
        WebView page = web.findViewById(R.id.web_view);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://k-vid.net/files/jade-river-2-hdp.mp4");
        choose(R.id.playit_player);
        assertEquals("com.playit.videoplayer", shadowOf(web).getNextStartedActivity().getComponent().getPackageName());
        // Choosing the external app records the watch as well: the episode title joins the
        // "dramas" set, and the drama becomes entry 0 of the recent list.
        assertTrue(watched().getStringSet("dramas", null).contains("Jade River Episode 2"));
        assertEquals("Jade River", EpisodeTest.recent().getJSONObject(0).getString("title"));
        assertTrue(web.isFinishing());

        // A drama whose title is part of another's is a watch of its own.
        Activity jade = Host.start(WebActivity.class, player("Jade Episode 1", "Jade", "https://k-vid.net/embed.php?id=jade-1"));
        WebView jadePage = jade.findViewById(R.id.web_view);
        shadowOf(jadePage).getWebViewClient().shouldOverrideUrlLoading(jadePage, "https://k-vid.net/files/jade-1-hdp.mp4");
        choose(R.id.playit_player);
        JSONArray recent = EpisodeTest.recent();
        // The earlier watch stays first and the new one is appended after it.
        assertEquals(Arrays.asList("Jade River", "Jade"),
                Arrays.asList(recent.getJSONObject(0).getString("title"), recent.getJSONObject(1).getString("title")));
    }

    @Test
    public void playerResumesFromTheSavedPositionAndItsRecordShows() throws Exception {
        Intent intent = player("Night Ward Episode 1", "Night Ward", "https://k-vid.net/files/night-ward-1-hdp.mp4");
        // setup() runs create, start and resume, so the player has already set its URI and started
        // by the time of the asserts.
        ActivityController<VideoPlayer> first = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        assertEquals("https://k-vid.net/files/night-ward-1-hdp.mp4", video(first.get()).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(first.get()).getCurrentVideoState());
        // A duration of 600000 ms and a position of 150000 give 150000 * 100 / 600000 = 25
        // percent, which pause stores next to the position.
        video(first.get()).setDuration(600000);
        ((VideoView) first.get().findViewById(R.id.videoView)).seekTo(150000);
        first.pause();
        assertEquals(150000L, watched().getLong("Night Ward Episode 1", 0));
        assertEquals(25, watched().getInt("Night Ward Episode 1 per", 0));

        ActivityController<VideoPlayer> again = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        // A new player given the same title seeks to the saved 150000 ms before playing.
        assertEquals(150000, ((VideoView) again.get().findViewById(R.id.videoView)).getCurrentPosition());
        // Left before the video is prepared: the saved position and percent stay.
        again.pause();
        assertEquals(150000L, watched().getLong("Night Ward Episode 1", 0));
        assertEquals(25, watched().getInt("Night Ward Episode 1 per", 0));

        Activity main = HomeTest.main();
        RecyclerView recent = main.findViewById(R.id.recently_watched_recyclerview);
        // The home screen's recent row shows the drama title, and its progress bar shows the
        // stored 25.
        assertEquals(Arrays.asList("Night Ward"), Host.texts(recent, R.id.title_drama));
        assertEquals(25, ((ProgressBar) Host.cell(recent, 0).findViewById(R.id.simpleProgressBar)).getProgress());
        View episode = Host.cell(DetailsTest.details("night-ward").findViewById(R.id.episode_recyclerview), 1);
        // On the details screen the episode cell at index 1 shows the watched marker and the same
        // 25 percent.
        assertEquals(View.VISIBLE, episode.findViewById(R.id.view_watched).getVisibility());
        assertEquals(25, ((ProgressBar) episode.findViewById(R.id.simpleProgressBar)).getProgress());
    }

    @Test
    public void firstRecordStartsTheListAndLaterOnesAppendWithTheirOwnPositions() throws Exception {
        ActivityController<VideoPlayer> first = Robolectric.buildActivity(VideoPlayer.class,
                player("Tokyo Rain Episode 1", "Tokyo Rain", "https://k-vid.net/files/tokyo-rain-1-hdp.mp4")).setup();
        // 500 of 1000 ms is 50 percent; the recent entry stores it as the string "50" under
        // "time".
        video(first.get()).setDuration(1000);
        ((VideoView) first.get().findViewById(R.id.videoView)).seekTo(500);
        first.pause();
        assertEquals(1, EpisodeTest.recent().length());

        ActivityController<VideoPlayer> later = Robolectric.buildActivity(VideoPlayer.class,
                player("Temple Heart Episode 1", "Temple Heart", "https://k-vid.net/files/temple-heart-1-hdp.mp4")).setup();
        // Temple Heart has no saved position, so playback starts at 0; even though it is paused at
        // 0, it is still appended to the recent list.
        assertEquals(0, ((VideoView) later.get().findViewById(R.id.videoView)).getCurrentPosition());
        video(later.get()).setDuration(1000);
        later.pause();
        JSONArray recent = EpisodeTest.recent();
        assertEquals(Arrays.asList("Tokyo Rain", "Temple Heart"),
                Arrays.asList(recent.getJSONObject(0).getString("title"), recent.getJSONObject(1).getString("title")));
        assertEquals("50", recent.getJSONObject(0).getString("time"));
        // Adding the second record leaves the first episode's saved position unchanged.
        assertEquals(500L, watched().getLong("Tokyo Rain Episode 1", 0));
    }

    @Test
    public void backLeavesThePlayerWithoutAnAd() throws Exception {
        ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class,
                player("Night Market Episode 1", "Night Market", "https://k-vid.net/files/night-market-1-hdp.mp4")).setup();
        video(player.get()).setDuration(1000);
        // Back finishes the player at once, and the watch record is still written on the way out.
        player.get().onBackPressed();
        assertTrue(player.get().isFinishing());
        assertEquals("Night Market", EpisodeTest.recent().getJSONObject(0).getString("title"));
    }
}
