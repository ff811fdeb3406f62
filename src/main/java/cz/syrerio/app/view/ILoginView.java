package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;

/**
 * Login screen driven by LoginPresenter.
 */
public interface ILoginView {

    void onLoginSuccess(ApiResponse<AppUser> response);

    void onEmailError(@StringRes int error);

    void onPasswordError(@StringRes int error);

    void onGeneralError(@StringRes int error);

    /**
     * error is the server's message.
     */
    void onLoginError(String error);

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();
}
