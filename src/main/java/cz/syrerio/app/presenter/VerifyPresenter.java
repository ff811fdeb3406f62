package cz.syrerio.app.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

import cz.syrerio.app.R;
import cz.syrerio.app.service.login.VerifyInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IVerifyView;

import io.reactivex.observers.DisposableObserver;

/**
 * VerifyPresenter is a presenter class for the processing of the requests from {@link IVerifyView}.
 */
public class VerifyPresenter implements VerifyInteractor.OnVerifyListener {

    private int mErrorResId = -1;
    private String mError = null;
    private boolean mLogging;
    private boolean mLoggingFinished;

    private final VerifyInteractor mVerifyInteractor = new VerifyInteractor();
    private DisposableObserver<ApiResponse<JsonElement>> mDisposableObserver;

    private IVerifyView mVerifyView;

    @NonNull
    private final SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Constructor for the verifyPresenter.
     *
     * @param verifyView                instance of {@link IVerifyView}
     * @param sharedPreferencesManager  instance of {@link SharedPreferencesManager}
     */
    public VerifyPresenter(@Nullable IVerifyView verifyView, @NonNull SharedPreferencesManager sharedPreferencesManager) {
        mVerifyView = verifyView;
        mSharedPreferencesManager = sharedPreferencesManager;
    }

    @Override
    public void onSuccess(String key, ApiResponse<JsonElement> verifyResponse) {
        mLogging = false;
        // On failure, a server message takes precedence over the generic verify error.
        if (!verifyResponse.success) {
            if (verifyResponse.error != null) {
                mError = verifyResponse.error;
            } else {
                mErrorResId = R.string.verify_general_error;
            }
        } else {
            // The key is stored and the data saved before the view is told of success. This call
            // dereferences the view without a null check.
            mSharedPreferencesManager.setVerifiedKey(key);
            getView().saveData(verifyResponse);
            mLoggingFinished = true;
        }
        updateView();
    }

    @Override
    public void onError(Throwable t) {
        mLogging = false;
        // This is not guarded against a detached view, unlike updateView.
        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }
        updateView();
    }

    /**
     * Try to verify app user with the given key.
     *
     * @param appId  syrerio app id
     * @param key    verify key
     */
    public void verify(int appId, String key) {

        // The previous outcome is cleared so that a new attempt does not repeat an old error or
        // success.
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mLoggingFinished = false;

        if (validate(key)) {
            getView().showProgress(true);
            // The returned observer is kept so onDestroy can cancel an in-flight verification; an
            // earlier one still running is cancelled first.
            if (mDisposableObserver != null)
                mDisposableObserver.dispose();
            mDisposableObserver = mVerifyInteractor.verify(appId, key, this);
        }
    }

    private boolean validate(String key) {
        boolean isValid = true;
        if (TextUtils.isEmpty(key)) {
            getView().onKeyError();
            isValid = false;
        }
        return isValid;
    }

    private void updateView() {
        if (getView() == null) {
            return;
        }
        // The -1 sentinel means no resource error. A server message and a resource error are
        // reported independently.
        if (mErrorResId != -1) {
            getView().showProgress(mLogging);
            getView().onGeneralError(mErrorResId);
        }
        if (mError != null) {
            getView().showProgress(mLogging);
            getView().onLoginError(mError);
        }
        if (mLoggingFinished) {
            getView().onVerifySuccess();
        }
    }

    /**
     * Disposes the Presenters - sets variable {@link #mVerifyView} with {@code null}.
     */
    public void onDestroy() {
        if (mDisposableObserver != null)
            mDisposableObserver.dispose();
        mVerifyView = null;
    }

    private IVerifyView getView() {
        return mVerifyView;
    }
}
