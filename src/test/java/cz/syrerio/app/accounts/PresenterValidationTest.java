/*
 * Calls each account presenter directly with invalid input and checks the exact, ordered list of
 * calls its view receives. The views are Screens.recorder proxies: each call is recorded as the
 * method name plus its first argument, so string resource ids show as their int values, and
 * boolean methods answer true. Because the order of entries matters, these lists also fix the
 * order in which each presenter runs its checks. A check that fails means the presenter reports
 * the error and goes no further.
 */
package cz.syrerio.app.accounts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.ForgottenPasswordPresenter;
import cz.syrerio.app.presenter.LoginPresenter;
import cz.syrerio.app.presenter.RegisterPresenter;
import cz.syrerio.app.presenter.VerifyPresenter;
import cz.syrerio.app.service.register.RegisterRequiredData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IForgottenPasswordView;
import cz.syrerio.app.view.ILoginView;
import cz.syrerio.app.view.IRegisterView;
import cz.syrerio.app.view.IVerifyView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * What the account presenters tell their views about invalid input (no request is sent then, so
 * no progress is shown).
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterValidationTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> calls = new ArrayList<>();
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginNeedsPasswordAndEmailWithAt() {
        // The recorder stands in for a real view, so only the presenter's calls on it are
        // recorded.
        LoginPresenter presenter = new LoginPresenter(Screens.recorder(ILoginView.class, calls), prefs);
        // Empty email and password give four entries: clearErrors, missing password, then both
        // missing and invalid email, since an empty email also lacks an at sign.
        presenter.login(1001, "", "");
        // A filled password and an email without an at sign give only clearErrors and the
        // invalid-email error.
        presenter.login(1001, "jana", "secret1");
        assertEquals(asList("clearErrors", "onPasswordError " + R.string.login_missing_password,
                "onEmailError " + R.string.login_missing_email, "onEmailError " + R.string.login_invalid_email,
                "clearErrors", "onEmailError " + R.string.login_invalid_email), calls);
    }

    @Test
    public void registerChecksPasswordsEmailAndTheRequiredFields() {
        RegisterPresenter presenter = new RegisterPresenter(Screens.recorder(IRegisterView.class, calls), prefs,
                new RegisterRequiredData(true, true, true, true, true));
        // With everything empty, the password gets both an invalid and a missing error, and the
        // email gets both missing and invalid, before the required fields are checked.
        presenter.register(1001, "", "", "", "", "", "", "", "", false, null);
        assertEquals(asList("clearErrors", "onPasswordError " + R.string.register_invalid_password,
                "onPasswordAgainError " + R.string.register_missing_password,
                "onPasswordError " + R.string.register_missing_password,
                "onEmailError " + R.string.register_missing_email, "onEmailError " + R.string.register_invalid_email,
                "onNameError " + R.string.register_missing_name, "onPhoneError " + R.string.register_missing_phone,
                "onBirthdateError " + R.string.register_missing_birthdate,
                "onAddressError " + R.string.register_missing_address), calls);

        // The list is cleared, so the next assertion sees only the second call.
        calls.clear();
        // Every field is filled, but the emails and the passwords differ, so only the two not-same
        // errors follow clearErrors.
        presenter.register(1001, "a@b.cz", "b@b.cz", "secret1", "secret2", "A", "1", "2000-01-01", "B", false, null);
        assertEquals(asList("clearErrors", "onPasswordError " + R.string.register_missing_passwords_not_same,
                "onEmailAgainError " + R.string.register_missing_emails_not_same), calls);
    }

    @Test
    public void forgottenPasswordNeedsEmailWithAt() {
        ForgottenPasswordPresenter presenter = new ForgottenPasswordPresenter(Screens.recorder(IForgottenPasswordView.class, calls));
        // Unlike login, the empty email here is reported invalid before it is reported missing, as
        // the expected order shows.
        presenter.forgottenPassword(1001, "");
        presenter.forgottenPassword(1001, "jana");
        assertEquals(asList("clearErrors", "onEmailError " + R.string.login_invalid_email,
                "onEmailError " + R.string.login_missing_email,
                "clearErrors", "onEmailError " + R.string.login_invalid_email), calls);
    }

    @Test
    public void verifyNeedsKey() {
        // onKeyError takes no argument, so the recorder adds no suffix to its entry.
        new VerifyPresenter(Screens.recorder(IVerifyView.class, calls), prefs).verify(1001, "");
        assertEquals(asList("clearErrors", "onKeyError"), calls);
    }
}
