/*
 * Shows a loading screen while LoadingPresenter fetches the app data, then opens whichever screen
 * the presenter's callbacks select. onCreate reads the launch extras into fields and starts the
 * presenter. The presenter then drives the image, progress bar and text through the view methods,
 * and finally calls one of the start*Activity methods. Every navigation path ends in
 * startMainActivity or startActivityInternal. Each builds an Intent carrying the same extras plus
 * the app data, then finishes this activity. If a result arrives while the activity is stopped,
 * the data and target class are kept in fields and replayed from onStart.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.room.Room;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.LoadingPresenter;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.ObjectHelper;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import timber.log.Timber;

public class LoadingActivity extends BaseActivity implements ILoadingView {
    /**
     * Keys read from the incoming Intent in onCreate and written again onto each outgoing Intent.
     */
    public static final String EXTRA_APP_CODE = "app_code";
    public static final String EXTRA_I_AM_NEW = "i_am_new";
    public static final String EXTRA_IS_TESTER = "is_tester";
    public static final String EXTRA_APP_SETTINGS = "app_settings";
    public static final String EXTRA_INTRO_CLASS = "intro_class";
    public static final String EXTRA_CUSTOM_FRAGMENT_CLASS_MAP = "custom_fragment_class_map";
    public static final String EXTRA_SECTION_IDENTIFIER = "section_identifier";

    /**
     * Result pair set by onFirstDownloadAppDataError so the activity that started loading can tell
     * that the first download failed.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String APP_DATA_DOWNLOAD_FAILED = "app_data_download_failed";

    /**
     * Static, so it is shared by every instance; onStop clears it and onStart sets it. While it is
     * false, navigation requests are stored in mAppData and mAppDataActivityClass instead of
     * starting an activity.
     */
    private static boolean sActivityRunning = true;
    private LoadingPresenter mLoadingPresenter;
    private int mAppCode;
    /**
     * Boxed so that absence can be expressed: a missing extra is mapped to null before it reaches
     * the presenter.
     */
    private Integer mIAmNew;
    private boolean mIsTester;
    private AppSettings mAppSettings;
    private Class<?> mIntroClass;
    private HashMap<String, Class<? extends BaseCustomFragment>> mCustomFragmentClassMap;
    /**
     * Holds -1 when the extra is absent.
     */
    private long mSectionIdentifier;

    /**
     * Pending navigation saved while stopped. A non-null mAppData with a null class ends in
     * startMainActivity, because startActivityInternal routes a null class there.
     */
    private AppData mAppData;
    private Class<?> mAppDataActivityClass;

    private ImageView mLoadingImage;
    private ImageView mLoadingLogo;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        mLoadingImage = findViewById(R.id.loading_image);
        mLoadingLogo = findViewById(R.id.loading_logo);
        mLoadingProgress = findViewById(R.id.loading_progres);
        mLoadingText = findViewById(R.id.loading_text);
        // The counter starts at "0". The text and progress bar stay hidden until the loading image
        // has loaded or failed, or the logo is shown.
        mLoadingText.setText(getString(R.string.loading_new_data, "0"));
        mLoadingText.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mAppCode = extras.getInt(EXTRA_APP_CODE);
            // getInt returns the default -1 when the key is missing, and that value is turned into
            // null below.
            mIAmNew = extras.getInt(EXTRA_I_AM_NEW, -1);
            if (mIAmNew == -1) {
                mIAmNew = null;
            }
            mIsTester = extras.getBoolean(EXTRA_IS_TESTER, false);
            // Unchecked casts of Serializable extras; each field is null if its key is absent.
            mAppSettings = (AppSettings) extras.getSerializable(EXTRA_APP_SETTINGS);
            mIntroClass = (Class<?>) extras.getSerializable(EXTRA_INTRO_CLASS);
            mCustomFragmentClassMap = (HashMap<String, Class<? extends BaseCustomFragment>>) extras
                    .getSerializable(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP);
            mSectionIdentifier = extras.getLong(EXTRA_SECTION_IDENTIFIER, -1);

            // The first call creates the presenter lazily. From here on, the presenter's callbacks
            // into this view drive everything.
            getPresenter().run(mAppCode, mIAmNew);
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replays navigation deferred while stopped. Example: the presenter calls
        // startMainActivity after onStop, so only mAppData is stored, with a null class. On
        // return, startActivityInternal(data, null) falls through to startMainActivity. The flag
        // is set to true first because both targets check it.
        if (!sActivityRunning && mAppData != null) {
            sActivityRunning = true;
            startActivityInternal(mAppData, mAppDataActivityClass);
        }
        sActivityRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sActivityRunning = false;
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity itself is torn down.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Disable back button
    }

    @Override
    public void setLoadingImage(String loadingImage) {
        // Loads only once: if the view already has a drawable, later calls do nothing. A copy in
        // the internal files directory wins over the remote URL from ApiClient.
        if (mLoadingImage.getDrawable() == null) {
            String imageUrl;

            File file = new File(getFilesDir() + "/" + loadingImage);
            if (file.exists()) {
                imageUrl = "file://" + getFilesDir() + "/" + loadingImage;
            } else {
                imageUrl = ApiClient.getImageUrl(loadingImage);
            }
            Picasso.get().load(imageUrl).into(mLoadingImage, new Callback() {
                // Success and failure both reveal the text and progress bar, so the loading
                // indicators appear whether or not the image loads.
                @Override
                public void onSuccess() {
                    mLoadingText.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    mLoadingText.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void setLoadingImageVisibility(int visibility) {
        mLoadingImage.setVisibility(visibility);
    }

    @Override
    public void setLoadingLogoVisibility(int visibility) {
        // Whatever visibility is passed for the logo, the text and progress bar are made visible.
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingLogo.setVisibility(visibility);
    }

    @Override
    public void setLoadingProgressColor(@ColorInt int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        mLoadingProgress.setProgressTintList(colorStateList);
    }

    @Override
    public void setMaxLoadingProgress(int maxLoadingProgress) {
        mLoadingProgress.setMax(maxLoadingProgress);
    }

    @Override
    public void setLoadingProgress(int loadingProgress) {
        mLoadingProgress.setProgress(loadingProgress);
    }

    @Override
    public void addToLoadingProgress(int loadingProgress) {
        // Adds a delta to the current progress. ProgressBar clamps the result to its range, so
        // overshooting the max stops at the max.
        mLoadingProgress.setProgress(mLoadingProgress.getProgress() + loadingProgress);
    }

    @Override
    public void setLoadingText(@StringRes int textResId, int value) {
        // The value is passed as a string format argument to the resource. For example, a value of
        // 3 fills the placeholder with "3".
        mLoadingText.setText(getString(textResId, String.valueOf(value)));
    }

    @Override
    public void startMainActivity(AppData appData) {
        // While stopped, only the data is saved, with a null class, so that onStart routes back
        // here.
        if (sActivityRunning) {

            // Region selection takes priority in two cases. The first is when regions were never
            // set locally and the app data enables region notifications with a non-empty list. The
            // second is when the presenter reports that the stored regions differ from those in
            // appData.
            if (!SharedPreferencesManager.getInstance(this).getNotificationRegionsSet()
                    && appData.getRegionNotificationsEnabled()
                    && appData.getNotificationRegions() != null
                    && !appData.getNotificationRegions().isEmpty()) {
                startNotificationRegionsActivity(appData);
            } else if (!getPresenter().areNotificationRegionsSame(appData.getNotificationRegions())) {
                startNotificationRegionsActivity(appData);
            } else {
                // Unlike startActivityInternal, this Intent carries no EXTRA_INTRO_CLASS of its
                // own.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(EXTRA_APP_CODE, mAppCode);
                intent.putExtra(EXTRA_I_AM_NEW, mIAmNew);
                intent.putExtra(EXTRA_IS_TESTER, mIsTester);
                intent.putExtra(EXTRA_APP_SETTINGS, mAppSettings);
                intent.putExtra(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP, mCustomFragmentClassMap);
                intent.putExtra(EXTRA_SECTION_IDENTIFIER, mSectionIdentifier);
                putAppData(intent, appData);
                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the new
                // activity, so its result reaches whoever started the loading screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                // Copies every incoming extra onto the new Intent after the explicit ones, so an
                // incoming value under the same key replaces the one just written.
                intent.putExtras(getIntent());
                startActivity(intent);
                // The fade transition plus finish keeps the loading screen out of the back stack.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        } else {
            // Activity is not running - run later
            mAppData = appData;
            mAppDataActivityClass = null;
        }
    }

    @Override
    public void startIntroActivity(AppData appData) {
        // The choice between the main screen and the intro screen depends on the custom intro
        // page. For "login" the web-login flag decides; for "login-register" the stored login
        // decides. The three pass pages need a stored verified key plus valid saved pass data. Any
        // other value, including null, goes to the intro.
        if (appData.getCustomIntroPage() != null && appData.getCustomIntroPage().equals("login")) {
            if(SharedPreferencesManager.getInstance(this).isLoggedInWeb()) {
                startMainActivity(appData);
            } else {
                startIntroActivityInternal(appData);
            }

        } else
        if (appData.getCustomIntroPage() != null && appData.getCustomIntroPage().equals("login-register")) {
            if(SharedPreferencesManager.getInstance(this).isLoggedIn()) {
                startMainActivity(appData);
            } else {
                startIntroActivityInternal(appData);
            }
        } else
        if (appData.getCustomIntroPage() != null && (appData.getCustomIntroPage().equals("seniorpas") || appData.getCustomIntroPage().equals("rodinnepasy") || appData.getCustomIntroPage().equals("rodinnepasy-jmk"))) {
            if (SharedPreferencesManager.getInstance(this).getVerifiedKey() != null) {
                if (appData.getCustomIntroPage().equals("seniorpas")) {
                    SeniorPasData data = SharedPreferencesManager.getInstance(this).getSeniorPasData();
                    // Saved data without a validTo date skips the check and opens the main screen.
                    // A validTo after now opens the main screen; otherwise the intro opens.
                    if (data != null && data.getValidTo() != null) {
                        if (data.getValidTo().after(new Date())) {
                            startMainActivity(appData);
                        } else {
                            startIntroActivityInternal(appData);
                        }
                    } else {
                        startMainActivity(appData);
                    }
                } else
                if (appData.getCustomIntroPage().equals("rodinnepasy")) {
                    RodinnePasyData data = SharedPreferencesManager.getInstance(this).getRodinnePasyData();
                    if (data != null && data.getValidTo() != null) {
                        // Here a missing expires value forces the intro even when validTo is in
                        // the future. Example: validTo tomorrow with expires null goes to the
                        // intro; validTo tomorrow with expires set goes to the main screen.
                        if (data.getExpires() == null) {
                            startIntroActivityInternal(appData);
                        } else if (data.getValidTo().after(new Date())) {
                            startMainActivity(appData);
                        } else {
                            startIntroActivityInternal(appData);
                        }
                    } else {
                        startMainActivity(appData);
                    }
                } else
                if (appData.getCustomIntroPage().equals("rodinnepasy-jmk")) {
                    // Same rule as the previous branch, applied to the data saved for this page.
                    RodinnePasyJmkData data = SharedPreferencesManager.getInstance(this).getRodinnePasyJmkData();
                    if (data != null && data.getValidTo() != null) {
                        if (data.getExpires() == null) {
                            startIntroActivityInternal(appData);
                        } else if (data.getValidTo().after(new Date())) {
                            startMainActivity(appData);
                        } else {
                            startIntroActivityInternal(appData);
                        }
                    } else {
                        startMainActivity(appData);
                    }
                }
            } else {
                // Without a stored verified key, all three pass pages show the intro.
                startIntroActivityInternal(appData);
            }
        } else {
            startIntroActivityInternal(appData);
        }
    }

    @Override
    public void startLoginActivity(AppData appData) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        // If credentials are stored, the presenter logs in without showing a screen. A failure
        // comes back through onLoginError, which deletes the stored login before calling here
        // again, so the retry reaches the LoginActivity branch once isLoggedIn reports false.
        if (sharedPreferencesManager.isLoggedIn()) {
            String email = sharedPreferencesManager.getLoggedInEmail();
            String password = sharedPreferencesManager.getLoggedInPassword();

            getPresenter().login(email, password, appData);
        } else {
            startLoginActivityInternal(appData);
        }
    }

    @Override
    public void onLoginError(AppData appData) {
        SharedPreferencesManager.getInstance(this).deleteLoggedIn();

        startLoginActivity(appData);
    }

    @Override
    public void startPinCodeActivity(AppData appData) {
        String pinCodeHash = SharedPreferencesManager.getInstance(this).getPinCodeHash();

        // Skips the PIN screen only when the stored hash equals appData's pin code. With no stored
        // hash, the PIN screen always opens.
        if (pinCodeHash != null && pinCodeHash.equals(appData.getPinCode())) {
            startMainActivity(appData);
        } else {
            startPinCodeActivityInternal(appData);
        }
    }

    @Override
    public void startNotificationRegionsActivity(AppData appData) {
        startNotificationRegionsActivityInternal(appData);
    }

    @Override
    public void onFirstDownloadAppDataError() {
        // The result is RESULT_OK even on failure, so the caller must read EXTRA_RESULT rather
        // than the result code.
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, APP_DATA_DOWNLOAD_FAILED);
        setResult(RESULT_OK, data);

        // For non-testers, the stored app code is deleted and an error dialog is shown; the
        // activity finishes when its button is clicked. Testers finish at once.
        if (!mIsTester) {
            SharedPreferencesManager.getInstance(this).deleteAppCode();
            showAlertDialog(R.string.error_title, R.string.app_data_download_failed_error)
                    .setOnButtonClickListener(message -> finish());
        } else {
            finish();
        }
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    private void startIntroActivityInternal(AppData appData) {
        // mIntroClass is null when the extra was absent, and startActivityInternal then opens the
        // main screen instead.
        startActivityInternal(appData, mIntroClass);
    }

    private void startLoginActivityInternal(AppData appData) {
        startActivityInternal(appData, LoginActivity.class);
    }

    private void startPinCodeActivityInternal(AppData appData) {
        startActivityInternal(appData, PinCodeActivity.class);
    }

    private void startNotificationRegionsActivityInternal(AppData appData) {
        startActivityInternal(appData, NotificationRegionsActivity.class);
    }

    private void startActivityInternal(AppData appData, Class<?> activityClass) {
        if (sActivityRunning) {
            // A null target falls back to the main screen, which also applies the region checks.
            if (activityClass != null) {
                Intent intent = new Intent(this, activityClass);
                intent.putExtra(EXTRA_APP_CODE, mAppCode);
                intent.putExtra(EXTRA_I_AM_NEW, mIAmNew);
                intent.putExtra(EXTRA_IS_TESTER, mIsTester);
                intent.putExtra(EXTRA_APP_SETTINGS, mAppSettings);
                // The target class is written as EXTRA_INTRO_CLASS. If the incoming Intent has
                // that key, putExtras below replaces it with the incoming value.
                intent.putExtra(EXTRA_INTRO_CLASS, activityClass);
                intent.putExtra(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP, mCustomFragmentClassMap);
                intent.putExtra(EXTRA_SECTION_IDENTIFIER, mSectionIdentifier);
                putAppData(intent, appData);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtras(getIntent());
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                startMainActivity(appData);
            }
        } else {
            // Activity is not running - run later
            mAppData = appData;
            mAppDataActivityClass = activityClass;
        }
    }

    private void putAppData(Intent intent, AppData appData) {
        ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
        // Clears any earlier holder entry first, so a receiver never reads app data left over from
        // a previous load.
        holder.removeExtra("app_data");
        int size = ObjectHelper.getObjectSize(appData);
        // Large objects, above 500000 as measured by ObjectHelper, go into the process-wide
        // ExtendedDataHolder rather than the Intent, whose extras are size-limited by Binder.
        // Receivers such as LoginActivity check the holder first and fall back to the Intent
        // extra.
        if (size > 500000) {
            // Store extra to holder
            holder.putExtra("app_data", appData);
        } else {
            intent.putExtra("app_data", appData);
        }
    }

    private LoadingPresenter getPresenter() {
        if (mLoadingPresenter == null) {
            // Built lazily on first use. With fallbackToDestructiveMigration, Room drops and
            // recreates the tables when no migration exists for a schema version change.
            LocalDB localDB = Room.databaseBuilder(getApplicationContext(), LocalDB.class, "database_app")
                    .fallbackToDestructiveMigration()
                    .build();
            File directory = getFilesDir();
            SharedPreferencesManager sharedPreferences = SharedPreferencesManager.getInstance(this);

            mLoadingPresenter = new LoadingPresenter(this, sharedPreferences, localDB, directory, this);
        }
        return mLoadingPresenter;
    }
}
