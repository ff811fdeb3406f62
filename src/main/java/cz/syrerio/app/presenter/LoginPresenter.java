/*
 * Validates login input, sends the login through LoginInteractor and turns the listener callbacks
 * into view updates. `login` resets the error and finished flags, `onSuccess` and `onError` set
 * them, and `updateView` reads them to show errors or report success.
 */
package cz.syrerio.app.presenter;

import android.text.TextUtils;

import cz.syrerio.app.R;
import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;

import io.reactivex.observers.DisposableObserver;

public class LoginPresenter implements LoginInteractor.OnLoginListener {
    private ILoginView mLoginView;
    private boolean mLogging;
    private boolean mLoggingFinished;
    /**
     * -1 means no resource error. Any other value is a string resource id that `updateView` shows.
     */
    private int mErrorResId = -1;
    private String mError = null;
    private final LoginInteractor mLoginInteractor;
    private final SharedPreferencesManager mSharedPreferencesManager;
    /**
     * The latest login request. It is disposed before a new one starts and in `onDestroy`, so only
     * the newest request reaches the listener.
     */
    private DisposableObserver<ApiResponse<AppUser>> mDisposableObserver;

    public LoginPresenter(ILoginView loginView,
                          SharedPreferencesManager sharedPreferencesManager) {

        mLoginView = loginView;
        mLoginInteractor = new LoginInteractor();
        mSharedPreferencesManager = sharedPreferencesManager;
    }

    @Override
    public void onSuccess(String mail, String password, ApiResponse<AppUser> loginResponse) {
        mLogging = false;

        // A server error message is preferred, and the generic resource is the fallback.
        if (!loginResponse.success) {
            if (loginResponse.error != null) {
                mError = loginResponse.error;
            } else {
                mErrorResId = R.string.login_general_error;
            }
        } else {
            AppUser appUser = loginResponse.data;
            // Credentials are only saved for an active user, but the login counts as finished
            // either way.
            if (appUser.getActive()) {
                mSharedPreferencesManager.setLoggedIn(mail, password, appUser.getId(), appUser.getName(),
                        appUser.getPhone(), appUser.getBirthdate(), appUser.getAddress());
            }

            mLoggingFinished = true;
        }

        updateView(loginResponse);
    }

    @Override
    public void onError(Throwable error) {
        mLogging = false;

        // Being online means the server could not be reached, while being offline means a network
        // error.
        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error; // error during connecting to server
        } else {
            mErrorResId = R.string.login_network_error;
        }

        updateView(null);
    }

    /**
     * Flags are cleared before validating, so errors from an earlier attempt are not shown again.
     */
    public void login(final int appId, final String mail, final String password) {
        getView().clearErrors();

        mErrorResId = -1;
        mError = null;
        mLoggingFinished = false;

        if (validate(mail, password)) {
            getView().showProgress(true);

            if (mDisposableObserver != null) {
                mDisposableObserver.dispose();
            }
            mDisposableObserver = mLoginInteractor.login(appId, mail, password, this);
        }
    }

    /**
     * Every check runs even after one fails, so all errors are shown together. An empty mail
     * reports the missing-email error and then the invalid-email error.
     */
    private boolean validate(String mail, String password) {
        boolean valid = true;

        if (TextUtils.isEmpty(password)) {
            valid = false;
            getView().onPasswordError(R.string.login_missing_password);
        }

        if (TextUtils.isEmpty(mail)) {
            valid = false;
            getView().onEmailError(R.string.login_missing_email);
        }

        if (!isEmailValid(mail)) {
            valid = false;
            getView().onEmailError(R.string.login_invalid_email);
        }

        return valid;
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private void updateView(ApiResponse<AppUser> loginResponse) {
        if (getView() == null) {
            return;
        }

        // Progress is turned off together with each error, because `mLogging` is false once a
        // callback has run.
        if (mErrorResId != -1) {
            getView().showProgress(mLogging);
            getView().onGeneralError(mErrorResId);
        }

        if (mError != null) {
            getView().showProgress(mLogging);
            getView().onLoginError(mError);
        }

        if (mLoggingFinished) {
            getView().onLoginSuccess(loginResponse);
        }
    }

    public void onDestroy() {
        if (mDisposableObserver != null) {
            mDisposableObserver.dispose();
        }

        mLoginView = null;
    }

    private ILoginView getView() {
        return mLoginView;
    }
}
