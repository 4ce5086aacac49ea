/*
 * Exercises the search screen opened from Home's search bar. setUp loads Home through
 * HomeTest.main(), follows the search intent and keeps the field and result list for each test.
 * type() sets the text and sleeps 900 ms of wall time. tapRightArrow() sends an ACTION_UP touch
 * near the field's right edge, where the compound drawable at index 2 sits. Waits that pass a step
 * of 0 only run what is already due on the looper.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

/** Search: from Home's search bar, after a pause in typing, with the right arrow, with no hit. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchTest {
    /**
     * JUnit makes a new instance for each test, so these are set afresh by setUp every time.
     */
    Activity search;
    EditText field;
    RecyclerView results;

    @Before
    public void setUp() {
        SiteStandIn.start();
        Host.createProviders();
        Activity main = HomeTest.main();
        main.findViewById(R.id.lytSearchview).performClick();
        search = Host.follow(main);
        field = search.findViewById(R.id.searchview);
        results = search.findViewById(R.id.recyclerView);
    }

    /** Types the text and lets the typing pause pass on the wall clock too, as the search checks it. */
    void type(String text) throws InterruptedException {
        field.setText(text);
        // This waits 900 ms of wall time; the looper clock moves later, in the 100 ms steps of
        // Host's waits.
        Thread.sleep(900);
    }

    void tapRightArrow() {
        long now = SystemClock.uptimeMillis();
        // x is right minus 2 so the touch lands on the right-hand drawable. Only ACTION_UP is
        // sent, with y 5 and no meta state.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 2, 5, 0));
    }

    @Test
    public void typingSearchesAfterThePauseAndAResultOpensItsDrama() throws InterruptedException {
        type("night");
        // Results here come from the delayed search after the pause, and the label below shows the
        // query.
        assertTrue(Host.filled(results) > 0);
        assertEquals("Showing results for: night", LaunchTest.text(search, R.id.showing_results));
        assertEquals(Arrays.asList("Night Ward", "Night Market"), Host.texts(results, R.id.title_drama));
        Host.cell(results, 1).findViewById(R.id.Item).performClick();
        // Cell 1 is Night Market; its url is DOMAIN_MAIN plus its link, so the expected url has a
        // double slash.
        assertEquals("https://www1.dramacool.ch//drama-detail/night-market", Host.next(search).getStringExtra("url"));
    }

    @Test
    public void keywordWithNoMatchShowsTheFoundNothingText() throws InterruptedException {
        type("zzz");
        // No match: the found-nothing text shows, the list is GONE and empty, and the progress is
        // hidden.
        assertTrue(Host.runUntil(() -> search.findViewById(R.id.found_nothing_text).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.progress_circular).getVisibility());
    }

    @Test
    public void aSearchThatFailsHidesTheProgressAndGivesTheArrowBack() throws InterruptedException {
        // With server one failing, the delayed search's request fails.
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        type("night");
        assertTrue(Host.runUntil(() -> "There is a problem! Try again later".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(View.GONE, search.findViewById(R.id.progress_circular).getVisibility());
        // Index 2 is the right arrow; it must be back after the failure so the user can search
        // again.
        assertNotNull(field.getCompoundDrawables()[2]);
    }

    @Test
    public void searchesThatRunTogetherShowOneSetOfResults() {
        // setText without sleeping, then two quick taps start two overlapping searches.
        field.setText("night");
        tapRightArrow();
        tapRightArrow();
        // Both searches have ended once their results would have added up.
        Host.runUntil(() -> results.getAdapter().getItemCount() == 4, 3000, 0);
        // Had both searches added their results, the count would be 4; the two titles appear once
        // each.
        assertEquals(Arrays.asList("Night Ward", "Night Market"), Host.texts(results, R.id.title_drama));
    }

    @Test
    public void rightArrowSearchesAtOnceAndAnEmptyQueryClears() {
        field.setText("jade");
        tapRightArrow();
        // Only what is due runs: the pause has not passed, so the results come from the arrow.
        assertTrue(Host.runUntil(() -> results.getAdapter().getItemCount() > 0, 20000, 0));
        // An arrow search leaves showing_results empty, unlike the delayed search, which writes
        // "Showing results for: night".
        assertEquals("", LaunchTest.text(search, R.id.showing_results));
        assertEquals(Arrays.asList("Jade River"), Host.texts(results, R.id.title_drama));

        // An empty query clears at once; the checks follow the tap without waiting.
        field.setText("");
        tapRightArrow();
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.found_nothing_text).getVisibility());
    }
}
