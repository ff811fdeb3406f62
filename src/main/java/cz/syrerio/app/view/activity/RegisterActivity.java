/*
 * Runs a registration screen: onCreate shows only the optional fields that the intent's
 * RegisterRequiredData turns on, then tints the register button and wires its click from AppData.
 * A click reads every field and passes the values to a RegisterPresenter, which is created lazily.
 * The presenter answers through the IRegisterView callbacks. Field errors go to the matching
 * TextInputLayout, and general or server errors bring the form back and show a dialog.
 * showProgress swaps the form for the spinner, and success opens a payment link or moves to login
 * before the screen finishes.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.RegisterPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.register.RegisterRequiredData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IRegisterView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

/**
 * Registration form; the optional fields are shown only when {@link RegisterRequiredData} asks
 * for them. Validation and the request are done by {@link RegisterPresenter}.
 */
public class RegisterActivity extends BaseActivity implements IRegisterView {
    /**
     * Optional {@link RegisterRequiredData} extra; without it only e-mail and password are asked.
     */
    public static final String EXTRA_REGISTER_REQUIRED_DATA = "register_required_data";

    /**
     * Stays null until getPresenter first runs, on a register click or in onDestroy; read it only
     * through getPresenter.
     */
    private RegisterPresenter mRegisterPresenter;
    /**
     * Set in onCreate before anything can call getPresenter, so the presenter always receives a
     * non-null object.
     */
    private RegisterRequiredData mRegisterRequiredData;

    private ScrollView mRegisterForm;
    private TextInputLayout mRegisterEmail;
    private TextInputLayout mRegisterEmailAgain;
    private TextInputLayout mRegisterPassword;
    private TextInputLayout mRegisterPasswordAgain;
    private TextInputLayout mRegisterName;
    private TextInputLayout mRegisterPhone;
    private TextInputLayout mRegisterBirthdate;
    private TextInputLayout mRegisterAddress;
    private CheckBox mRegisterConfirm;
    private Button mRegisterButton;
    private ProgressBar mRegisterProgress;

    /**
     * Stays null when neither the holder nor the intent bundle has an "app_data" entry; the button
     * then keeps its default tint and gets no click listener, so registration cannot start.
     */
    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mRegisterForm = findViewById(R.id.register_form);
        mRegisterEmail = findViewById(R.id.register_email_input);
        mRegisterEmailAgain = findViewById(R.id.register_email_again_input);
        mRegisterPassword = findViewById(R.id.register_password_input);
        mRegisterPasswordAgain = findViewById(R.id.register_password_again_input);
        mRegisterName = findViewById(R.id.register_name_input);
        mRegisterPhone = findViewById(R.id.register_phone_input);
        mRegisterBirthdate = findViewById(R.id.register_birthdate_input);
        mRegisterAddress = findViewById(R.id.register_address_input);
        mRegisterConfirm = findViewById(R.id.register_confirm);
        mRegisterButton = findViewById(R.id.register_btn);
        mRegisterProgress = findViewById(R.id.register_progress);

        RegisterRequiredData requiredData = (RegisterRequiredData) getIntent().getSerializableExtra(EXTRA_REGISTER_REQUIRED_DATA);
        // A missing extra falls back to all five flags false, so only the e-mail and password pair
        // and the confirm checkbox remain visible.
        mRegisterRequiredData = requiredData != null ? requiredData : new RegisterRequiredData(false, false, false, false, false);
        mRegisterEmailAgain.setVisibility(mRegisterRequiredData.getEmailAgain() ? View.VISIBLE : View.GONE);
        mRegisterName.setVisibility(mRegisterRequiredData.getName() ? View.VISIBLE : View.GONE);
        mRegisterPhone.setVisibility(mRegisterRequiredData.getPhone() ? View.VISIBLE : View.GONE);
        mRegisterBirthdate.setVisibility(mRegisterRequiredData.getBirthdate() ? View.VISIBLE : View.GONE);
        mRegisterAddress.setVisibility(mRegisterRequiredData.getAddress() ? View.VISIBLE : View.GONE);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
            // The holder's value wins; the bundle is read under the same key only when the holder
            // has no entry.
            if (holder.hasExtra("app_data")) {
                mAppData = (AppData) holder.getExtra("app_data");
            } else {
                mAppData = (AppData) extras.getSerializable("app_data");
            }

