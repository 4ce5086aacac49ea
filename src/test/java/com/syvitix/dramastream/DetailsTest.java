/*
 * Robolectric tests that open DramaDetailsActivity and CastDescription with SiteStandIn started.
 * Each test waits with Host.runUntil until the screen has loaded, then checks the bound views, the
 * rows and the intents that clicks start. details() sets DOMAIN_MAIN and waits until the page
 * data, the bookmark state and the cast have all loaded. watchlist() opens a new MainActivity on
 * its Watchlist tab and keeps it in main. The bookmark tests alternate between these two screens.
 * The failure cases call SiteStandIn.fail before a load, then expect an error toast or a
 * still-working screen.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

/** Drama details, bookmarks with the Watchlist tab, and cast pages. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DetailsTest {

    /** A drama's details page as a list cell opens it, once its data and cast have loaded. */
    static DramaDetailsActivity details(String id) {
        // DOMAIN_MAIN ends in a slash and the path added to it starts with one. The URLs here
        // therefore carry a double slash, and the expected values below contain it too.
        Constant.DOMAIN_MAIN = "https://www1.dramacool.ch/";
        DramaDetailsActivity details = Host.start(DramaDetailsActivity.class,
                new Intent().putExtra("url", Constant.DOMAIN_MAIN + "/drama-detail/" + id));
        // Three things must hold: the scroll view is shown, bookmarkStatus is set, and the cast
        // adapter is built. The cast adapter is not awaited when the page had no cast. The return
        // value is not checked here, so a timeout shows up only in later assertions.
        Host.runUntil(() -> details.findViewById(R.id.details_nested_scrollview).getVisibility() == View.VISIBLE
                && details.bookmarkStatus != null && (details.castAdapter != null || details.castArrayList.isEmpty()), 20000);
        return details;
    }

    static String text(Activity activity, int id) {
        return LaunchTest.text(activity, id);
    }

    static int imageOf(Activity activity, int id) {
        // Compares images by the drawable resource id they were created from, since the ImageView
        // holds only the drawable.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Set by watchlist(), so a test can read the intent that a watchlist cell started from that
     * MainActivity.
     */
    Activity main;

    /** The Watchlist tab of a newly opened MainActivity. */
    RecyclerView watchlist() {
        main = HomeTest.main();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_watchlist);
        // recentFragment is read statically from MainActivity. Waiting for isVisible lets the tab
        // attach before its view is looked up.
        Host.runUntil(() -> MainActivity.recentFragment.isVisible(), 5000);
        return MainActivity.recentFragment.getView().findViewById(R.id.recent_releases_recyclerView);
    }

    @Before
    public void setUp() {
        // Runs before each test, so every test begins with SiteStandIn started and the providers
        // created.
        SiteStandIn.start();
        Host.createProviders();
    }

    @Test
    public void detailsPageShowsTheDramaAndItsEpisodesNewestFirst() {
        DramaDetailsActivity details = details("spring-letters");
        assertEquals("Spring Letters", text(details, R.id.movietitle));
        assertTrue(text(details, R.id.description).startsWith("Two pen pals meet at last in a small seaside town.\n"));
        assertEquals("Korean", text(details, R.id.language));
        assertEquals("Ongoing", text(details, R.id.status));
        // An ongoing drama leaves release_time empty. The upcoming drama below fills it.
        assertEquals("", text(details, R.id.release_time));

        RecyclerView episodes = details.findViewById(R.id.episode_recyclerview);
        // Rows come newest first, and the release times line up with them by index.
        assertEquals(Arrays.asList("Episode 3", "Episode 2", "Episode 1"), Host.texts(episodes, R.id.drama_episode_title));
        assertEquals(Arrays.asList("2 hours ago", "13 March, 2026", "06 March, 2026"), Host.texts(episodes, R.id.time_released));
        // Episode 3 is a RAW release: its row shows no_sub_lyt and hides sub_lyt as INVISIBLE, not
        // GONE. Episode 2's row shows sub_lyt.
        assertEquals(View.VISIBLE, Host.cell(episodes, 0).findViewById(R.id.no_sub_lyt).getVisibility());
        assertEquals(View.INVISIBLE, Host.cell(episodes, 0).findViewById(R.id.sub_lyt).getVisibility());
        assertEquals(View.VISIBLE, Host.cell(episodes, 1).findViewById(R.id.sub_lyt).getVisibility());

        // The overview tab shows the overview and its two-name cast list. The episodes tab then
        // hides the overview with GONE.
        details.findViewById(R.id.overview_lyt).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.overview_layout).getVisibility());
        assertEquals(Arrays.asList("Han Yuna", "Seo Jin"), Host.texts(details.findViewById(R.id.cast_recyclerview), R.id.title_drama));
        details.findViewById(R.id.episodes_lyt).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.overview_layout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.episodes_layout).getVisibility());

        details.findViewById(R.id.trailer_link).performClick();
        Intent trailer = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("https://www.youtube.com/embed/spring-letters", trailer.getDataString());
        details.findViewById(R.id.share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the share text is checked: it closes with "Click here:" and a link keyed
        // by the drama id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Click here:\nhttps://share-host.example/drama?post=spring-letters"));

        Host.cell(episodes, 0).performClick();
        Intent episode = shadowOf(details).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), episode.getComponent().getClassName());
        // The row's link keeps the double slash of DOMAIN_MAIN plus path. The title extra joins
        // the drama title with the episode title.
        assertEquals("https://www1.dramacool.ch//spring-letters-episode-3.html", episode.getStringExtra("url"));
        assertEquals("Spring Letters Episode 3", episode.getStringExtra("title"));

        details.findViewById(R.id.back).performClick();
        // Back must finish the details screen rather than start another one.
        assertTrue(details.isFinishing());
    }

    @Test
    public void genresJoinAtMostThree() {
        // Genres join with " | " and stop at three. Pages with one, two and three genres give one,
        // two and three names.
        assertEquals("Romance", text(details("tokyo-rain"), R.id.genres));
        assertEquals("Fantasy | Romance", text(details("jade-river"), R.id.genres));
        assertEquals("Comedy | Action | Mystery", text(details("night-market"), R.id.genres));
    }

    @Test
    public void upcomingDramaShowsItsAirTimeAndNoEpisodes() {
        DramaDetailsActivity details = details("last-bell");
        assertEquals("Upcoming", text(details, R.id.status));
        // For an upcoming drama, release_time reads "Airs: " plus the air slot, and the episode
        // area says "Not yet released" instead of listing rows.
        assertEquals("Airs: Fridays 21:00", text(details, R.id.release_time));
        assertEquals("Not yet released", text(details, R.id.episode_text_view));
    }

    @Test
    public void watchedEpisodesShowTheMarkerAndTheirProgress() {
        // Seeds the WatchedList prefs. The "dramas" set names watched episodes by full title, and
        // the key "<title> per" holds that episode's progress, here 40.
        RuntimeEnvironment.getApplication().getSharedPreferences("WatchedList", Context.MODE_PRIVATE).edit()
                .putStringSet("dramas", new HashSet<>(Collections.singletonList("Night Ward Episode 1")))
                .putInt("Night Ward Episode 1 per", 40).commit();
        DramaDetailsActivity details = details("night-ward");
        RecyclerView episodes = details.findViewById(R.id.episode_recyclerview);
        // Row 1 is Episode 1 because rows run newest first. Row 0, the newer episode, shows no
        // marker.
        View watched = Host.cell(episodes, 1);
        assertEquals(View.VISIBLE, watched.findViewById(R.id.view_watched).getVisibility());
        assertEquals(40, ((ProgressBar) watched.findViewById(R.id.simpleProgressBar)).getProgress());
        assertEquals(View.GONE, Host.cell(episodes, 0).findViewById(R.id.view_watched).getVisibility());

        // A row handed on to another episode, as scrolling does, shows only that episode's state.
        EpisodeListDetailsAdapter adapter = (EpisodeListDetailsAdapter) episodes.getAdapter();
        EpisodeListDetailsAdapter.ViewHolder row = (EpisodeListDetailsAdapter.ViewHolder) episodes.getChildViewHolder(watched);
        // Rebinding the watched row to position 0 must reset the marker to GONE and the progress
        // to 0, so a reused row never keeps the previous episode's state.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.viewWatched.getVisibility());
        assertEquals(0, row.progressBar.getProgress());
        // Appending to episodelist and then binding position 2 shows that the adapter reads the
        // activity's own list at bind time.
        details.episodelist.add(
                new EpisodeListDetailsModel("Night Ward Special", "SUB", "", "https://www1.dramacool.ch//night-ward-special.html"));
        adapter.onBindViewHolder(row, 2);
        assertEquals("Night Ward Special", row.title.getText().toString());
    }

    @Test
    public void episodeWithoutItsBadgeIsStillListed() {
        DramaDetailsActivity details = details("tea-house-mystery");
        // Once loaded, bookmarkStatus is FALSE rather than null. An episode lacking its SUB/RAW
        // badge still gets a row.
        assertEquals(Boolean.FALSE, details.bookmarkStatus);
        assertEquals(Arrays.asList("Episode 1"), Host.texts(details.findViewById(R.id.episode_recyclerview), R.id.drama_episode_title));
    }

    @Test
    public void castShowsWhenTheOverviewIsOpenedBeforeItHasLoaded() {
        // There is no wait before the click: the overview opens while the page is still loading,
        // and the cast list must fill with two rows once the page arrives.
        DramaDetailsActivity details = Host.start(DramaDetailsActivity.class,
                new Intent().putExtra("url", "https://www1.dramacool.ch//drama-detail/spring-letters"));
        details.findViewById(R.id.overview_lyt).performClick();
        RecyclerView cast = details.findViewById(R.id.cast_recyclerview);
        assertTrue(Host.runUntil(() -> cast.getAdapter() != null && cast.getAdapter().getItemCount() == 2, 20000));
    }

    @Test
    public void bookmarksAddAndRemoveAsTheWatchlistTabShows() {
        watchlist();
        // found_nothing_image is visible while no bookmark exists yet.
        assertEquals(View.VISIBLE, MainActivity.recentFragment.getView().findViewById(R.id.found_nothing_image).getVisibility());

        DramaDetailsActivity nightWard = details("night-ward");
        assertEquals(R.drawable.ic_not_bookmark, imageOf(nightWard, R.id.bookmark));
        // A tap toggles the state. Here it goes from not bookmarked to bookmarked, with the "Added
        // To Watchlist" toast and the ic_bookmarked icon.
        nightWard.findViewById(R.id.bookmark).performClick();
        assertEquals("Added To Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmarked, imageOf(nightWard, R.id.bookmark));
        details("jade-river").findViewById(R.id.bookmark).performClick();

        RecyclerView list = watchlist();
        assertEquals(View.GONE, MainActivity.recentFragment.getView().findViewById(R.id.found_nothing_image).getVisibility());
        // Jade River, bookmarked after Night Ward, is listed before it.
        assertEquals(Arrays.asList("Jade River", "Night Ward"), Host.texts(list, R.id.title_drama));
        Host.cell(list, 1).findViewById(R.id.Item).performClick();
        // The opened URL is DOMAIN_MAIN plus the stored "/drama-detail/night-ward" link, hence the
        // double slash.
        assertEquals("https://www1.dramacool.ch//drama-detail/night-ward", Host.next(main).getStringExtra("url"));

        DramaDetailsActivity again = details("night-ward");
        assertEquals(R.drawable.ic_bookmarked, imageOf(again, R.id.bookmark));
        again.findViewById(R.id.bookmark).performClick();
        assertEquals("Removed From Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Jade River"), Host.texts(watchlist(), R.id.title_drama));
    }

    @Test
    public void bookmarksMatchWholeTitlesOnly() {
        // Stores one bookmark whose title only starts with "Night Ward". Adding and then removing
        // Night Ward must touch only its own entry and leave this one listed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("BookMark",
                "{\"bookmarks\":[{\"title\":\"Night Ward Returns\",\"img_link\":\"\",\"link\":\"/drama-detail/night-ward-returns\"}]}").commit();
        DramaDetailsActivity nightWard = details("night-ward");
        assertEquals(R.drawable.ic_not_bookmark, imageOf(nightWard, R.id.bookmark));
        nightWard.findViewById(R.id.bookmark).performClick();
        assertEquals("Added To Watchlist", ShadowToast.getTextOfLatestToast());
        nightWard.findViewById(R.id.bookmark).performClick();
        assertEquals("Removed From Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Night Ward Returns"), Host.texts(watchlist(), R.id.title_drama));
    }

    @Test
    public void bookmarkWaitsUntilThePageHasLoaded() {
        // With server one failing, the page never loads, and a bookmark tap only shows "Please
        // wait a moment".
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        DramaDetailsActivity details = Host.start(DramaDetailsActivity.class,
                new Intent().putExtra("url", "https://www1.dramacool.ch//drama-detail/night-ward"));
        Host.runUntil(() -> "Error!\nTry again".equals(ShadowToast.getTextOfLatestToast()), 20000);
        details.findViewById(R.id.bookmark).performClick();
        assertEquals("Please wait a moment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castMemberOpensTheirPageWithTheirDramas() {
        DramaDetailsActivity details = details("spring-letters");
        details.findViewById(R.id.overview_lyt).performClick();
        Host.cell(details.findViewById(R.id.cast_recyclerview), 0).findViewById(R.id.Item).performClick();
        Activity cast = Host.follow(details);
        // The cast cell passes the star's path, not a full URL.
        assertEquals("/star/han-yuna", cast.getIntent().getStringExtra("url"));
        // The progress circle turning GONE marks CastDescription as done loading.
        assertTrue(Host.runUntil(() -> cast.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 20000));
        assertEquals("Han Yuna", text(cast, R.id.name));
        assertEquals("Han Yuna is an actress known for warm romantic roles.\n", text(cast, R.id.data));
        RecyclerView grid = cast.findViewById(R.id.cast_recyclerview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid lists the star's dramas. Tapping one opens DOMAIN_MAIN plus that drama's link.
        assertEquals(Arrays.asList("Spring Letters", "Last Bell"), Host.texts(grid, R.id.title_drama));
        Host.cell(grid, 1).findViewById(R.id.Item).performClick();
        assertEquals("https://www1.dramacool.ch//drama-detail/last-bell", Host.next(cast).getStringExtra("url"));
    }

    @Test
    public void castPageThatFailsToLoadSaysSo() {
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        Constant.DOMAIN_MAIN = "https://www1.dramacool.ch/";
        // CastDescription is started directly with a path, just as the cast cell passes it.
        Host.start(CastDescription.class, new Intent().putExtra("url", "/star/li-wei"));
        assertTrue(Host.runUntil(() -> "Error!\nTry again".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void castAndDetailsShowWhenTheirPhotoFailsOrIsMissing() {
        Constant.DOMAIN_MAIN = "https://www1.dramacool.ch/";
        Intent star = new Intent().putExtra("url", "/star/han-yuna");
        // Only the star photo fails here, so the page and its two drama cells must still show.
        SiteStandIn.fail(SiteStandIn.SERVER_ONE + "/img/star-han-yuna.png");
        Activity cast = Host.start(CastDescription.class, star);
        assertTrue(Host.runUntil(() -> cast.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 20000));
        assertEquals(View.VISIBLE, cast.findViewById(R.id.cast_recyclerview).getVisibility());
        assertEquals(2, Host.filled(cast.findViewById(R.id.cast_recyclerview)));

        // Then, with the blank variant of server one, CastDescription and DramaDetailsActivity
        // must both still reach their loaded state.
        SiteStandIn.fail("blank " + SiteStandIn.SERVER_ONE);
        Activity moved = Host.start(CastDescription.class, star);
        assertTrue(Host.runUntil(() -> moved.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 20000));
        Activity details = Host.start(DramaDetailsActivity.class,
                new Intent().putExtra("url", "https://www1.dramacool.ch//drama-detail/night-ward"));
        assertTrue(Host.runUntil(() -> details.findViewById(R.id.details_nested_scrollview).getVisibility() == View.VISIBLE, 20000));
    }
}
