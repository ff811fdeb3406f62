package cz.syrerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.StartActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app in Robolectric as Android would: starts the launcher, then creates each activity
 * that the current one starts, running the main looper while the app works in the background. On
 * the first run's language chooser it picks the first variant, as a user would.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the launcher and follows the app until an activity of the given class shows. */
    public static <T extends Activity> T startApp(Class<T> screen) throws Exception {
        return follow(Robolectric.buildActivity(StartActivity.class).setup().get(), screen);
    }

    /** Follows the activities started from now on until one of the given class shows (20 s at most). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity current, Class<T> screen) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (current instanceof ChooseLanguageActivity && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                choose(current, 0);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("-> " + type.getSimpleName());
                current = Robolectric.buildActivity(type, next).setup().get();
            } else {
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen.isInstance(current) ? (T) current : null;
    }

    /** Taps the flag of the language variant at the given position on the language chooser. */
    public static void choose(Activity chooser, int position) {
        GridView grid = chooser.findViewById(R.id.choose_language_grid);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_language_image).performClick();
    }

    /** Runs the main looper while the app works in the background, until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
