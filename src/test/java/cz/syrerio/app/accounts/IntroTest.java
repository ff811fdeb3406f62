/*
 * Starts the app from its launcher with AppRunner against a local app-manager server whose
 * app.json is edited per test, then drives the gate screens by typing and tapping. The register,
 * pass-key and PIN tests each try a rejected input, then an accepted one, and check what the
 * server or the preferences kept. AppRunner acts only on the language chooser, so a start that
 * reaches MainActivity has passed every gate. The preferences instance is shared across a test's
 * several starts.
 */
package cz.syrerio.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.IntroActivity;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.PinCodeActivity;
import cz.syrerio.app.view.activity.RegisterActivity;
import cz.syrerio.app.view.activity.VerifyActivity;
import cz.syrerio.app.view.activity.WebViewActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The gates before the main screen (AppData.customIntroPage, pinCode): the intro screen with its
 * register and pass-key forms, and the PIN lock, each from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, used for a pass valid until tomorrow
     * or expired since yesterday.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Assigned inside each test, since the app.json edit differs per test; tearDown stops
     * whichever server is current.
     */
    private StandIn standIn;
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void registerFromIntroDialogChecksPasswordsThenOpensLoginOrPayment() throws Exception {
        // With login-register the start stops on IntroActivity, whose dialog fragment holds the
        // login and register buttons.
        standIn = StandIn.start(app -> app.addProperty("customIntroPage", "login-register"));
        IntroActivity intro = AppRunner.startApp(IntroActivity.class);
        View dialog = ((DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("fragment_dialog")).requireView();
        // the sample app gives no loginColor / registerColor
        assertTrue(AppRunner.readableOnTint(dialog.findViewById(R.id.login_btn)));
        assertTrue(AppRunner.readableOnTint(dialog.findViewById(R.id.login_register)));
        dialog.findViewById(R.id.login_btn).performClick();
        // The started intent is only taken, not followed, so the intro stays current for the
        // register tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.login_register).performClick();
        RegisterActivity register = AppRunner.follow(intro, RegisterActivity.class);
        assertTrue(AppRunner.readableOnTint(register.findViewById(R.id.register_btn)));
        // the box is sent as the newsletter consent
        assertTrue(((TextView) register.findViewById(R.id.register_confirm)).getText().toString().contains("newsletter"));

        // Different passwords keep the user on the form, with the error on the password field.
        fill(register, "new@example.com", "secret9", "secret8");
        assertEquals(register.getString(R.string.register_missing_passwords_not_same), Screens.error(register, R.id.register_password_input));
        fill(register, "new@example.com", "secret9", "secret9");
        assertNotNull(AppRunner.follow(register, LoginActivity.class));
        assertTrue(register.isFinishing());
        // The new address in the server's state.json shows that the registration reached the
        // server.
        assertTrue(new String(Files.readAllBytes(standIn.server.stateDir().resolve("state.json")), "UTF-8").contains("new@example.com"));

        // The server asks new users of this app to pay
        Path users = standIn.dataDir.resolve("apps/1001/users.json");
        // Every null paymentLink becomes a template; the server's ${server} and {id} fill in,
        // giving the expected URL base + pages/payment.html?user=4.
        Files.write(users, new String(Files.readAllBytes(users), "UTF-8")
                .replace("\"paymentLink\": null", "\"paymentLink\": \"${server}pages/payment.html?user={id}\"").getBytes("UTF-8"));
        // A fresh form from the same intent, since the first one has finished.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, register.getIntent()).setup().get();
        fill(again, "paying@example.com", "secret9", "secret9");
        WebViewActivity payment = AppRunner.follow(again, WebViewActivity.class);
        assertEquals(standIn.server.baseUrl() + "pages/payment.html?user=4", payment.getIntent().getStringExtra("url"));
        assertEquals("paying@example.com", payment.getIntent().getStringExtra("user_email"));
    }

    @Test
    public void passKeyFormRejectsUnknownKeyThenStoresPassAndOpensMain() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("customIntroPage", "seniorpas"));
        VerifyActivity verify = AppRunner.startApp(VerifyActivity.class);
        assertTrue(AppRunner.readableOnTint(verify.findViewById(R.id.verify_btn)));

        Screens.type(verify, R.id.verify_key_input, "SP-0000");
        verify.findViewById(R.id.verify_btn).performClick();
        // An unknown key is answered with the server's text in a dialog, and no key is saved.
        assertEquals("Unknown key", Screens.answerDialog(null));
        assertNull(prefs.getVerifiedKey());

        Screens.type(verify, R.id.verify_key_input, "SP-1001-0001");
        verify.findViewById(R.id.verify_btn).performClick();
        // A known key leads on to MainActivity and saves both the key and the pass the server
        // returned.
        assertNotNull(AppRunner.follow(verify, MainActivity.class));
        assertEquals("SP-1001-0001", prefs.getVerifiedKey());
        SeniorPasData pass = prefs.getSeniorPasData();
        assertEquals("Jana Novak", pass.getFullName());
        // An expired pass would make the next start stop on the form again, as the gate test
        // shows.
        assertTrue(pass.getValidTo().after(new Date()));
    }

    /** A second tap while the key is checked, then the screen is left: no answer reaches it. */
    @Test
    public void passKeySentTwiceThenLeftKeepsNoAnswer() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("customIntroPage", "seniorpas"));
        Intent intent = AppRunner.startApp(VerifyActivity.class).getIntent();
        // The first start only supplies an intent carrying app_data; a controller is needed so the
        // test can destroy the activity.
        ActivityController<VerifyActivity> verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup();
        // each request is answered at once and its result waits on the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            Screens.type(verify.get(), R.id.verify_key_input, "SP-1001-0001");
            verify.get().findViewById(R.id.verify_btn).performClick();
            verify.get().findViewById(R.id.verify_btn).performClick();
            // Destroyed before the looper runs, so both pending answers arrive only after
            // onDestroy.
            verify.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally, so the trampoline scheduler does not reach other tests.
            RxJavaPlugins.reset();
        }
        assertNull(prefs.getVerifiedKey());
    }

    @Test
    public void introGateLetsInLoggedInUsersAndValidPassesOnly() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("customIntroPage", "login-register"));
        // A logged-in user passes the login-register gate without seeing the intro.
        prefs.setLoggedIn("jana@example.com", "secret1", 1, "Jana Novak", null, null, null);
        assertNotNull(AppRunner.startApp(MainActivity.class));
        // Stopped early because the next start needs a server with another app.json; tearDown
        // stops the second one.
        standIn.stop();

        standIn = StandIn.start(app -> app.addProperty("customIntroPage", "seniorpas"));
        prefs.setVerifiedKey("SP-1001-0001");
        prefs.setSeniorPasData(pass(new Date(System.currentTimeMillis() + DAY)));
        assertNotNull(AppRunner.startApp(MainActivity.class));

        // The same key with a pass expired yesterday sends the start back to the key form.
        prefs.setSeniorPasData(pass(new Date(System.currentTimeMillis() - DAY)));
        assertNotNull(AppRunner.startApp(VerifyActivity.class));
    }

    @Test
    public void pinLockRejectsWrongPinThenRemembersTheRightOne() throws Exception {
        // The app's pinCode is only the hash of 1234; the typed PIN is checked against it.
        String hash = SecurityUtils.getPinCodeHash("1234");
        standIn = StandIn.start(app -> app.addProperty("pinCode", hash));
        PinCodeActivity lock = AppRunner.startApp(PinCodeActivity.class);
        assertTrue(AppRunner.readableOnTint(lock.findViewById(R.id.pin_code_btn)));

        ((android.widget.TextView) lock.findViewById(R.id.pin_code)).setText("4321");
        lock.findViewById(R.id.pin_code_btn).performClick();
        // A wrong PIN shows the pin_code_wrong text and saves no hash.
        assertEquals(lock.getString(R.string.pin_code_wrong), Screens.answerDialog(null));
        assertNull(prefs.getPinCodeHash());

        ((android.widget.TextView) lock.findViewById(R.id.pin_code)).setText("1234");
        lock.findViewById(R.id.pin_code_btn).performClick();
        assertNotNull(AppRunner.follow(lock, MainActivity.class));
        assertEquals(hash, prefs.getPinCodeHash());
        // AppRunner cannot type a PIN, so reaching MainActivity again shows that the saved hash
        // skips the lock.
        assertNotNull(AppRunner.startApp(MainActivity.class));
    }

    private static void fill(RegisterActivity register, String email, String password, String passwordAgain) {
        Screens.type(register, R.id.register_email_input, email);
        Screens.type(register, R.id.register_password_input, password);
        Screens.type(register, R.id.register_password_again_input, passwordAgain);
        register.findViewById(R.id.register_btn).performClick();
    }

    private static SeniorPasData pass(Date validTo) {
        return new SeniorPasData("SP-1001-0001", 1, "South Moravia", "Jana", "Novak", 1950, validTo);
    }
}
