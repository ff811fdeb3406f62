package cz.syrerio.app.view.activity;

import android.os.Bundle;

import cz.syrerio.app.service.model.CustomIntroPageType;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.dialog.custom.LoginRegisterDialogFragment;

/**
 * Intro gate opened by {@link LoadingActivity}: by AppData.customIntroPage it shows the
 * login/register dialog (login, login-register) or the pass-key form (the pass types). The
 * extras it got are handed on to the next screen.
 */
public class IntroActivity extends BaseActivity implements LoginRegisterDialogFragment.OnButtonClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Also reconnects a dialog restored after recreation
        getSupportFragmentManager().addFragmentOnAttachListener((fm, fragment) -> {
            if (fragment instanceof LoginRegisterDialogFragment) {
                ((LoginRegisterDialogFragment) fragment).setOnButtonClickListener(this);
            }
        });
        super.onCreate(savedInstanceState);

        ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
        AppData appData = holder.hasExtra("app_data")
                ? (AppData) holder.getExtra("app_data")
                : (AppData) getIntent().getSerializableExtra("app_data");
        String type = appData != null ? appData.getCustomIntroPage() : null;

        if (CustomIntroPageType.LOGIN.equals(type) || CustomIntroPageType.LOGIN_REGISTER.equals(type)) {
            // The dialog is the gate: it stays open behind the login and register screens
            if (savedInstanceState == null) {
                showLoginRegisterDialog(new Theme(appData), appData.getLoginText()).setCancelable(false);
            }
        } else if (CustomIntroPageType.SENIOR_PAS.equals(type) || CustomIntroPageType.RODINNE_PASY.equals(type)
                || CustomIntroPageType.RODINNE_PASY_JMK.equals(type)) {
            startCustomActivity(VerifyActivity.class, true);
        } else {
            startMainActivity();
        }
    }

    @Override
    public void onLoginButtonClick() {
        startCustomActivity(LoginActivity.class, false);
    }

    @Override
    public void onRegisterButtonClick() {
        startCustomActivity(RegisterActivity.class, false);
    }
}
