/*
 * Runs the account flows from app start under Robolectric, each test against a StandIn server that
 * serves app data edited by a JSON lambda. A test starts the server, launches an activity through
 * AppRunner, then types, clicks and answers dialogs through the Screens helpers. It then checks
 * the views, the SharedPreferencesManager fields and, where the server keeps a record, its
 * state.json. setUp fetches the preferences before each test, and tearDown stops the server that
 * every test has assigned to standIn. drawerItem finds main-screen drawer entries by identifier,
 * to show whether an entry appears or is gone.
 */
package cz.syrerio.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import com.facebook.FacebookActivity;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonArray;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ForgottenPasswordActivity;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Login (AppData.loginPage), the Facebook button, forgotten password and account deletion, each
 * from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Assigned first in every test and stopped in tearDown, so no server outlives its test.
     */
    private StandIn standIn;
    /**
     * Tests seed a stored login through it and afterwards read back what the app saved.
     */
    private SharedPreferencesManager prefs;

    /**
     * Runs before each test, so prefs always belongs to the current Robolectric application.
     */
    @Before
    public void setUp() throws Exception {
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void loginRejectsEmptyEmailAndWrongPasswordThenStoresUserAndOpensMain() throws Exception {
        // The edit sets loginPage to true before the server starts serving the data.
        standIn = StandIn.start(app -> app.addProperty("loginPage", true));
        LoginActivity login = AppRunner.startApp(LoginActivity.class);
        // the sample app gives no loginColor
        assertTrue(AppRunner.readableOnTint(login.findViewById(R.id.login_btn)));

        // Only the password is filled, so the click must stop at the empty-email check and put an
        // error on that field.
        Screens.type(login, R.id.login_password_input, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertNotNull(Screens.error(login, R.id.login_email_input));

        Screens.type(login, R.id.login_email_input, "jana@example.com");
        // A wrong password reaches the server, which refuses it; the refusal shows as a dialog,
        // and nothing is stored.
        Screens.type(login, R.id.login_password_input, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Wrong password", Screens.answerDialog(null));
        assertFalse(prefs.isLoggedIn());

        Screens.type(login, R.id.login_password_input, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        // follow returns the MainActivity the login screen starts, so a null here means login did
        // not move on.
        assertNotNull(AppRunner.follow(login, MainActivity.class));
        assertEquals("jana@example.com", prefs.getLoggedInEmail());
        assertEquals(1, prefs.getLoggedInId());
        assertEquals("Jana Novak", prefs.getLoggedInName());
        assertEquals("secret1", prefs.getLoggedInPassword());
        // The raw value under logged_in_password in syrerio_prefs must differ from the typed
        // password, while getLoggedInPassword above returns it as typed.
        assertNotEquals("secret1", login.getSharedPreferences("syrerio_prefs", 0).getString("logged_in_password", null));
    }

    @Test
    public void storedUserIsLoggedInAgainAtStartUntilTheServerRefuses() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("loginPage", true));
        // With the correct stored password, the start-up login succeeds and the app stays on the
        // main screen.
        prefs.setLoggedIn("jana@example.com", "secret1", 1, "Jana Novak", null, null, null);
        assertNotNull(AppRunner.startApp(MainActivity.class));

        // Here the server refuses the stored password, so the app is expected to land on
        // LoginActivity and clear the stored user.
        prefs.setLoggedIn("jana@example.com", "old password", 1, "Jana Novak", null, null, null);
        assertNotNull(AppRunner.startApp(LoginActivity.class));
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void facebookMethodReplacesTheFormWithFacebookLoginButton() throws Exception {
        standIn = StandIn.start(app -> {
            app.addProperty("loginPage", true);
            // Facebook is the only login method listed, so the email form has nothing to show
            // beside it.
            JsonArray methods = new JsonArray();
            methods.add("facebook");
            app.add("loginMethods", methods);
        });
        LoginActivity login = AppRunner.startApp(LoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.login_email_input).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_forgotten_password).getVisibility());

        // The Facebook button is expected as the first child of the methods container; another
        // view there makes this cast fail.
        LoginButton facebook = (LoginButton) ((ViewGroup) login.findViewById(R.id.login_methods_container)).getChildAt(0);
        facebook.performClick();
        // A condition that is already true still has the main looper idled once, so the activity
        // started by the click is recorded before it is read.
        Screens.until(() -> true);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordFromLoginAsksForEmailThenServerSendsInstructions() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("loginPage", true));
        LoginActivity login = AppRunner.startApp(LoginActivity.class);
        login.findViewById(R.id.login_forgotten_password).performClick();
        ForgottenPasswordActivity screen = AppRunner.follow(login, ForgottenPasswordActivity.class);
        assertTrue(AppRunner.readableOnTint(screen.findViewById(R.id.forgotten_password_btn)));

        screen.findViewById(R.id.forgotten_password_btn).performClick();
        // With the field empty, the presenter reports login_missing_email on the email layout and
        // sends no request.
        assertEquals(screen.getString(R.string.login_missing_email), Screens.error(screen, R.id.forgotten_password_email_input));

        Screens.type(screen, R.id.forgotten_password_email_input, "jana@example.com");
        screen.findViewById(R.id.forgotten_password_btn).performClick();
        assertEquals("Instructions for a new password were sent to jana@example.com", Screens.answerDialog(null));
        // After the success dialog is answered, the screen finishes by itself.
        assertTrue(screen.isFinishing());
        String state = new String(Files.readAllBytes(standIn.server.stateDir().resolve("state.json")), "UTF-8");
        // The (?s) flag lets . cross newlines. [^}]* keeps the match inside the first object of
        // passwordResets, so that object must hold the quoted address. The whole state is the
        // failure message.
        assertTrue(state, state.matches("(?s).*\"passwordResets\":\\[\\{[^}]*\"jana@example.com\".*"));
    }

    /** Sent twice, then the screen is left while the server is out of reach: no failure reaches it. */
    @Test
    public void forgottenPasswordSentTwiceThenLeftKeepsNoFailure() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("loginPage", true));
        LoginActivity login = AppRunner.startApp(LoginActivity.class);
        login.findViewById(R.id.login_forgotten_password).performClick();
        // The screen reached from login only provides its intent; a separate controller is built
        // from it so the test can destroy that screen itself.
        Intent intent = AppRunner.follow(login, ForgottenPasswordActivity.class).getIntent();
        ActivityController<ForgottenPasswordActivity> screen = Robolectric.buildActivity(ForgottenPasswordActivity.class, intent).setup();
        // Stopping the server first makes both requests fail.
        standIn.stop();
        // each request fails at once and its failure waits on the main looper; what the app throws
        // there is kept
        List<Throwable> thrown = new ArrayList<>();
        // With the trampoline, io work runs at once on the calling thread, so each request has
        // failed before the click returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Errors RxJava cannot deliver go to this handler instead of being thrown, so they can be
        // compared at the end.
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            Screens.type(screen.get(), R.id.forgotten_password_email_input, "jana@example.com");
            screen.get().findViewById(R.id.forgotten_password_btn).performClick();
            screen.get().findViewById(R.id.forgotten_password_btn).performClick();
            screen.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Resetting in finally keeps the trampoline and the handler out of any later test,
            // even when a step above throws.
            RxJavaPlugins.reset();
        }
        // An empty list means that no error reached RxJava's handler, neither during the clicks
        // nor while the failures queued on the main looper ran after destroy.
        assertEquals(new ArrayList<>(), thrown);
    }

    @Test
    public void deleteAccountInSettingsAsksPasswordThenLogsOutOnMainScreen() throws Exception {
        // "My program" is shown to logged-in users only
        standIn = StandIn.start(app -> app.getAsJsonArray("sections").get(7).getAsJsonObject().addProperty("onlyLoggedIn", true));
        // The stored user is logged in again at start, so the main screen opens as that user.
        prefs.setLoggedIn("jana@example.com", "secret1", 1, "Jana Novak", null, null, null);
        MainActivity main = AppRunner.startApp(MainActivity.class);
        // mDrawer is private, so reflection is the only way to reach the drawer built by
        // MainActivity.
        Field field = MainActivity.class.getDeclaredField("mDrawer");
        field.setAccessible(true);
        Drawer drawer = (Drawer) field.get(main);
        // The item with identifier 8 is there only while the user is logged in.
        assertNotNull(drawerItem(drawer, 8));
        IDrawerItem<?> settingsItem = drawerItem(drawer, MainPresenter.SETTINGS_SECTION_ID);
        // The drawer's own click listener is called with the item's position, as a tap on the
        // settings row would do.
        drawer.getOnDrawerItemClickListener().onItemClick(null, drawer.getPosition(settingsItem), settingsItem);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the start for result, so SettingsActivity is built from the
        // recorded intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        Screens.until(() -> true);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The account category is shown only to a logged-in user, and the delete preference
        // belongs to it.
        assertTrue(fragment.findPreference("preference_category_account").isVisible());

        fragment.findPreference(settings.getString(R.string.preference_delete_account_key)).performClick();
        // The first dialog confirms deletion. The second, answered next, takes the password, and a
        // wrong one brings a third dialog with the server's refusal.
        assertEquals(settings.getString(R.string.account_deletion_delete), Screens.answerDialog(null));
        Screens.answerDialog("wrong");
        assertEquals("Wrong password", Screens.answerDialog(null));
        // A refused password keeps the settings screen open, so the user can try again.
        assertFalse(settings.isFinishing());

        fragment.findPreference(settings.getString(R.string.preference_delete_account_key)).performClick();
        Screens.answerDialog(null);
        Screens.answerDialog("secret1");
        Screens.until(settings::isFinishing);
        // The settings result is handed back to MainActivity by hand, because the two activities
        // were built separately.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Screens.until(() -> true);
        assertFalse(prefs.isLoggedIn());
        // After logout, the item for logged-in users is gone from the drawer.
        assertNull(drawerItem(drawer, 8));
        String state = new String(Files.readAllBytes(standIn.server.stateDir().resolve("state.json")), "UTF-8");
        // The deleted account's address must appear nowhere in the server state.
        assertFalse(state, state.contains("jana@example.com"));
    }

    /**
     * Looks only at CustomPrimaryDrawerItem entries and returns the first whose identifier
     * matches, or null when none does, which lets tests assert an entry is gone.
     */
    private static IDrawerItem<?> drawerItem(Drawer drawer, int id) {
        for (IDrawerItem<?> item : drawer.getDrawerItems()) {
            if (item instanceof CustomPrimaryDrawerItem && item.getIdentifier() == id) {
                return item;
            }
        }
        return null;
    }
}
