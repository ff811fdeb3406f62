/*
 * Validates the registration form, sends the request through RegisterInteractor and reports the
 * result back to IRegisterView. register resets the error state, runs validate, which reports
 * every failing field rather than stopping at the first, and only then shows progress and starts
 * the request. The interactor answers through onSuccess or onError, which record a server message,
 * an error resource id or a finished flag; updateView turns these into view calls. onDestroy
 * disposes the pending observer and detaches the view.
 */
package cz.syrerio.app.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.register.RegisterInteractor;
import cz.syrerio.app.service.register.RegisterRequiredData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IRegisterView;

import io.reactivex.observers.DisposableObserver;

/**
 * RegisterPresenter is a presenter class for the processing of the requests from {@link IRegisterView}.
 */
public class RegisterPresenter implements RegisterInteractor.OnRegisterListener {

    /**
     * -1 means no error resource is pending; mError holds server-provided text, and updateView can
     * report both.
     */
    private int mErrorResId = -1;
    private String mError = null;
    /**
     * Passed to showProgress when an error is shown; the callbacks set it false, so showing an
     * error also hides progress.
     */
    private boolean mRegistration;
    private boolean mRegisterFinished;

    /**
     * The interactor returns the observer of each request, kept here so register and onDestroy can
     * dispose it.
     */
    private final RegisterInteractor mRegisterInteractor = new RegisterInteractor();
    private DisposableObserver<ApiResponse<AppUser>> mDisposableObserver;

    private IRegisterView mRegisterView;

    @NonNull
    private final SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Flags deciding which of name, phone, birthdate and address are mandatory and whether the
     * repeated email must match.
     */
    @NonNull
    private final RegisterRequiredData mRegisterRequiredData;

    /**
     * Constructor for the RegisterPresenter.
     *
     * @param registerView              instance of {@link IRegisterView}
     * @param sharedPreferencesManager  instance of {@link SharedPreferencesManager}
     * @param registerRequiredData      instance of {@link RegisterRequiredData}
     */
    public RegisterPresenter(@Nullable IRegisterView registerView, @NonNull SharedPreferencesManager sharedPreferencesManager, @NonNull RegisterRequiredData registerRequiredData) {
        mRegisterView = registerView;
        mSharedPreferencesManager = sharedPreferencesManager;
        mRegisterRequiredData = registerRequiredData;
    }

    /**
     * A server error text takes precedence over the generic resource; only a successful response
     * sets the finished flag, and the response is forwarded so the view receives the created user.
     */
    @Override
    public void onSuccess(String email, String password, ApiResponse<AppUser> registerResponse) {
        mRegistration = false;
        if (!registerResponse.success) {
            if (registerResponse.error != null) {
                mError = registerResponse.error;
            } else {
                mErrorResId = R.string.login_general_error;
            }
        } else {
            mRegisterFinished = true;
        }
        updateView(registerResponse);
    }

