package cz.syrerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.StartActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app in Robolectric as Android would: starts the launcher, then creates each activity
 * that the current one starts, running the main looper while the app works in the background. On
 * the first run's language chooser it picks the first variant, as a user would. Tells whether a
 * text can be read on what is behind it.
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
        // The deadline uses wall-clock time. On timeout the method returns null instead of
        // failing.
        long end = System.currentTimeMillis() + 20_000;
        while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
            // Runs the work that background threads posted to the main thread, such as network
            // results that start the next screen.
            shadowOf(Looper.getMainLooper()).idle();
            // The chooser is tapped only while it has started nothing yet, so an intent already
            // queued by a tap is not followed by a second tap.
            if (current instanceof ChooseLanguageActivity && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                choose(current, 0);
            }
            // Reading the intent removes it from the queue, so each started activity is followed
            // once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // Only explicit intents can be followed, because the class is read from the
                // intent's component.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("-> " + type.getSimpleName());
                // The previous activity is not finished or destroyed here; only the reference
                // moves on to the new one.
                current = Robolectric.buildActivity(type, next).setup().get();
            } else {
                // Gives background threads time to answer before the looper runs again.
                Thread.sleep(20);
            }
        }
        // One more run, so work the returned screen posted while it was created is done before the
        // caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.isInstance(current) ? (T) current : null;
    }

    /** Taps the flag of the language variant at the given position on the language chooser. */
    public static void choose(Activity chooser, int position) {
        GridView grid = chooser.findViewById(R.id.choose_language_grid);
        // The adapter builds a fresh item view here, not the one on screen, so only its click
        // listener is used.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_language_image).performClick();
    }

    /** True when the text stands out from the colour behind it (contrast at least 3:1). */
    public static boolean readable(TextView text, int background) {
        // Black on white gives 21, and a text in its own background colour gives 1.
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 3;
    }

    /** True when the button's word stands out from the colour it is tinted with. */
    public static boolean readableOnTint(TextView button) {
        // Uses the tint list's default colour, ignoring pressed or disabled states.
        return readable(button, button.getBackgroundTintList().getDefaultColor());
    }

    /** The colour a dialog's window draws behind its views. */
    public static int windowColor(Dialog dialog) {
        // Throws ClassCastException when the window's background is not an InsetDrawable wrapping
        // a GradientDrawable.
        InsetDrawable window = (InsetDrawable) dialog.getWindow().getDecorView().getBackground();
        return ((GradientDrawable) window.getDrawable()).getColor().getDefaultColor();
    }

    /** Runs the main looper while the app works in the background, until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout returns false.
        return condition.getAsBoolean();
    }
}
