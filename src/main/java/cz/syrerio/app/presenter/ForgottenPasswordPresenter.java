/*
 * Drives the forgotten-password screen. It validates the email, shows progress, starts the
 * interactor request with itself as the listener, and turns the answer or failure into view calls.
 * The error and finished flags are reset by forgottenPassword, set by onSuccess or onError, and
 * read by updateView. onDestroy disposes the pending request and drops the view, after which
 * updateView does nothing.
 */
package cz.syrerio.app.presenter;

import android.text.TextUtils;

import cz.syrerio.app.R;
import cz.syrerio.app.service.forgottenpassword.ForgottenPasswordInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.view.IForgottenPasswordView;

import io.reactivex.observers.DisposableObserver;

public class ForgottenPasswordPresenter implements ForgottenPasswordInteractor.OnForgottenPasswordListener {

    private final ForgottenPasswordInteractor mForgottenPasswordInteractor;
    private DisposableObserver<ApiResponse<Info>> mDisposableObserver;
    private IForgottenPasswordView mForgottenPasswordView;
    private boolean mLoading;
    private boolean mLoadingFinished;
    /**
     * -1 means no resource-based error is pending.
     */
    private int mErrorResId = -1;
    private String mError = null;

    public ForgottenPasswordPresenter(IForgottenPasswordView forgottenPasswordView) {
        mForgottenPasswordInteractor = new ForgottenPasswordInteractor();
        mForgottenPasswordView = forgottenPasswordView;
    }

    /**
     * A reply can arrive with success false; the server's own message is preferred over the
     * generic text, and only success true marks loading finished so the info message is shown.
     */
    @Override
    public void onSuccess(String email, ApiResponse<Info> forgottenPasswordResponse) {
        mLoading = false;
        if (!forgottenPasswordResponse.success) {
            if (forgottenPasswordResponse.error != null) {
                mError = forgottenPasswordResponse.error;
            } else {
                mErrorResId = R.string.forgotten_password_general_error;
            }
        } else {
            mLoadingFinished = true;
        }
        updateView(forgottenPasswordResponse.data);
    }

    /**
     * Covers transport failures; the view's connectivity check picks between a server-connection
     * message and a no-network message.
     */
    @Override
    public void onError(Throwable error) {
        mLoading = false;
        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }
        updateView(null);
    }

    public void forgottenPassword(int appId, String email ) {
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;

        mLoadingFinished = false;

        // True means the input is invalid and no request starts.
        boolean cancel = validate(email);

        if (!cancel) {
            getView().showProgress(true);
            // Disposing the previous observer stops an earlier request's result from reaching this
            // presenter after a new one starts.
            if (mDisposableObserver != null) mDisposableObserver.dispose();
            mDisposableObserver = mForgottenPasswordInteractor.forgottenPassword(appId, email, this);
        }
    }

    /**
     * Both checks run; an empty email fails both, and the missing-email error is reported last.
     */
    private boolean validate(String email) {
        boolean cancel = false;

        if (!isEmailValid(email)) {
            getView().onEmailError(R.string.login_invalid_email);
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            getView().onEmailError(R.string.login_missing_email);
            cancel = true;
        }

        return cancel;
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Progress is hidden only on the error branches; success only calls
     * onForgottenPasswordSuccess, and only when info is present.
     */
    private void updateView(Info info) {
        if (getView() == null) return;

        if (mErrorResId != -1) {
            getView().showProgress(mLoading);
            getView().onGeneralError(mErrorResId);
        }
        if (mError != null) {
            getView().showProgress(mLoading);
            getView().onForgottenPasswordError(mError);
        }
        if (mLoadingFinished && info != null) {
            getView().onForgottenPasswordSuccess(info.getMessage());
        }
    }

    /**
     * Call when the view is destroyed so a late response cannot update it.
     */
    public void onDestroy() {
        if (mDisposableObserver != null) mDisposableObserver.dispose();
        mForgottenPasswordView = null;
    }

    private IForgottenPasswordView getView() {
        return mForgottenPasswordView;
    }
}
