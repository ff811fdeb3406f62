/*
 * Screen that sends a password-reset request for one app's account, using the e-mail the user
 * types. onCreate binds the views, then reads the app's data from the shared holder or, failing
 * that, from the intent extras; it applies the data's image and button colour and wires the button
 * to send the app id and e-mail to the presenter. The presenter is created on first use with this
 * activity as its view. The view callbacks then switch between form and progress bar, show field
 * or dialog errors, and close the screen after a success dialog. onDestroy passes teardown to the
 * presenter.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.ForgottenPasswordPresenter;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.view.IForgottenPasswordView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;

import timber.log.Timber;

public class ForgottenPasswordActivity extends BaseActivity implements IForgottenPasswordView {

    private ScrollView mForgottenPasswordForm;

    private ImageView mForgottenPasswordImage;

    private TextView mForgottenPasswordText;

    private TextInputLayout mForgottenPasswordEmail;

    private Button mForgottenPasswordButton;

    private ProgressBar mForgottenPasswordProgress;

    private ForgottenPasswordPresenter mForgottenPasswordPresenter;

    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_password);

        // Set up the forgotten password form.
        mForgottenPasswordForm = findViewById(R.id.forgotten_password_form);
        mForgottenPasswordImage = findViewById(R.id.forgotten_password_image);
        mForgottenPasswordText = findViewById(R.id.forgotten_password_text);
        mForgottenPasswordEmail = findViewById(R.id.forgotten_password_email_input);
        mForgottenPasswordButton = findViewById(R.id.forgotten_password_btn);
        mForgottenPasswordProgress = findViewById(R.id.forgotten_password_progress);

        // Get data for this app
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
            // The holder is checked first, so its value wins even when the bundle also carries
            // "app_data". Neither source is read when the intent has no extras at all.
            if (extendedDataHolder.hasExtra("app_data")) {
                mAppData = (AppData)extendedDataHolder.getExtra("app_data");
            } else {
                mAppData = (AppData) bundle.getSerializable("app_data");
            }

            // With no app data the button never gets a listener, so tapping it does nothing and
            // the screen stays open.
            if (mAppData != null) {
                setForgottenPasswordImage(mAppData.getLoadingImage());
                setForgottenPasswordColor(mAppData.getLoginColor());

                mForgottenPasswordButton.setOnClickListener(view -> forgottenPassword(mAppData.getId()));
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onDestroy() {
        // getPresenter builds a presenter if none exists yet, so this may create one only to
        // destroy it.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onForgottenPasswordSuccess(String message) {
        // Only the dialog's button finishes the activity, so the user reads the message before the
        // screen closes.
        showAlertDialog(message).setOnButtonClickListener(button -> finish());
    }

    @Override
    public void onEmailError(@StringRes int message) {
        // The message arrives as a string resource id and is resolved to text here.
        mForgottenPasswordEmail.setError(getString(message));
    }

    @Override
    public void onGeneralError(@StringRes int message) {
        // The form is shown again because showProgress(true) hid it; without this the error dialog
        // would sit over an empty screen.
        mForgottenPasswordForm.setVisibility(View.VISIBLE);
        showAlertDialog(R.string.forgotten_password_error_title, message);
    }

    @Override
    public void onForgottenPasswordError(String message) {
        mForgottenPasswordForm.setVisibility(View.VISIBLE);
        showAlertDialog(getString(R.string.forgotten_password_error_title), message);
    }

    @Override
    public void clearErrors() {
        mForgottenPasswordEmail.setError(null);
    }

    @Override
    public void showProgress(final boolean show) {
        // The form and the progress bar are always opposite: true shows only the spinner, false
        // shows only the form.
        mForgottenPasswordForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mForgottenPasswordProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    /**
     * Request a password reset for the entered e-mail
     */
    private void forgottenPassword(int appId) {
        // If the input layout has no EditText the request is skipped without feedback. Otherwise
        // the text is passed as typed, with no trimming, so an empty field sends "".
        if (mForgottenPasswordEmail.getEditText() != null) {
            String email = mForgottenPasswordEmail.getEditText().getText().toString();
            getPresenter().forgottenPassword(appId, email);
        }
    }

    /**
     * Method for setting image on the forgotten password screen.
     *
     * @param forgottenPasswordImage filename of the image
     */
    private void setForgottenPasswordImage(String forgottenPasswordImage) {
        // The name is taken as relative to the app's private files directory, e.g. "splash.png"
        // becomes <filesDir>/splash.png.
        File forgottenPasswordImageFile = new File(getFilesDir() + File.separator + forgottenPasswordImage);
        if (forgottenPasswordImageFile.exists()) {
            String imageLoadingFile = "file://" + forgottenPasswordImageFile.getPath();
            Picasso.get().load(imageLoadingFile).into(mForgottenPasswordImage);
        } else {
            // When the file is missing, the logo bundled with the app is shown instead.
            Picasso.get().load(R.drawable.logo).into(mForgottenPasswordImage);
        }
    }

    /**
     * Method for setting color of the forgotten password button.
     *
     * @param forgottenPasswordColor color in hex format
     */
    private void setForgottenPasswordColor(String forgottenPasswordColor) {
        // The parsed colour becomes a single-colour tint list, so the button has the same tint in
        // every state.
        mForgottenPasswordButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(forgottenPasswordColor)));
    }

    /**
     * Get forgotten password presenter
     *
     * @return ForgottenPasswordPresenter
     */
    @NonNull
    private ForgottenPasswordPresenter getPresenter() {
        // Created lazily and kept for the life of this activity, so every call shares one
        // presenter.
        if (mForgottenPasswordPresenter == null) {
            mForgottenPasswordPresenter = new ForgottenPasswordPresenter(this);
        }

        return mForgottenPasswordPresenter;
    }
}