            if (mAppData != null) {
                // The button takes the app's register colour, parsed from the string AppData
                // holds.
                mRegisterButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(mAppData.getRegisterColor())));
                // The lambda reads the id from mAppData at click time, not when the listener is
                // set.
                mRegisterButton.setOnClickListener(view -> register(mAppData.getId()));
            }
        } else {
            Timber.e("Null data in Intent");
            // Finishing here still leads to onDestroy, which builds a presenter just to release
            // it.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // getPresenter is used instead of the field so there is always a presenter to release,
        // even if the user never clicked register.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    /**
     * A user with a payment link pays first; everybody else goes on to log in.
     */
    @Override
    public void onRegisterSuccess(ApiResponse<AppUser> response) {
        AppUser appUser = response.data;
        // Only a non-null payment link diverts to payment, and the user's e-mail goes along with
        // it; a missing user or link takes the login path.
        if (appUser != null && appUser.getPaymentLink() != null) {
            openPaymentLink(appUser.getEmail(), appUser.getPaymentLink());
        } else {
            Toasty.info(this, R.string.register_success_info).show();
            startCustomActivity(LoginActivity.class, false);
        }
        // Both branches finish this screen, so going back does not return to the filled-in form.
        finish();
    }

    @Override
    public void onEmailError(@StringRes int error) {
        mRegisterEmail.setError(getString(error));
    }

    @Override
    public void onEmailAgainError(@StringRes int error) {
        mRegisterEmailAgain.setError(getString(error));
    }

    @Override
    public void onPasswordError(@StringRes int error) {
        mRegisterPassword.setError(getString(error));
    }

    @Override
    public void onPasswordAgainError(@StringRes int error) {
        mRegisterPasswordAgain.setError(getString(error));
    }

    @Override
    public void onNameError(@StringRes int error) {
        mRegisterName.setError(getString(error));
    }

    @Override
    public void onPhoneError(@StringRes int error) {
        mRegisterPhone.setError(getString(error));
    }

    @Override
    public void onBirthdateError(@StringRes int error) {
        mRegisterBirthdate.setError(getString(error));
    }

    @Override
    public void onAddressError(@StringRes int error) {
        mRegisterAddress.setError(getString(error));
    }

    @Override
    public void onGeneralError(@StringRes int error) {
        // The form is made visible again because showProgress(true) hid it while the request ran.
        mRegisterForm.setVisibility(View.VISIBLE);
        showAlertDialog(R.string.register_error_title, error);
    }

    @Override
    public void onRegisterError(String error) {
        mRegisterForm.setVisibility(View.VISIBLE);
        showAlertDialog(getString(R.string.register_error_title), error);
    }

    @Override
    public void clearErrors() {
        // Hidden fields are cleared too, so an error left on a field that is now hidden cannot
        // persist.
        mRegisterEmail.setError(null);
        mRegisterEmailAgain.setError(null);
        mRegisterPassword.setError(null);
        mRegisterPasswordAgain.setError(null);
        mRegisterName.setError(null);
        mRegisterPhone.setError(null);
        mRegisterBirthdate.setError(null);
        mRegisterAddress.setError(null);
    }

    @Override
    public void showProgress(boolean show) {
        // The form and the spinner are never visible together.
        mRegisterForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mRegisterProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    /**
     * Hidden fields are sent empty; the administrator is not notified (null).
     */
    private void register(int appId) {
        // Arguments are positional strings, so their order must match the presenter's parameter
        // order exactly; swapping two reads would validate the wrong fields without any compile
        // error.
        getPresenter().register(appId, readInput(mRegisterEmail), readInput(mRegisterEmailAgain),
                readInput(mRegisterPassword), readInput(mRegisterPasswordAgain), readInput(mRegisterName),
                readInput(mRegisterPhone), readInput(mRegisterBirthdate), readInput(mRegisterAddress),
                mRegisterConfirm.isChecked(), null);
    }

    private String readInput(TextInputLayout input) {
        // A layout without an EditText yields an empty string rather than null, so the presenter
        // always receives non-null values.
        return input.getEditText() != null ? input.getEditText().getText().toString() : "";
    }

    private RegisterPresenter getPresenter() {
        if (mRegisterPresenter == null) {
            // The presenter gets the same required-data object that decided field visibility, plus
            // the shared preferences instance built from the application context.
            mRegisterPresenter = new RegisterPresenter(this, SharedPreferencesManager.getInstance(getApplicationContext()), mRegisterRequiredData);
        }
        return mRegisterPresenter;
    }
}
