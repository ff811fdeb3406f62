/*
 * Checks the main screen as the app starts it from StandIn's app data: the toolbar colour, title,
 * logo and status bar; the named drawer rows and the section each one opens; and the intro dialog,
 * which stays until its button is pressed. Tests that need other data edit the app JSON in the
 * lambda given to StandIn.start before the app starts. The helpers read the drawer's RecyclerView
 * and the fragment in main_container. They are called again after each click, since clicks can
 * rebind the rows.
 */
package cz.syrerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.activity.StartActivity;
import cz.syrerio.app.view.dialog.SyrerioIntroDialogFragment;
import cz.syrerio.app.view.fragment.ArticlesFragment;
import cz.syrerio.app.view.fragment.FormFragment;
import cz.syrerio.app.view.fragment.GalleryFragment;
import cz.syrerio.app.view.fragment.LinkFragment;
import cz.syrerio.app.view.fragment.MyProgramFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.ProgramFragment;
import cz.syrerio.app.view.fragment.QrFragment;
import cz.syrerio.app.view.fragment.RSSFragment;
import cz.syrerio.app.view.fragment.VouchersFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen from the app's start: theme, drawer, sections, intro dialog, Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainScreenTest {

    /**
     * Started in each test, with or without edits to the app JSON, and stopped after it.
     */
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void mainScreenShowsTheAppThemeDrawerAndFirstSection() throws Exception {
        standIn = StandIn.start();
        MainActivity main = AppRunner.startApp(MainActivity.class);

        Toolbar toolbar = main.getToolbar();
        // The toolbar background is a plain colour drawable taken from the app's colour; the hex
        // value is parsed so the two ints can be compared.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("Demo app", ((TextView) toolbar.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView logo = toolbar.findViewById(R.id.toolbar_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
        // The status bar must not keep the resource default, which shows the app's theme reached
        // it too.
        assertNotEquals(ContextCompat.getColor(main, R.color.status_bar), main.getWindow().getStatusBarColor());

        List<String> names = new ArrayList<>();
        for (View row : drawerRows(main)) {
            names.add(name(row));
        }
        // Fifteen names in drawer order. "Vouchers" appears twice as two separate sections, so the
        // list is compared whole and in order, not as a set.
        assertEquals(Arrays.asList("Welcome", "News", "Gallery", "News feed", "Web page", "Contact form", "Program",
                "My program", "QR codes", "Favourites", "Custom", "Vouchers", "Find us", "Vouchers", "Settings"), names);
        // The first section opens.
        assertTrue(shownFragment(main) instanceof PageFragment);
        // The unchanged data has no dialog entry, so nothing is added under the "fragment_dialog"
        // tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_dialog"));
    }

    @Test
    public void eachDrawerItemOpensItsSection() throws Exception {
        // Welcome takes id 1, the About item's id: the section wins, first and from the drawer.
        standIn = StandIn.start(app -> {
            // Gives the first section id 1, the same id that the About item uses.
            app.getAsJsonArray("sections").get(0).getAsJsonObject().addProperty("id", 1);
            // Adds an external link section; as the expected array shows, ${server} becomes the
            // server's base URL.
            app.getAsJsonArray("sections").add(JsonParser.parseString(
                "{\"id\":15,\"name\":\"Website\",\"type\":\"link\",\"visibility\":true,\"order\":15,\"externalLink\":true,"
                        + "\"link\":\"${server}pages/about.html\",\"articles\":[],\"texts\":[],\"images\":[],\"videos\":[],"
                        + "\"fields\":[],\"fieldItems\":[],\"programs\":[]}"));
        });
        MainActivity main = AppRunner.startApp(MainActivity.class);
        // Despite the shared id, the first section still opens on start.
        assertTrue(shownFragment(main) instanceof PageFragment);
        Application application = RuntimeEnvironment.getApplication();
        // One entry per named row, 16 in all with the added link. A fragment class is expected in
        // main_container; a string is the prefix of the started intent's data for rows that leave
        // the app; SettingsActivity is expected as the started component.
        Object[] expected = {PageFragment.class, ArticlesFragment.class, GalleryFragment.class, RSSFragment.class,
                LinkFragment.class, FormFragment.class, ProgramFragment.class, MyProgramFragment.class, QrFragment.class,
                ArticlesFragment.class, StartActivity.DemoFragment.class, VouchersFragment.class, "geo:",
                standIn.server.baseUrl() + "pages/about.html", VouchersFragment.class, SettingsActivity.class};

        List<View> rows = drawerRows(main);
        // Guards the loop below: every row has an expectation and every expectation a row.
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            Fragment before = shownFragment(main);
            // Rows are looked up again on each pass because a click can rebind the drawer's view
            // holders.
            String name = name(drawerRows(main).get(i));
            drawerRows(main).get(i).performClick();
            // Running the main looper lets the fragment transaction or the activity start finish
            // before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(application).getNextStartedActivity();
            if (expected[i] instanceof String) {
                // The row's name is the assertion message, so a failure names the row.
                assertTrue(name, started.getDataString().startsWith((String) expected[i]));
            } else if (expected[i] == SettingsActivity.class) {
                assertEquals(name, SettingsActivity.class.getName(), started.getComponent().getClassName());
            } else {
                // A new fragment instance must replace the old one, which also catches a click
                // that leaves the same screen showing.
                assertNotSame(name, before, shownFragment(main));
                assertEquals(name, expected[i], shownFragment(main).getClass());
                if (expected[i] == StartActivity.DemoFragment.class) {
                    // its plain text on the content colour
                    int content = ((ColorDrawable) main.getContent().getBackground()).getColor();
                    // AppRunner.readable judges the fragment's text view against the content
                    // background colour read above.
                    assertTrue(AppRunner.readable((TextView) shownFragment(main).getView(), content));
                }
            }
            // Empties the started-activity queue, so the next pass's getNextStartedActivity
            // returns only the intent from that row's click.
            while (shadowOf(application).getNextStartedActivity() != null) {
                // the QR scanner asks for the camera permission
            }
        }
    }

    @Test
    public void introDialogShowsUntilConfirmed() throws Exception {
        // A dialog entry in the app JSON with HTML text and a button label.
        standIn = StandIn.start(app -> {
            JsonObject dialog = new JsonObject();
            dialog.addProperty("text", "<p>Welcome to the demo</p>");
            dialog.addProperty("buttonText", "Got it");
            app.add("dialog", dialog);
        });
        MainActivity main = AppRunner.startApp(MainActivity.class);
        // The intro is looked up by the same tag that the first test checks is absent.
        SyrerioIntroDialogFragment intro = (SyrerioIntroDialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        Button button = ((AlertDialog) intro.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Got it", button.getText().toString());
        // back leaves the intro and its screen in place
        intro.requireDialog().onBackPressed();
        // Runs any pending work from the back press before checking that the dialog is still up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.requireDialog().isShowing());
        assertFalse(main.isFinishing());

        // A second activity built from the same intent stands for a later start; while
        // unconfirmed, the intro is shown again.
        MainActivity unconfirmed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unconfirmed.getSupportFragmentManager().findFragmentByTag("fragment_dialog") instanceof SyrerioIntroDialogFragment);

        // Pressing the positive button confirms the intro.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once confirmed, a new activity shows no intro, so the confirmation outlives the activity
        // that took it.
        MainActivity confirmed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(confirmed.getSupportFragmentManager().findFragmentByTag("fragment_dialog"));
    }

    /** Drawer rows with a name (dividers and the header left out), laid out on the tall screen. */
    private static List<View> drawerRows(MainActivity main) {
        // The drawer's list is a RecyclerView; its holders exist only for rows that are laid out.
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Null for rows not laid out; these are left out, which is why the class runs on the
            // tall h2000dp screen.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.material_drawer_name) != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    private static String name(View row) {
        // The label every named row carries; drawerRows keeps only rows that have it.
        return ((TextView) row.findViewById(R.id.material_drawer_name)).getText().toString();
    }

    private static Fragment shownFragment(MainActivity main) {
        // Whatever section is currently in the main container, or null if none.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
