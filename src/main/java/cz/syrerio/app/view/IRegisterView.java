package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;

/**
 * View of the registration screen, driven by {@link cz.syrerio.app.presenter.RegisterPresenter}.
 */
public interface IRegisterView {
    void onRegisterSuccess(ApiResponse<AppUser> response);

    void onEmailError(@StringRes int error);

    void onEmailAgainError(@StringRes int error);

    void onPasswordError(@StringRes int error);

    void onPasswordAgainError(@StringRes int error);

    void onNameError(@StringRes int error);

    void onPhoneError(@StringRes int error);

    void onBirthdateError(@StringRes int error);

    void onAddressError(@StringRes int error);

    void onGeneralError(@StringRes int error);

    void onRegisterError(String error);

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();
}
