package com.syvitix.dramastream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        return runUntil(condition, millis, 100);
    }

    /** As runUntil, moving the looper's clock by 'step' ms a round (0: only what is due now). */
    static boolean runUntil(BooleanSupplier condition, long millis, long step) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** The view of a list's cell once the list has laid it out. */
    static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the list holds at least one item; returns its item count. */
    static int filled(RecyclerView list) {
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 20000);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts that a list's laid-out cells show under the given view id, in order. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) cell(list, i).findViewById(id)).getText().toString());
        }
        return texts;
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
