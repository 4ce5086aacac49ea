/*
 * Robolectric tests for the Releases tab, ManagerActivity, MoreServersActivity and
 * MirrorLinksActivity. episode() starts a ManagerActivity with the url, title and imageLink extras
 * an episode row passes. It then waits until either the content or the no-quality alert shows.
 * open() starts the same screen without waiting, for the failure cases. After a
 * MirrorLinksActivity pauses, the tests find the watch stored in the WatchedList prefs and in the
 * "theJson" default preference that recent() parses. SiteStandIn.fail picks which host or page
 * fails before a screen loads.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

/** The Releases tab, the episode screen with its downloads, and the more-servers screens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EpisodeTest {

    /** An episode screen as an episode row opens it, once the episode and video pages have loaded. */
    static ManagerActivity episode(String dramaId, String title, int number) {
        ManagerActivity manager = open(dramaId, title, number);
        // Either view counts as loaded: manager_lyt for an episode with qualities, alert for one
        // without.
        Host.runUntil(() -> manager.findViewById(R.id.manager_lyt).getVisibility() == View.VISIBLE
                || manager.findViewById(R.id.alert).getVisibility() == View.VISIBLE, 20000);
        return manager;
    }

    static ManagerActivity open(String dramaId, String title, int number) {
        Constant.DOMAIN_MAIN = "https://www1.dramacool.ch/";
        // Example: ("spring-letters", "Spring Letters", 1) gives the url DOMAIN_MAIN +
        // "/spring-letters-episode-1.html", with its double slash, and the title "Spring Letters
        // Episode 1".
        return Host.start(ManagerActivity.class, new Intent()
                .putExtra("url", Constant.DOMAIN_MAIN + "/" + dramaId + "-episode-" + number + ".html")
                .putExtra("title", title + " Episode " + number)
                .putExtra("imageLink", "https://www1.dramacool.ch/img/" + dramaId + ".png"));
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static JSONArray recent() throws Exception {
        // With nothing stored, the "" default makes new JSONObject throw JSONException. Call this
        // only after a watch was recorded or the key was seeded.
        String json = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("theJson", "");
        return new JSONObject(json).getJSONArray("recentWatchedArray");
    }

    /** A mirror page as a streaming-server row opens it. */
    static ActivityController<MirrorLinksActivity> mirror(Intent intent) {
        // setup() takes the activity through create, start and resume, so its WebView has been
        // given the URL before the test reads it.
        return Robolectric.buildActivity(MirrorLinksActivity.class, intent).setup();
    }

    @Before
    public void setUp() {
        SiteStandIn.start();
        Host.createProviders();
    }

    @Test
    public void releasesGridListsRecentEpisodesRefreshesAndOpensOne() throws Exception {
        Activity main = HomeTest.main();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_releases);
        Host.runUntil(() -> MainActivity.releasesFragment.isVisible(), 5000);
        View tab = MainActivity.releasesFragment.getView();
        RecyclerView grid = tab.findViewById(R.id.recent_releases_recyclerView);
        // Waits until all twelve cells are bound, not just until the adapter reports twelve items.
        Host.runUntil(() -> Host.filled(grid) == 12, 20000);
        View first = Host.cell(grid, 0);
        assertEquals("Spring Letters", HomeTest.textOf(first, R.id.title_drama));
        assertEquals("EP 3", HomeTest.textOf(first, R.id.episode_num_text));
        assertEquals("2 hours ago", HomeTest.textOf(first, R.id.time_released));
        assertEquals(View.VISIBLE, first.findViewById(R.id.no_sub_lyt).getVisibility());
        assertEquals(View.VISIBLE, Host.cell(grid, 1).findViewById(R.id.sub_lyt).getVisibility());

        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_refresh_lyt);
        // The refresh listener sits in the private mListener field. Reading it by reflection lets
        // the test fire onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so that it later turning false shows the refresh has ended.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(Host.runUntil(() -> !swipe.isRefreshing(), 20000));
        // Still twelve after the refresh, so reloading replaces the rows rather than adding to
        // them.
        assertEquals(12, grid.getAdapter().getItemCount());

        Host.cell(grid, 1).findViewById(R.id.Item).performClick();
        Intent open = Host.next(main);
        assertEquals(ManagerActivity.class.getName(), open.getComponent().getClassName());
        // Release rows link without the extra slash. Their title joins the drama title with the
        // "EP 2" label.
        assertEquals("https://www1.dramacool.ch/night-ward-episode-2.html", open.getStringExtra("url"));
        assertEquals("Night Ward EP 2", open.getStringExtra("title"));

        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(Host.runUntil(() -> !swipe.isRefreshing(), 20000));
        // A failed refresh still ends the refreshing state and shows this toast.
        assertEquals("Something went wrong\nTry again later...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodeScreenShowsTheQualitiesFoundWithTheHdpSize() {
        ManagerActivity manager = episode("spring-letters", "Spring Letters", 1);
        // HDP is the quality named on the watch button. Both HDP chips also show the file size,
        // 3.5 MB, in humanReadableByteCountBin form.
        assertEquals("Watch in HDP (3.5 MB)", DetailsTest.text(manager, R.id.watchNowButton));
        assertEquals("HDP(For Wi-Fi Users) (3.5 MB)", DetailsTest.text(manager, R.id.streaming_link_hdp));
        assertEquals("HDP(For Wi-Fi Users) (3.5 MB)", DetailsTest.text(manager, R.id.download_link_hdp));
        for (int id : new int[] {R.id.streaming_link_360p, R.id.streaming_link_720p, R.id.streaming_link_1080p,
                R.id.download_link_360p, R.id.download_link_720p, R.id.download_link_1080p}) {
            assertEquals(View.VISIBLE, visibility(manager, id));
        }
        assertEquals(View.GONE, visibility(manager, R.id.alert));

        // view_all_episodes opens the details page of the same drama,
        // "/drama-detail/spring-letters".
        manager.findViewById(R.id.view_all_episodes).performClick();
        Intent drama = shadowOf(manager).getNextStartedActivity();
        assertEquals(DramaDetailsActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals("https://www1.dramacool.ch//drama-detail/spring-letters", drama.getStringExtra("url"));
        manager.findViewById(R.id.report).performClick();
        Intent report = shadowOf(manager).getNextStartedActivity();
        assertEquals(reportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Spring Letters Episode 1", report.getStringExtra("title"));
        manager.findViewById(R.id.download_enquiry_image).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(manager).getNextStartedActivity().getAction());

        // Night Ward episode 1 offers only 360p, so the other quality chips are GONE.
        ManagerActivity fewer = episode("night-ward", "Night Ward", 1);
        assertEquals(View.VISIBLE, visibility(fewer, R.id.streaming_link_360p));
        assertEquals(View.GONE, visibility(fewer, R.id.streaming_link_720p));
        assertEquals(View.GONE, visibility(fewer, R.id.download_link_1080p));
    }

    @Test
    public void episodeWithoutQualitiesShowsTheWarningAndAFailedLoadSaysTryAgain() {
        ManagerActivity none = episode("spring-letters", "Spring Letters", 3);
        // Episode 3 has no qualities: the content is still shown, with the alert visible and the
        // watch button gone.
        assertTrue(Host.runUntil(() -> none.findViewById(R.id.manager_lyt).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.VISIBLE, visibility(none, R.id.alert));
        assertEquals(View.GONE, visibility(none, R.id.watchNowButton));

        // Each failed load shows exactly one toast. The count therefore climbs 1, 2, 3 across the
        // three cases: server one failing, a blank episode page, then a blank video page.
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        open("night-ward", "Night Ward", 2);
        assertTrue(Host.runUntil(() -> "Try again!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // An episode page, then a video page, that lacks the blocks read from it.
        SiteStandIn.fail("blank " + SiteStandIn.SERVER_ONE);
        open("night-ward", "Night Ward", 2);
        assertTrue(Host.runUntil(() -> ShadowToast.shownToastCount() == 2, 20000));
        SiteStandIn.fail("blank k-vid.net");
        open("night-ward", "Night Ward", 2);
        assertTrue(Host.runUntil(() -> ShadowToast.shownToastCount() == 3, 20000));
        assertEquals("Try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizeLabelMovesToTheNextUnitAtItsBoundary() {
        // Binary units: 1024 is the first value shown as KB. 1048575 B is 1023.999 KB, which would
        // print as 1024.0 at one decimal. The expected "1.0 MB" shows the label moves up a unit at
        // that boundary instead.
        assertEquals("1023 B", ManagerActivity.humanReadableByteCountBin(1023));
        assertEquals("1.0 KB", ManagerActivity.humanReadableByteCountBin(1024));
        assertEquals("1.0 MB", ManagerActivity.humanReadableByteCountBin(1048575));
    }

    @Test
    public void downloadChipsEnqueueHdpAndOpenTheOtherQualities() {
        ManagerActivity manager = episode("spring-letters", "Spring Letters", 1);
        // The HDP chip enqueues a DownloadManager request titled with the episode and shows a
        // toast. The other quality chips only start a VIEW intent.
        manager.findViewById(R.id.download_link_hdp).performClick();
        DownloadManager downloads = (DownloadManager) manager.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://k-vid.net/files/spring-letters-1-hdp.mp4", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Spring Letters Episode 1", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
        assertEquals("Downloading Started\nCheck Your Notification Panel or Downloads", ShadowToast.getTextOfLatestToast());

        String[] qualities = {"360p", "720p", "1080p"};
        int[] chips = {R.id.download_link_360p, R.id.download_link_720p, R.id.download_link_1080p};
        for (int i = 0; i < chips.length; i++) {
            manager.findViewById(chips[i]).performClick();
            Intent view = shadowOf(manager).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Each chip opens the file for its own quality, for example "-1-360p.mp4" for the 360p
            // chip.
            assertEquals("https://k-vid.net/files/spring-letters-1-" + qualities[i] + ".mp4", view.getDataString());
        }
    }

    @Test
    public void moreServersListBothKindsAndAMirrorRecordsTheWatch() throws Exception {
        ManagerActivity manager = episode("jade-river", "Jade River", 1);
        manager.findViewById(R.id.more_servers_).performClick();
        MoreServersActivity servers = (MoreServersActivity) Host.follow(manager);
        RecyclerView streaming = servers.findViewById(R.id.streaming_servers_recyclerview);
        RecyclerView download = servers.findViewById(R.id.downloading_servers_recyclerview);
        assertTrue(Host.runUntil(() -> !servers.progressDialog.isShowing(), 20000));
        // Labels are compared exactly as shown, including the trailing space on the first one.
        assertEquals(Arrays.asList("kvid ", "standard"), Host.texts(streaming, R.id.server_name));
        assertEquals(Arrays.asList("Mirror 1", "Mirror 2"), Host.texts(download, R.id.server_name));

        Host.cell(download, 1).performClick();
        assertEquals("https://k-vid.net/files/jade-river-1-mirror2.mp4", Host.next(servers).getDataString());
        // Takes the download row's VIEW intent off the started-activity queue, so the next read
        // returns the streaming row's intent.
        shadowOf(servers).getNextStartedActivity();

        Host.cell(streaming, 0).performClick();
        Intent row = shadowOf(servers).getNextStartedActivity();
        assertEquals("https://k-vid.net/streaming.php?id=jade-river-1", row.getStringExtra("streaming_url"));
        // The row's intent goes straight to MirrorLinksActivity, which loads streaming_url in its
        // WebView.
        ActivityController<MirrorLinksActivity> mirror = mirror(row);
        assertEquals("https://k-vid.net/streaming.php?id=jade-river-1",
                shadowOf((WebView) mirror.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        // Pausing records the watch. The episode title joins the WatchedList set, and the drama's
        // title and link enter the recent list with time "99".
        mirror.pause();
        assertEquals(Collections.singleton("Jade River Episode 1"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("WatchedList", Context.MODE_PRIVATE).getStringSet("dramas", null));
        JSONObject entry = recent().getJSONObject(0);
        assertEquals("Jade River", entry.getString("title"));
        assertEquals("/drama-detail/jade-river", entry.getString("link"));
        assertEquals("99", entry.getString("time"));

        mirror.resume();
        // Leaving takes two back presses: the first only shows the toast, the second finishes the
        // activity.
        mirror.get().onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(mirror.get().isFinishing());
        mirror.get().onBackPressed();
        assertTrue(mirror.get().isFinishing());
    }

    @Test
    public void downloadServersThatCannotBeReadStillCloseTheDialog() {
        // A failing video host and a blank video page must both still close the progress dialog
        // and leave the two streaming servers listed.
        for (String video : new String[] {"k-vid.net", "blank k-vid.net"}) {
            SiteStandIn.fail(video);
            MoreServersActivity servers = Host.start(MoreServersActivity.class, new Intent()
                    .putExtra("dramaStreamingEpisodeLink", "https://www1.dramacool.ch//jade-river-episode-1.html")
                    .putExtra("dramaDownloadEpisodeLink", "https://k-vid.net/video.php?id=jade-river-1"));
            assertTrue(Host.runUntil(() -> !servers.progressDialog.isShowing(), 20000));
            assertEquals(2, Host.filled(servers.findViewById(R.id.streaming_servers_recyclerview)));
        }
    }

    @Test
    public void recentListKeepsTenAndMovesARewatchedDramaToTheEnd() throws Exception {
        // Seeds the recent list with ten entries, Drama 0 first.
        JSONArray stored = new JSONArray();
        for (int i = 0; i < 10; i++) {
            stored.put(new JSONObject().put("title", "Drama " + i).put("img_link", "").put("link", "/drama-detail/d" + i).put("time", "10"));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theJson", new JSONObject().put("recentWatchedArray", stored).toString()).commit();
        Intent watch = new Intent().putExtra("streaming_url", "https://k-vid.net/embed.php?id=night-ward-1")
                .putExtra("title", "Night Ward Episode 1").putExtra("dramaLink", "/drama-detail/night-ward")
                .putExtra("dramaTitle", "Night Ward").putExtra("dramaImageLink", "");
        // A new drama added to a full list drops Drama 0 and appends Night Ward, so the list keeps
        // ten entries.
        mirror(watch).pause();
        JSONArray recent = recent();
        assertEquals(10, recent.length());
        assertEquals("Drama 1", recent.getJSONObject(0).getString("title"));
        assertEquals("Night Ward", recent.getJSONObject(9).getString("title"));

        // Rewatching Drama 5 moves it to the end. The loop checks that it is not also left at its
        // old place.
        mirror(watch.putExtra("dramaTitle", "Drama 5").putExtra("dramaLink", "/drama-detail/d5")).pause();
        recent = recent();
        assertEquals("Drama 5", recent.getJSONObject(recent.length() - 1).getString("title"));
        for (int i = 0; i < recent.length() - 1; i++) {
            assertFalse(recent.getJSONObject(i).getString("title").equals("Drama 5"));
        }
    }
}
