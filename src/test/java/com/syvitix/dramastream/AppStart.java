/*
 * Drives the app from launch and follows each activity a screen starts. It stops once no new
 * screen has appeared for five seconds, or once sixty seconds have passed. It then prints the
 * visible texts of the final screen in view-tree order and renders its decor view into a PNG.
 */
package com.syvitix.dramastream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import standin.SiteStandIn;

/**
 * The start (README): launches the app as Android does, from the manifest's launcher intent or,
 * with -Dlink=..., from that link's VIEW intent; runs it until it settles, then prints the texts
 * that its last screen shows and saves that screen as target/screen.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        SiteStandIn.start();
        Host.createProviders();
        String link = System.getProperty("link");
        // Without -Dlink, the manifest's launcher intent is used. With it, the app starts as if
        // that link had been opened.
        Activity screen = Host.launch(link == null ? LaunchTest.launcher() : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        // Example: a new screen at 3 s resets quietSince, so the loop runs until about 8 s if
        // nothing else starts. Each pass waits at most 500 ms for a next activity.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 5000) {
            // An effectively final copy, so the lambda can capture it while screen is reassigned.
            Activity current = screen;
            Host.runUntil(() -> Host.next(current) != null, 500);
            if (Host.next(current) != null) {
                screen = Host.follow(current);
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. FileOutputStream needs the target
        // directory to exist already.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved target/screen.png");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
