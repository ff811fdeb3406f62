/*
 * Runs the pass-key step of the intro. It reads the AppData passed in, tints the verify button
 * with its login colour and, on a tap, hands the app id and the typed key to a VerifyPresenter
 * that is given this activity as its IVerifyView. The answers come back through the view methods
 * here: showProgress swaps the form and the spinner, clearErrors and onKeyError mark the key
 * field, the two error methods bring the form back with an alert, saveData stores the returned
 * pass and onVerifySuccess calls startMainActivity.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.presenter.VerifyPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.CustomIntroPageType;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IVerifyView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import timber.log.Timber;

/**
 * Pass-key form for the pass intro pages (seniorpas, rodinnepasy, rodinnepasy-jmk); the request
 * is made by {@link VerifyPresenter}.
 */
public class VerifyActivity extends BaseActivity implements IVerifyView {

    /**
     * Made on first use by getPresenter, so verify and onDestroy share one instance.
     */
    private VerifyPresenter mVerifyPresenter;

    private ScrollView mVerifyForm;
    private TextInputLayout mVerifyKey;
    private Button mVerifyButton;
    private ProgressBar mVerifyProgress;

    /**
     * Stays null when neither source holds app_data; the button then gets no click listener, so no
     * request can start.
     */
    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        mVerifyForm = findViewById(R.id.verify_form);
        mVerifyKey = findViewById(R.id.verify_key_input);
        mVerifyButton = findViewById(R.id.verify_btn);
        mVerifyProgress = findViewById(R.id.verify_progress);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
            // A copy in the ExtendedDataHolder is preferred; the Serializable Intent extra is read
            // only when the holder lacks one.
            if (holder.hasExtra("app_data")) {
                mAppData = (AppData) holder.getExtra("app_data");
            } else {
                mAppData = (AppData) extras.getSerializable("app_data");
            }

            if (mAppData != null) {
                mVerifyButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(mAppData.getLoginColor())));
                mVerifyButton.setOnClickListener(view -> verify(mAppData.getId()));
            }
        } else {
            // With no extras at all there is no AppData to verify against, so the screen closes
            // itself.
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, while the view still exists; getPresenter creates one here
        // if none was made yet.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    /**
     * The response data is the pass of the app's intro page type; dates are parsed by the app's
     * Gson.
     */
    @Override
    public void saveData(ApiResponse<JsonElement> response) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        Gson gson = SyrerioApp.getGson();
        // The intro page type picks the pass class to parse into; a type matching none of the
        // three constants stores nothing.
        String type = mAppData.getCustomIntroPage();

        if (CustomIntroPageType.SENIOR_PAS.equals(type)) {
            prefs.setSeniorPasData(gson.fromJson(response.data, SeniorPasData.class));
        } else if (CustomIntroPageType.RODINNE_PASY.equals(type)) {
            prefs.setRodinnePasyData(gson.fromJson(response.data, RodinnePasyData.class));
        } else if (CustomIntroPageType.RODINNE_PASY_JMK.equals(type)) {
            prefs.setRodinnePasyJmkData(gson.fromJson(response.data, RodinnePasyJmkData.class));
        }
    }

    @Override
    public void onVerifySuccess() {
        startMainActivity();
    }

    @Override
    public void onKeyError() {
        mVerifyKey.setError(getString(R.string.verify_missing_key));
    }

    @Override
    public void onGeneralError(@StringRes int error) {
        // Brings back the form that showProgress(true) hid; the alert text here is a string
        // resource, while onLoginError shows a text as given.
        mVerifyForm.setVisibility(View.VISIBLE);
        showAlertDialog(R.string.verify_error_title, error);
    }

    @Override
    public void onLoginError(String error) {
        mVerifyForm.setVisibility(View.VISIBLE);
        showAlertDialog(getString(R.string.verify_error_title), error);
    }

    @Override
    public void clearErrors() {
        mVerifyKey.setError(null);
    }

    @Override
    public void showProgress(boolean show) {
        // Form and spinner are always opposite: one visible, the other gone.
        mVerifyForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mVerifyProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    private void verify(int appId) {
        // A TextInputLayout can lack an EditText, and then the tap does nothing instead of
        // failing.
        if (mVerifyKey.getEditText() != null) {
            getPresenter().verify(appId, mVerifyKey.getEditText().getText().toString());
        }
    }

    private VerifyPresenter getPresenter() {
        if (mVerifyPresenter == null) {
            mVerifyPresenter = new VerifyPresenter(this, SharedPreferencesManager.getInstance(getApplicationContext()));
        }
        return mVerifyPresenter;
    }
}
