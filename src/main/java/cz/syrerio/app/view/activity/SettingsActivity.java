/*
 * Hosts SettingsFragment and answers its callbacks for language choice, account deletion,
 * notification regions and a stored code. onCreate sets up the toolbar, reads the Theme from the
 * intent, applies it and adds the fragment; without extras it logs and finishes. Account deletion
 * chains a confirmation dialog, a password dialog and an RxJava request whose result arrives on
 * the main thread. On success the activity finishes with RESULT_OK and EXTRA_RESULT set to
 * ACCOUNT_DELETED for the caller to read.
 */
package cz.syrerio.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.SettingsFragment;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class SettingsActivity extends ThemedActivity implements SettingsFragment.SettingsListener {

    /**
     * Key and value of the result extra that processDeleteAccount returns to the calling activity.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String ACCOUNT_DELETED = "account_deleted";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //find and configure toolbar
        mToolbar = findViewById(R.id.toolbar);
        // The built-in title is blanked; the visible text is set later through setToolbarTitle.
        mToolbar.setTitle("");
        int toolbarPaddingEnd = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);
        // Only the end padding of the toolbar's container view is set, from a dimension resource,
        // and the other sides are zeroed.
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, toolbarPaddingEnd, 0);

        setSupportActionBar(mToolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // The theme is kept because the regions screen and the delete request both use its id
            // later.
            mTheme = (Theme) bundle.getSerializable("theme");

            //set theme
            setActivityTheme(mTheme);

            //set toolbar image and title
            setToolbarImage(null);
            setToolbarTitle(getString(R.string.settings));

            //replace settings container with fragment
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, SettingsFragment.newInstance(mTheme))
                    .commit();
        }
        else
        {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    /**
     * onBackPressed is overridden for custom activity transition animations
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed finishes the activity, so the closing transition uses
        // the fade animations.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path, fade animation included.
        onBackPressed();
        return true;
    }

    /*
     *  ThemedActivity methods
     */

    @Override
    public Toolbar getToolbar() {
        // Supplies the toolbar to ThemedActivity's theming methods.
        return mToolbar;
    }

    @Override
    public View getContent() {
        // The fragment container is what ThemedActivity treats as the content view.
        return findViewById(R.id.settings_container);
    }

    /*
     *  SettingsFragment methods
     */

    /**
     * Starts ChooseLanguageActivity if allowed languages exist.
     */
    @Override
    public void onChangeLanguageClick() {
        // A null language list makes the click do nothing.
        ArrayList<AppLanguage> appLanguages = SharedPreferencesManager.getInstance(this).getAppLanguages();
        if (appLanguages != null)
            startChooseLanguageActivity(appLanguages, false);
    }

    /**
     * Delete account after confirmation.
     */
    @Override
    public void onDeleteAccountClick() {
        // Two steps: confirming the first dialog opens a password dialog, and the text entered
        // there is passed to deleteAccount.
        showAlertDialog(getString(R.string.account_deletion_title),
                        getString(R.string.account_deletion_delete), false, true)
                .setOnButtonClickListener(
                message ->
                        showInputAlertDialog(R.string.account_deletion_title,
                                R.string.account_deletion_enter_password, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .setOnButtonClickListener(this::deleteAccount));
    }

    @Override
    public void onChangeNotificationRegionsClick() {
        // The theme id is passed to the notification regions screen.
        startNotificationRegionsActivity(mTheme.getId());
    }

    /**
     * Opens a dialog for entering a code and saves the entered code.
     */
    @Override
    public void onChangeCodeClick() {
        // With no saved code the dialog is prefilled with the R.string.code text instead.
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        String savedCode = sharedPreferencesManager.getCode();
        if (savedCode == null)
            savedCode = getString(R.string.code);
        showInputAlertDialog(getString(R.string.code_enter),
                savedCode, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                .setOnButtonClickListener(newSavedCode -> {
            // The entered text is saved as is, then a short confirmation toast is shown.
            sharedPreferencesManager.setCode(newSavedCode);
            Toasty.info(this, getString(R.string.code_success), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Tries to delete account.
     *
     * @param password confirmation password
     */
    private void deleteAccount(String password) {

        //no network connection
        if (!ConnectivityUtils.isOnline(this))
        {
            // Checked before any request, so an offline device gets a dialog and no network call.
            showAlertDialog(R.string.account_deletion_error_title, R.string.account_deletion_error_message);
            return;
        }

        // The request needs the logged-in email; without it a general error is shown.
        String userEmail = SharedPreferencesManager.getInstance(this).getLoggedInEmail();
        if (userEmail == null)
        {
            showAlertDialog(R.string.account_deletion_error_title, R.string.general_error);
            return;
        }

        AppManagerRemoteRepo dataRepo = new AppManagerRemoteRepo();
        // The request takes the theme id, the email and the password typed in the dialog.
        Observable<ApiResponse<Info>> infoCall =
                dataRepo.deleteAccount(mTheme.getId(), userEmail, password);

        //call network request on io thread
        infoCall
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Info>>() {

                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(ApiResponse<Info> infoApiResponse) {

                        // got the account info without error
                        if (infoApiResponse.data != null)
                            processDeleteAccount();

                        // got error from API
                        else
                        {
                            // A non-null data field means success; otherwise the API's error text
                            // is shown as is, or a generic message when there is none.
                            if (infoApiResponse.error != null)
                                showAlertDialog(getString(R.string.account_deletion_error_title),
                                        infoApiResponse.error);
                            else
                                showAlertDialog(R.string.account_deletion_error_title,
                                        R.string.account_deletion_error_message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures are logged and reported with the same
                        // generic message.
                        Timber.e(e);
                        showAlertDialog(R.string.account_deletion_error_title, R.string.account_deletion_error_message);
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Handles successful account deletion.
     */
    private void processDeleteAccount()
    {
        // The result Intent carries only the status extra.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, ACCOUNT_DELETED);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
