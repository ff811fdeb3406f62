package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;

/**
 * View of the pass-key verification screen, driven by {@link cz.syrerio.app.presenter.VerifyPresenter}.
 */
public interface IVerifyView {
    /**
     * Stores the pass data of a successful verification.
     */
    void saveData(ApiResponse<JsonElement> response);

    void onVerifySuccess();

    void onKeyError();

    void onGeneralError(@StringRes int error);

    void onLoginError(String error);

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();
}
