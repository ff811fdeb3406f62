/*
 * Signs the user in to the app described by AppData. Sign-in uses either an email and password
 * form or, when the app data lists login methods, the buttons those methods add; the only one
 * handled here is a Facebook login button. The app data comes from ExtendedDataHolder or the
 * Intent extra, the same two places LoadingActivity writes it. Both login paths end in
 * LoginPresenter.login. The outcome returns through the ILoginView callbacks: success calls
 * startMainActivity, and errors restore the form and show a dialog. The Facebook flow depends on
 * onActivityResult forwarding results to the CallbackManager.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.LoginPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements ILoginView {
    /**
     * EMAIL is the Facebook permission requested. FB_PASSWORD is both the login method name in the
     * app data and the fixed password sent for Facebook logins.
     */
    private static final String EMAIL = "email";
    private static final String FB_PASSWORD = "facebook";

    public static final String EXTRA_EMAIL = "email";

    private LoginPresenter mLoginPresenter;

    private ScrollView mLoginForm;
    private ImageView mLoginImage;
    private TextView mLoginText;
    private TextInputLayout mLoginEmail;
    private TextInputLayout mLoginPassword;
    private Button mLoginButton;
    private ProgressBar mLoginProgress;
    private LinearLayout mLoginMethodsContainer;

    private ArrayList<String> mLoginMethods;

    private AppData mAppData;

    // Facebook login
    private CallbackManager mCallbackManager;
    /**
     * Set when the Facebook button is added. The error callbacks then log out of Facebook so the
     * user can try again.
     */
    private boolean fbLoginMethodEnabled = false;
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (loginResult != null) {
                // If the user refused the email permission, the app's granted permissions are
                // revoked with a DELETE on /me/permissions and the user is told that email is
                // required.
                if (loginResult.getRecentlyDeniedPermissions().contains(EMAIL)) {
                    showProgress(true);

                    GraphRequest request = GraphRequest.newDeleteObjectRequest(
                            loginResult.getAccessToken(),
                            "/me/permissions",
                            response -> {
                                boolean success;

                                try {
                                    success = Objects.requireNonNull(response.getJSONObject()).getBoolean("success");
                                } catch (JSONException e) {
                                    Timber.e(e);
                                    showProgress(false);
                                    success = false;
                                }

                                // Only a reported success with no Graph error hides the progress,
                                // shows the permission toast and logs out.
                                if (success && response.getError() == null) {
                                    showProgress(false);
                                    Toasty.info(LoginActivity.this, getString(R.string.login_fb_email_permission_error), Toast.LENGTH_SHORT).show();
                                    LoginManager.getInstance().logOut();
                                }
                            }
                    );
                    request.executeAsync();
                } else {
                    showProgress(true);

                    // With email granted, the profile fields are fetched and the login uses the
                    // returned email plus the fixed FB_PASSWORD value.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            (object, response) -> {
                                if (object != null) {
                                    try {
                                        String email = object.getString("email");
                                        fbLogin(mAppData.getId(), email);
                                    } catch (JSONException e) {
                                        Timber.e(e);
                                        showProgress(false);
                                    }
                                }
                            }
                    );
                    Bundle parameters = new Bundle();
                    // Asks the Graph API for these fields explicitly; only email is used
                    // afterwards.
                    parameters.putString("fields", "name, email, id");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }
        }

        @Override
        public void onCancel() {
            // ignore
        }

        @Override
        public void onError(FacebookException exception) {
            // The error is logged and a general error toast is shown; the form is left as it is.
            Timber.e(exception);
            Toasty.info(LoginActivity.this, getString(R.string.general_error)).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoginForm = findViewById(R.id.login_form);
        mLoginImage = findViewById(R.id.login_image);
        mLoginText = findViewById(R.id.login_text);
        mLoginEmail = findViewById(R.id.login_email_input);
        mLoginPassword = findViewById(R.id.login_password_input);
        mLoginButton = findViewById(R.id.login_btn);
        mLoginProgress = findViewById(R.id.login_progress);
        mLoginMethodsContainer = findViewById(R.id.login_methods_container);
        findViewById(R.id.login_forgotten_password).setOnClickListener(view -> startForgottenPasswordActivity());

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
            if (holder.hasExtra("app_data")) {
                // The holder is checked first because LoadingActivity puts large app data there
                // instead of in the Intent.
                mAppData = (AppData) holder.getExtra("app_data");
            } else {
                mAppData = (AppData) extras.getSerializable("app_data");
            }

            if (mAppData != null) {
                setLoginImage(mAppData.getLoadingImage());
                setLoginText(mAppData.getLoginText());

                // A non-null list of login methods replaces the email and password form entirely;
                // only the facebook method adds a button here.
                if (this.mAppData.getLoginMethods() != null) {
                    mLoginMethods = mAppData.getLoginMethods();

                    // Hide common login fields and button
                    mLoginEmail.setVisibility(View.GONE);
                    mLoginPassword.setVisibility(View.GONE);
                    mLoginButton.setVisibility(View.GONE);
                    findViewById(R.id.login_forgotten_password).setVisibility(View.GONE);

                    // Facebook
                    if (mLoginMethods.contains(FB_PASSWORD)) {
                        fbLoginMethodEnabled = true;

                        // 12dp converted to pixels, used as padding on all four sides of the
                        // button.
                        int padding = DimensionsUtils.pxFromDp(this, 12);

                        LoginButton fbLoginButton = new LoginButton(this);
                        fbLoginButton.setTextSize(15);
                        fbLoginButton.setPadding(padding, padding, padding, padding);
                        mLoginMethodsContainer.addView(fbLoginButton, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        // Created only on this branch, so onActivityResult forwards results only
                        // when the Facebook button exists.
                        mCallbackManager = CallbackManager.Factory.create();
                        fbLoginButton.setPermissions(Collections.singletonList(EMAIL));
                        fbLoginButton.registerCallback(mCallbackManager, facebookCallback);
                    }
                } else {
                    // Form path: the button tint comes from loginColor, and a click sends the
                    // entered credentials for the app id.
                    setLoginColor(mAppData.getLoginColor());
                    mLoginButton.setOnClickListener(view -> login(mAppData.getId()));
                }
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            // The Facebook SDK needs the activity result to complete its login and invoke
            // facebookCallback.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(ApiResponse<AppUser> response) {
        // The response is not used here; success leads straight to the main screen.
        startMainActivity();
    }

    @Override
    public void onEmailError(@StringRes int error) {
        mLoginEmail.setError(getString(error));
    }

    @Override
    public void onPasswordError(@StringRes int error) {
        mLoginPassword.setError(getString(error));
    }

    @Override
    public void onGeneralError(@StringRes int error) {
        // Brings the form back in case showProgress hid it. The Facebook session is logged out so
        // the button can be used again.
        mLoginForm.setVisibility(View.VISIBLE);

        if (fbLoginMethodEnabled) {
            LoginManager.getInstance().logOut();
        }

        showAlertDialog(R.string.login_error_title, error);
    }

    @Override
    public void onLoginError(String error) {
        mLoginForm.setVisibility(View.VISIBLE);

        if (fbLoginMethodEnabled) {
            LoginManager.getInstance().logOut();
        }

        // Same handling as onGeneralError, but the message arrives as text rather than a resource
        // id.
        showAlertDialog(getString(R.string.login_error_title), error);
    }

    @Override
    public void clearErrors() {
        mLoginEmail.setError(null);
        mLoginPassword.setError(null);
    }

    @Override
    public void showProgress(boolean show) {
        // The form and the progress bar are shown one at a time.
        mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    private void login(int appId) {
        // getEditText returns null when the layout has no EditText child; in that case no login is
        // sent.
        if (mLoginEmail.getEditText() != null && mLoginPassword.getEditText() != null) {
            String email = mLoginEmail.getEditText().getText().toString();
            String password = mLoginPassword.getEditText().getText().toString();

            getPresenter().login(appId, email, password);
        }
    }

    private void fbLogin(int appId, String email) {
        // Facebook logins reuse the normal login call, with the fixed password value in place of
        // user input.
        getPresenter().login(appId, email, FB_PASSWORD);
    }

    private void setLoginImage(String loginImage) {
        // Falls back to the bundled logo when the image is not in the files directory; unlike
        // LoadingActivity, no remote URL is tried.
        File file = new File(getFilesDir() + "/" + loginImage);

        if (file.exists()) {
            String imagePath = "file://" + file.getPath();
            Picasso.get()
                    .load(imagePath)
                    .into(mLoginImage);
        } else {
            Picasso.get()
                    .load(R.drawable.logo)
                    .into(mLoginImage);
        }
    }

    private void setLoginText(String loginText) {
        // A null text hides the view rather than showing an empty line.
        if (loginText == null) {
            mLoginText.setVisibility(View.GONE);
        } else {
            mLoginText.setVisibility(View.VISIBLE);
            mLoginText.setText(loginText);
        }
    }

    private void setLoginColor(String loginColor) {
        mLoginButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(loginColor)));
    }

    private LoginPresenter getPresenter() {
        if (mLoginPresenter == null) {
            // The application context is passed so the preferences manager is not tied to this
            // activity.
            mLoginPresenter = new LoginPresenter(this, SharedPreferencesManager.getInstance(getApplicationContext()));
        }
        return mLoginPresenter;
    }
}
