package cz.syrerio.app.sections;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.Drawer;

import cz.syrerio.app.R;
import cz.syrerio.app.view.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the main screen as the user does: drawer taps, list taps, dialog buttons.
 */
final class Sections {

    private Sections() {
    }

    /** Taps the drawer item of the section (or extra item) with the given identifier. */
    static Fragment open(MainActivity main, long identifier) throws Exception {
        // mDrawer is private in MainActivity and read by name, so renaming that field makes this
        // throw NoSuchFieldException.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mDrawer");
        field.setAccessible(true);
        Drawer drawer = (Drawer) field.get(main);
        drawer.openDrawer();
        tap(drawer.getRecyclerView(), drawer.getPosition(identifier));
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the item at the position of a list. */
    static void tap(RecyclerView list, int position) {
        // Scroll first and let layout run, because findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Advances the main looper's clock by 500 ms so that delayed work posted by the click runs
        // before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper while the app works in the background, until the condition holds (10 s at most). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock because background work runs on real threads, which the
        // looper's clock does not bound.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling runs results that were posted to the main thread, and the sleep gives
            // background threads real time; both are needed each round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // A timeout returns false instead of failing, so callers assert on the result where it
        // matters.
        return false;
    }

    /** Waits for a shown dialog other than the given one; returns its title and message. */
    static String awaitDialog(Dialog previous) throws InterruptedException {
        // Dialogs are compared by identity, so only a newly shown dialog ends the wait, and a null
        // previous dialog accepts any dialog that is showing. On timeout the result is ignored and
        // the latest dialog is read anyway.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // The result is "title|message" and a missing part stays empty; for example, a dialog
        // without a title gives "|text".
        return (title != null ? title.getText() + "|" : "|") + (message != null ? message.getText() : "");
    }

    /** Types into the latest dialog's input, if it has one, and presses its positive button. */
    static void confirm(String input) {
        // Only an AppCompat AlertDialog works here; any other dialog type throws
        // ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            ((TextView) dialog.findViewById(R.id.input)).setText(input);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The section with the id in a served app.json. */
    static JsonObject section(JsonObject app, int id) {
        for (JsonElement section : app.getAsJsonArray("sections")) {
            if (section.getAsJsonObject().get("id").getAsInt() == id) {
                return section.getAsJsonObject();
            }
        }
        // An unknown id throws instead of returning null.
        throw new IllegalArgumentException("No section " + id);
    }
}