    /**
     * Calls getView without a null check; isOnline distinguishes a failed request while online
     * (connection error) from having no network at all.
     */
    @Override
    public void onError(Throwable e) {
        mRegistration = false;
        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }
        updateView(null);
    }

    /**
     * Try to register new app user with the given email and password.
     *
     * @param appId         syrerio app id
     * @param email         email
     * @param emailAgain    email again
     * @param password      password
     * @param passwordAgain password again
     * @param name          full name
     * @param phone         phone number
     * @param birthdate     birthdate
     * @param address       address
     * @param confirm       agree with conditions
     * @param emailToAdmin  if send an email to administrator
     */
    public void register(int appId, String email, String emailAgain, String password, String passwordAgain, String name, String phone, String birthdate, String address, boolean confirm, Boolean emailToAdmin) {

        // Clearing field errors and all flags first stops a previous attempt's messages or success
        // from leaking into this one.
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mRegisterFinished = false;

        // Progress is shown only after validation passes, so an invalid form starts no request.
        if (validate(email, emailAgain, password, passwordAgain, name, phone, birthdate, address)) {
            getView().showProgress(true);
            // The observer is kept so onDestroy can dispose the pending request; an earlier one
            // still pending is disposed first.
            if (mDisposableObserver != null)
                mDisposableObserver.dispose();
            // emailAgain is checked locally but not sent, while passwordAgain is passed to the
            // interactor.
            mDisposableObserver = mRegisterInteractor.register(appId, email, password, passwordAgain, name, phone, birthdate, address, confirm, emailToAdmin, this);
        }
    }

    private boolean validate(String email, String emailAgain, String password, String passwordAgain, String name, String phone, String birthdate, String address) {
        boolean isValid = true;
        // Several checks can hit the same field; for password "" and again "" the view gets
        // invalid_password, then missing_password for both fields, with the empty-password message
        // reported last.
        if (!password.equals(passwordAgain)) {
            getView().onPasswordError(R.string.register_missing_passwords_not_same);
            isValid = false;
        }
        // Minimum length is 6, so "abc12" (5 characters) fails even when both entries match.
        if (password.length() < 6) {
            getView().onPasswordError(R.string.register_invalid_password);
            isValid = false;
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            getView().onPasswordAgainError(R.string.register_missing_password);
            isValid = false;
        }
        if (TextUtils.isEmpty(password)) {
            getView().onPasswordError(R.string.register_missing_password);
            isValid = false;
        }
        if (TextUtils.isEmpty(email)) {
            getView().onEmailError(R.string.register_missing_email);
            isValid = false;
        }
        // An empty email also lacks "@", so it gets the missing message and then the invalid one.
        if (!isEmailValid(email)) {
            getView().onEmailError(R.string.register_invalid_email);
            isValid = false;
        }
        // Optional fields are flagged only when RegisterRequiredData marks them mandatory and they
        // are empty.
        if (mRegisterRequiredData.getName() && TextUtils.isEmpty(name)) {
            getView().onNameError(R.string.register_missing_name);
            isValid = false;
        }
        if (mRegisterRequiredData.getPhone() && TextUtils.isEmpty(phone)) {
            getView().onPhoneError(R.string.register_missing_phone);
            isValid = false;
        }
        if (mRegisterRequiredData.getBirthdate() && TextUtils.isEmpty(birthdate)) {
            getView().onBirthdateError(R.string.register_missing_birthdate);
            isValid = false;
        }
        if (mRegisterRequiredData.getAddress()  && TextUtils.isEmpty(address)) {
            getView().onAddressError(R.string.register_missing_address);
            isValid = false;
        }
        // The repeated email is compared only when that confirmation is required; otherwise
        // emailAgain is ignored.
        if (mRegisterRequiredData.getEmailAgain() && !email.equals(emailAgain)) {
            getView().onEmailAgainError(R.string.register_missing_emails_not_same);
            isValid = false;
        }
        return isValid;
    }

    /**
     * The only format rule is the presence of "@"; "a@" passes.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Returns silently once the view is detached; a success response is delivered only when the
     * finished flag is set.
     */
    private void updateView(ApiResponse<AppUser> registerResponse) {
        if (getView() == null) {
            return;
        }
        if (mErrorResId != -1) {
            getView().showProgress(mRegistration);
            getView().onGeneralError(mErrorResId);
        }
        if (mError != null) {
            getView().showProgress(mRegistration);
            getView().onRegisterError(mError);
        }
        if (mRegisterFinished) {
            getView().onRegisterSuccess(registerResponse);
        }
    }

    /**
     * Disposes the Presenters - sets variable {@link #mRegisterView} with {@code null}.
     */
    public void onDestroy() {
        // Disposing first ensures no callback from the pending request reaches this presenter
        // after the view is released.
        if (mDisposableObserver != null)
            mDisposableObserver.dispose();
        mRegisterView = null;
    }

    /**
     * Null after onDestroy; register, validate and onError use it without checking.
     */
    private IRegisterView getView() {
        return mRegisterView;
    }
}
