/*
 * Covers MainActivity's bottom tabs, the Home rows, the load-more block, the recently watched row
 * and the list screens that arrows and genre buttons open. main() sets Constant.DOMAIN_MAIN,
 * starts MainActivity and runs the looper until home_scroll_lyt is visible. setUp must already
 * have called SiteStandIn.start() and Host.createProviders(). Host's cell, texts and filled do the
 * scrolling and waiting behind the row checks. Tests that need a failing site call
 * SiteStandIn.fail before main(), so the activity's first requests already see it.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

/** Bottom navigation, the Home tab and its rows, the section and genre lists. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeTest {

    /** MainActivity as SplashScreen opens it after server 1 answered, once Home has loaded. */
    static Activity main() {
        // DOMAIN_MAIN is static and is set here because no splash screen runs. Detail urls are
        // this value followed by a link that itself starts with a slash, hence the double slash in
        // the expected urls below.
        Constant.DOMAIN_MAIN = "https://www1.dramacool.ch/";
        Activity main = Host.start(MainActivity.class, new Intent());
        // The scroll layout turning VISIBLE marks Home as loaded. runUntil's result is ignored
        // here, so a timeout only shows up in the caller's later assertions.
        Host.runUntil(() -> main.findViewById(R.id.home_scroll_lyt).getVisibility() == View.VISIBLE, 20000);
        return main;
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String textOf(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Counts every shown ShowcaseView in the tree depth-first; a decor view holding one visible
     * showcase gives 1, a hidden one adds 0.
     */
    static int showcases(View view) {
        int count = view instanceof ShowcaseView && view.isShown() ? 1 : 0;
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += showcases(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Before
    public void setUp() {
        // Runs before each test, so every main() call finds the site and the provider ready.
        SiteStandIn.start();
        Host.createProviders();
    }

    @Test
    public void tabsAddEachFragmentOnceThenShowAndHideIt() {
        Activity main = main();
        RecyclerView.Adapter<?> popular = list(main, R.id.popular_recyclerview).getAdapter();
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);

        bar.setSelectedItemId(R.id.nav_releases);
        // Tab switches commit fragment transactions through the main looper, so the test waits for
        // visibility instead of checking at once.
        Host.runUntil(() -> MainActivity.releasesFragment.isVisible(), 5000);
        assertTrue(MainActivity.mainFragment.isHidden());
        // Selecting the tab that is already shown must leave it as the active fragment.
        bar.setSelectedItemId(R.id.nav_releases);
        assertSame(MainActivity.releasesFragment, MainActivity.active);

        bar.setSelectedItemId(R.id.nav_watchlist);
        Host.runUntil(() -> MainActivity.recentFragment.isVisible(), 5000);
        assertTrue(MainActivity.releasesFragment.isHidden());

        bar.setSelectedItemId(R.id.nav_home);
        Host.runUntil(() -> MainActivity.mainFragment.isVisible(), 5000);
        assertTrue(MainActivity.recentFragment.isHidden());
        // The same adapter instance proves the home fragment was hidden and shown again, not
        // rebuilt.
        assertSame(popular, list(main, R.id.popular_recyclerview).getAdapter());
        // Exactly three fragments in the container after four selections means each tab's fragment
        // was added once.
        assertEquals(3, MainActivity.fm.getFragments().stream().filter(f -> f.getId() == R.id.container).count());

        // Back pressed from Home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeRowsFillFromTheSiteAndACellOpensItsDrama() {
        Activity main = main();
        assertEquals(View.GONE, main.findViewById(R.id.mShimmerViewContainer).getVisibility());
        // The trending row is expected to hold 4 items; the titles below are compared as sets
        // because their order is not part of the check.
        assertEquals(4, Host.filled(list(main, R.id.trending_recyclerview)));
        assertEquals(new HashSet<>(Arrays.asList("Spring Letters", "Night Ward", "Last Bell", "Walking City")),
                new HashSet<>(Host.texts(list(main, R.id.popular_recyclerview), R.id.title_drama)));
        assertEquals(new HashSet<>(Arrays.asList("Jade River", "Silk and Steel", "Tea House Mystery")),
                new HashSet<>(Host.texts(list(main, R.id.chinese_drama_recyclerview), R.id.title_drama)));
        // Nothing watched yet: the recently-watched row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.recent_lyt_constraintLayout).getVisibility());

        // Cell and title are both read at position 0, so the click should open the drama with that
        // title.
        View cell = Host.cell(list(main, R.id.chinese_drama_recyclerview), 0);
        String title = Host.texts(list(main, R.id.chinese_drama_recyclerview), R.id.title_drama).get(0);
        cell.findViewById(R.id.Item).performClick();
        Activity details = Host.follow(main);
        assertEquals(DramaDetailsActivity.class, details.getClass());
        // DramaDetailsActivity fills its title after its own request, so the test waits for it.
        assertTrue(Host.runUntil(() -> LaunchTest.text(details, R.id.movietitle).equals(title), 20000));
    }

    @Test
    public void aSectionPageWithoutItsListLeavesTheOtherRowsLoading() {
        // fail is given the popular-section page with a "blank " prefix. Home is still expected to
        // become visible, and the Chinese row still fills with its 3 items.
        SiteStandIn.fail("blank " + SiteStandIn.SERVER_ONE + "/most-popular-drama");
        Activity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_scroll_lyt).getVisibility());
        assertEquals(3, Host.filled(list(main, R.id.chinese_drama_recyclerview)));
    }

    @Test
    public void helpShowcaseAppearsOnTheFirstRunOnly() {
        // Both main() calls run in one test, so whatever the first launch records is still there
        // for the second, which is expected to show no showcase.
        assertEquals(1, showcases(main().getWindow().getDecorView()));
        assertEquals(0, showcases(main().getWindow().getDecorView()));
    }

    @Test
    public void loadMoreFillsJapaneseThaiAndTaiwaneseRowsAndComesBackAfterAFailure() {
        Activity main = main();
        View loadMore = main.findViewById(R.id.load_more_img);

        // With server one failing, load more brings its button back, shows the error toast and
        // leaves the Thai and Taiwanese block GONE.
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        loadMore.performClick();
        assertTrue(Host.runUntil(() -> loadMore.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Something went wrong\nTry again later...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.thai_and_taiwanese_lyt).getVisibility());

        // fail() with no servers is followed by a press that is expected to succeed, so the
        // failure no longer applies.
        SiteStandIn.fail();
        loadMore.performClick();
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.thai_and_taiwanese_lyt).getVisibility() == View.VISIBLE, 20000));
        // After a successful load, both the progress circle and the load-more button are GONE.
        assertEquals(View.GONE, main.findViewById(R.id.progress_circular_load_more).getVisibility());
        assertEquals(View.GONE, loadMore.getVisibility());
        // The ids are used as they stand: melodrama_recyclerview holds the Thai titles and
        // school_dramas_recyclerview the Taiwanese ones.
        assertEquals(new HashSet<>(Arrays.asList("Tokyo Rain", "School Ghosts")),
                new HashSet<>(Host.texts(list(main, R.id.japanese_dramas_recyclerview), R.id.title_drama)));
        assertEquals(new HashSet<>(Arrays.asList("Bangkok Kitchen", "Temple Heart")),
                new HashSet<>(Host.texts(list(main, R.id.melodrama_recyclerview), R.id.title_drama)));
        assertEquals(new HashSet<>(Arrays.asList("Taipei Doctors", "Night Market")),
                new HashSet<>(Host.texts(list(main, R.id.school_dramas_recyclerview), R.id.title_drama)));
    }

    @Test
    public void allThreeHomeRequestsFailingOpensTheErrorScreen() {
        // All three home requests fail, so MainActivity queues ErrorActivity and finishes itself.
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        Activity main = Host.start(MainActivity.class, new Intent());
        assertEquals(ErrorActivity.class, Host.followTo(main, ErrorActivity.class, 20000).getClass());
        assertTrue(main.isFinishing());
    }

    @Test
    public void recentlyWatchedRowShowsTheStoredEntriesNewestFirst() {
        // Stored in the order Night Ward (time 40), Jade River (99), Tokyo Rain (5); the row is
        // expected to show them reversed, Tokyo Rain, Jade River, Night Ward. The time values do
        // not decide the order, since 99 sits in the middle.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theJson",
                "{\"recentWatchedArray\":["
                        + "{\"title\":\"Night Ward\",\"img_link\":\"\",\"link\":\"/drama-detail/night-ward\",\"time\":\"40\"},"
                        + "{\"title\":\"Jade River\",\"img_link\":\"\",\"link\":\"/drama-detail/jade-river\",\"time\":\"99\"},"
                        + "{\"title\":\"Tokyo Rain\",\"img_link\":\"\",\"link\":\"/drama-detail/tokyo-rain\",\"time\":\"5\"}]}").commit();
        Activity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.recent_lyt_constraintLayout).getVisibility());
        RecyclerView recent = list(main, R.id.recently_watched_recyclerview);
        assertEquals(Arrays.asList("Tokyo Rain", "Jade River", "Night Ward"), Host.texts(recent, R.id.title_drama));
        // Cell 1 is Jade River. Its url is DOMAIN_MAIN followed by its stored link.
        Host.cell(recent, 1).findViewById(R.id.Item).performClick();
        assertEquals("https://www1.dramacool.ch//drama-detail/jade-river", Host.next(main).getStringExtra("url"));
    }

    @Test
    public void rowArrowsAndGenreButtonsOpenTheirLists() {
        Activity main = main();
        int[] arrows = {R.id.kdrama_next, R.id.chinese_next, R.id.japanese_next, R.id.thai_next, R.id.taiwanese_next};
        // Rows pair with the arrows by index; the kdrama arrow opens the popular list.
        String[][] opened = {{"Popular Dramas", "/most-popular-drama"}, {"Chinese Dramas", "/country/chinese-drama.html"},
                {"Japanese Dramas", "/country/japanese-drama.html"}, {"Thai Dramas", "/country/thai-drama.html"},
                {"Taiwanese Dramas", "/country/taiwanese-drama.html"}};
        for (int i = 0; i < arrows.length; i++) {
            main.findViewById(arrows[i]).performClick();
            // Each loop pass consumes only the intent that its own click queued.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(ListViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(opened[i][0], intent.getStringExtra("title"));
            assertEquals(opened[i][1], intent.getStringExtra("link"));
        }

        // Genre buttons open ListViewActivity too; this one is followed so its grid can be
        // checked.
        main.findViewById(R.id.action_btn).performClick();
        Activity list = Host.follow(main);
        assertEquals("Action", LaunchTest.text(list, R.id.title));
        RecyclerView grid = list(list, R.id.recyclerView);
        Host.runUntil(() -> grid.getVisibility() == View.VISIBLE, 20000);
        // The genre list lays out in a grid of 3 columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(new HashSet<>(Arrays.asList("Walking City", "Silk and Steel", "Night Market")),
                new HashSet<>(Host.texts(grid, R.id.title_drama)));
        Host.cell(grid, 0).findViewById(R.id.Item).performClick();
        assertEquals(DramaDetailsActivity.class.getName(), Host.next(list).getComponent().getClassName());
    }

    @Test
    public void listThatFailsToLoadHidesTheShimmerAndSaysSo() {
        // ListViewActivity is started directly, so DOMAIN_MAIN is set here, as main() would do.
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        Constant.DOMAIN_MAIN = "https://www1.dramacool.ch/";
        Activity list = Host.start(ListViewActivity.class,
                new Intent().putExtra("title", "Horror").putExtra("link", "/genre/horror.html"));
        assertTrue(Host.runUntil(() -> list.findViewById(R.id.mShimmerViewContainer).getVisibility() == View.GONE, 20000));
        assertEquals("Something went wrong\nTry again later...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
        // A failed load starts nothing.
        assertNull(Host.next(list));

        // A blank answer is tried next, on a fresh activity built from the first one's intent.
        SiteStandIn.fail("blank " + SiteStandIn.SERVER_ONE);
        Activity moved = Host.start(ListViewActivity.class, list.getIntent());
        assertTrue(Host.runUntil(() -> moved.findViewById(R.id.mShimmerViewContainer).getVisibility() == View.GONE, 20000));
        // ShadowToast counts every toast in the test, so 2 means the blank answer also showed one
        // toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
