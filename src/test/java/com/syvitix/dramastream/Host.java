package com.syvitix.dramastream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Android's part for the tests and the start: creates the manifest's content provider,
 * starts activities from intents, runs the main looper while the app's threads work, and starts
 * the activity that a screen asked for.
 */
final class Host {
    private Host() {
    }

    static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvitix.dramastream.com.squareup.picasso");
    }

    /** Starts the activity that the manifest names for the intent, as the launcher or a link would. */
    static Activity launch(Intent intent) {
        Intent resolved = new Intent(intent).setPackage(null);
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        resolved.setClassName(RuntimeEnvironment.getApplication(), name);
        return start(activityClass(resolved), resolved);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** The intent that the activity started last, or null. */
    static Intent next(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Starts the activity that 'from' asked for, as Android would, and returns it. */
    static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(activityClass(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until 'from' asks for an activity of the given type and starts it. */
    static Activity followTo(Activity from, Class<? extends Activity> type, long millis) {
        runUntil(() -> {
            Intent i = next(from);
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        }, millis);
        return follow(from);
    }
}
