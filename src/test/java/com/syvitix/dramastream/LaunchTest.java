/*
 * Launches the app as the launcher or a shared link would, then follows the splash screen to
 * MainActivity, ErrorActivity or the drama details. launcher() asks the package manager for the
 * package's launch intent, Host.launch resolves it to the manifest's activity, and Host.followTo
 * waits up to 20 s for the next screen. setUp starts the site and the provider before each test,
 * and some tests then call SiteStandIn.fail for one or both servers. text() and filled() are also
 * used by the other tests.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchTest {

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.syvitix.dramastream");
    }

    /** Launches the app and returns the MainActivity that the splash screen opens. */
    static Activity launchToMain() {
        Activity splash = Host.launch(launcher());
        return Host.followTo(splash, MainActivity.class, 20000);
    }

    /**
     * True only once the list holds an item within Host.filled's 20 s wait.
     */
    static boolean filled(Activity activity, int recyclerId) {
        return Host.filled(activity.findViewById(recyclerId)) > 0;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        SiteStandIn.start();
        Host.createProviders();
    }

    @Test
    public void launchReachesHomeOnServerOneWithThePopularRowFilled() {
        Activity main = launchToMain();
        // The splash screen leaves server one's domain in the static DOMAIN_MAIN.
        assertEquals("https://www1.dramacool.ch/", Constant.DOMAIN_MAIN);
        assertTrue(filled(main, R.id.popular_recyclerview));
    }

    @Test
    public void serverOneFailingFallsBackToServerTwo() {
        SiteStandIn.fail(SiteStandIn.SERVER_ONE);
        Activity splash = Host.launch(launcher());
        Activity main = Host.followTo(splash, MainActivity.class, 20000);
        // The splash label reports the fallback after server one fails.
        assertEquals("Connected Server 2", text(splash, R.id.loading));
        // DOMAIN_MAIN now holds server two's domain, and Home still loads from it.
        assertEquals("https://watchasian.vc", Constant.DOMAIN_MAIN);
        assertTrue(filled(main, R.id.popular_recyclerview));
    }

    @Test
    public void noServerAnsweringOpensTheErrorScreen() {
        SiteStandIn.fail(SiteStandIn.SERVER_ONE, SiteStandIn.SERVER_TWO);
        Activity splash = Host.launch(launcher());
        Activity error = Host.followTo(splash, ErrorActivity.class, 20000);
        assertEquals(ErrorActivity.class, error.getClass());
        // The label names server 2 because it was the last one tried; the splash screen then
        // finishes.
        assertEquals("Unable to connect server 2", text(splash, R.id.loading));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharedLinkOpensTheDramaAndBackReturnsToMain() {
        // The post value in the shared link becomes the detail path. The path runs splash, then
        // main, then details, where the url is DOMAIN_MAIN plus "/drama-detail/night-ward".
        Activity splash = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share-host.example/drama?post=night-ward")));
        Activity main = Host.followTo(splash, MainActivity.class, 20000);
        Activity details = Host.followTo(main, DramaDetailsActivity.class, 5000);
        assertEquals("https://www1.dramacool.ch//drama-detail/night-ward", details.getIntent().getStringExtra("url"));
        assertTrue(Host.runUntil(() -> text(details, R.id.movietitle).equals("Night Ward"), 20000));
        // Back on details opened from a link starts MainActivity and finishes details.
        details.onBackPressed();
        assertEquals(MainActivity.class.getName(), Host.next(details).getComponent().getClassName());
        assertTrue(details.isFinishing());
    }
}
