package cz.syrerio.app.view;

import androidx.annotation.StringRes;

/**
 * Forgotten password screen driven by ForgottenPasswordPresenter.
 */
public interface IForgottenPasswordView {

    /**
     * message is the server's confirmation text.
     */
    void onForgottenPasswordSuccess(String message);

    void onEmailError(@StringRes int message);

    void onGeneralError(@StringRes int message);

    /**
     * message is the server's error text.
     */
    void onForgottenPasswordError(String message);

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();
}
