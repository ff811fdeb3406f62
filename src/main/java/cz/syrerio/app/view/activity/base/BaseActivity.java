/*
 * Base activity with shared helpers for showing dialogs, starting the app flow, navigating between
 * screens and opening links. Each dialog helper builds a fragment and passes it to the private
 * showDialog, then returns it so the caller can attach listeners. The start flow runs chooseApp,
 * then startApp, then startLoadingActivity. startApp writes the locale, install flag, language and
 * app code to SharedPreferencesManager before building the LoadingActivity intent. Subclasses
 * shape that intent by overriding getAppSettings, getIntroClass and getCustomFragmentClassMap.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Dialog;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.ForgottenPasswordActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;
import cz.syrerio.app.view.dialog.SyrerioIntroDialogFragment;
import cz.syrerio.app.view.dialog.custom.LoginRegisterDialogFragment;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Single tag shared by every dialog this class shows.
     */
    private static final String DIALOG_TAG = "fragment_dialog";

    /**
     * Both resource ids are resolved with getString before the dialog exists, so an unknown id
     * throws here, outside the try block in showDialog.
     */
    public SyrerioDialogFragment showAlertDialog(int titleId, int messageId) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment syrerioDialogFragment = SyrerioDialogFragment.newInstance(
                getString(titleId),
                getString(messageId));
        showDialog(fm, syrerioDialogFragment);
        return syrerioDialogFragment;
    }

    /**
     * Opens a text dialog with no input field: the hint is null and
     * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD is passed in the input-type slot.
     */
    public SyrerioDialogFragment showAlertDialog(String title, String message, boolean yesNo, boolean cancelButton) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment syrerioDialogFragment = SyrerioDialogFragment.newInstance(
                title,
                message,
                yesNo,
                cancelButton,
                null,
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        showDialog(fm, syrerioDialogFragment);
        return syrerioDialogFragment;
    }

    public SyrerioDialogFragment showAlertDialog(String title, String message) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment syrerioDialogFragment = SyrerioDialogFragment.newInstance(
                title,
                message);
        showDialog(fm, syrerioDialogFragment);
        return syrerioDialogFragment;
    }

    /**
     * Title is passed as null, so only the message is given to the dialog.
     */
    public SyrerioDialogFragment showAlertDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment syrerioDialogFragment = SyrerioDialogFragment.newInstance(null, message);
        showDialog(fm, syrerioDialogFragment);
        return syrerioDialogFragment;
    }

    /**
     * Input dialog: the message is null, the yes/no and cancel flags are false, and the hint comes
     * from a string resource.
     */
    public SyrerioDialogFragment showInputAlertDialog(int titleId, int hintId, int inputType) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment syrerioDialogFragment = SyrerioDialogFragment.newInstance(
                getString(titleId),
                null,
                false,
                false,
                getString(hintId),
                inputType);
        showDialog(fm, syrerioDialogFragment);
        return syrerioDialogFragment;
    }

    public SyrerioDialogFragment showInputAlertDialog(String title, String hint, int inputType) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment syrerioDialogFragment = SyrerioDialogFragment.newInstance(
                title,
                null,
                false,
                false,
                hint,
                inputType);
        showDialog(fm, syrerioDialogFragment);
        return syrerioDialogFragment;
    }

    public LoginRegisterDialogFragment showLoginRegisterDialog(Theme theme, String text) {
        FragmentManager fm = getSupportFragmentManager();
        LoginRegisterDialogFragment dialogFragment = LoginRegisterDialogFragment.newInstance(theme, text);
        showDialog(fm, dialogFragment);
        return dialogFragment;
    }

    /**
     * Shows the intro at most until confirmed: a null dialog or an already confirmed flag does
     * nothing. The flag is stored only when the intro's button listener fires, so closing it any
     * other way lets the next call show it again.
     */
    public void tryShowIntroDialog(Dialog introDialog) {
        if (introDialog != null) {
            SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);
            boolean introDialogConfirmed = preferencesManager.getIntroDialogConfirmed();
            if (!introDialogConfirmed) {
                FragmentManager fm = getSupportFragmentManager();
                SyrerioIntroDialogFragment syrerioIntroDialogFragment = SyrerioIntroDialogFragment.newInstance(
                        introDialog.getText(), introDialog.getButtonText());
                showDialog(fm, syrerioIntroDialogFragment);

                syrerioIntroDialogFragment.setOnButtonClickListener(
                        message -> preferencesManager.setIntroDialogConfirmed()
                );
            }
        }
    }

    /**
     * Any exception from show, such as the IllegalStateException raised after the activity state
     * was saved, is swallowed. The caller still receives the fragment, which may never appear on
     * screen.
     */
    private void showDialog(FragmentManager fm, DialogFragment dialog) {
        try {
            dialog.show(fm, DIALOG_TAG);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Defaults to Language.CS and to not clearing the task.
     */
    protected void startApp(int appCode) {
        startApp(appCode, Language.CS);
    }

    protected void startApp(int appCode, Language appLanguage) {
        startApp(appCode, appLanguage, false);
    }

    /**
     * Sets the locale, stores the install flag, language and app code, then hands off to LoadingActivity.
     */
    protected void startApp(int appCode, Language appLanguage, boolean finishAffinity) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        boolean installAdded = prefs.getInstallAdded();
        int savedAppCode = prefs.getAppCode();

        // Stays -1 unless nothing was recorded before. On a first launch installAdded is false and
        // getAppCode returns -1, so iAmNew becomes 0. After the writes below, every later call
        // gives -1. The flags must be read before they are written.
        int iAmNew = -1;
        if (!installAdded && savedAppCode == -1) {
            iAmNew = 0;
        }

        // Locale tag is the enum name lowercased, for example CS becomes "cs".
        Lingver.getInstance().setLocale(this, appLanguage.toString().toLowerCase(Locale.getDefault()));

        prefs.setInstallAdded();
        prefs.setAppLanguage(appLanguage);
        // Kept for the screens that ask the server by app code (vouchers).
        prefs.setAppCode(appCode);

        startLoadingActivity(appCode, iAmNew, finishAffinity);
    }

    /**
     * Saves the language list first. When no app code is stored (-1), it opens the chooser and
     * finishes; otherwise it restarts with the stored code and stored language, passing "CS" to
     * getAppLanguage.
     */
    protected void chooseApp(ArrayList<AppLanguage> apps) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        prefs.setMultiLanguage(apps);

        if (prefs.getAppCode() == -1) {
            startChooseLanguageActivity(apps, true);
        } else {
            startApp(prefs.getAppCode(), prefs.getAppLanguage("CS"));
        }
    }

    /**
     * Hook sent to LoadingActivity as the "app_settings" extra; the base returns a fresh
     * AppSettings.
     */
    protected AppSettings getAppSettings() {
        return new AppSettings();
    }

    /**
     * Despite the parameter name, true only calls finish() on this activity, not finishAffinity().
     */
    protected void startChooseLanguageActivity(ArrayList<AppLanguage> apps, boolean finishAffinity) {
        Intent intent = new Intent(BaseActivity.this, ChooseLanguageActivity.class);
        // The list is serialized to JSON with Gson against the raw ArrayList type; the receiving
        // activity must parse it back from this string.
        intent.putExtra("apps", new Gson().toJson(apps, ArrayList.class));
        startActivity(intent);
        if (finishAffinity) {
            finish();
        }
    }

    /**
     * Clears the notification-regions flag, then restarts through startApp with finishAffinity
     * true, so LoadingActivity opens in a cleared new task.
     */
    protected void startNotificationRegionsActivity(int appCode) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        prefs.setNotificationRegionsSet(false);
        startApp(appCode, prefs.getAppLanguage("CS"), true);
    }

    protected void startMainActivity() {
        startCustomActivity(MainActivity.class, true);
    }

    protected void startMainActivityAfterLogin() {
        startCustomActivity(MainActivity.class, true, true);
    }

    protected void startForgottenPasswordActivity() {
        startCustomActivity(ForgottenPasswordActivity.class, false);
    }

    protected void startCustomActivity(Class<?> activity, boolean finishAffinity) {
        startCustomActivity(activity, finishAffinity, false);
    }

    /**
     * FORWARD_RESULT passes any pending result target on to the new activity. All extras of the
     * current intent are copied. open_after_login is written after the copy, so it replaces any
     * copied value. With finishAffinity true, this activity and those below it in the task are
     * closed.
     */
    protected void startCustomActivity(Class<?> activity, boolean finishAffinity, boolean openAfterLogin) {
        Intent intent = new Intent(BaseActivity.this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtras(getIntent());
        intent.putExtra("open_after_login", openAfterLogin);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (finishAffinity) {
            finishAffinity();
        }
    }

    protected void openLink(String url) {
        openLink(url, false, null);
    }

    /**
     * A null or empty url does nothing. If URLUtils rejects the url, a toast is shown instead.
     * headerColor is parsed only on the custom-tabs path, so the one-argument overload never
     * parses its null colour.
     */
    protected void openLink(String url, boolean asCustomTabs, String headerColor) {
        if (url != null && !url.equals("")) {
            String validUrl = URLUtils.getValidUrl(url);

            if (validUrl != null) {
                if (asCustomTabs) {
                    CustomTabs.openUrl(this, validUrl, ColorUtils.parseColor(headerColor));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(validUrl));
                    startActivity(intent);
                }
            } else {
                Toasty.info(this, getString(R.string.open_url_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the payment page in WebViewActivity with extras that make it show a confirmation
     * dialog when the user goes back.
     */
    protected void openPaymentLink(String customerEmail, String paymentLink) {
        Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
        intent.putExtra("show_dialog_on_back", true);
        intent.putExtra("dialog_on_back_title", getString(R.string.register_payment_link_dialog_back_title));
        intent.putExtra("dialog_on_back_text", getString(R.string.register_payment_link_dialog_back_text));
        intent.putExtra("user_email", customerEmail);
        intent.putExtra("url", paymentLink);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The hook values are added first and the incoming intent's extras are merged last, so an
     * incoming extra with the same key, such as "app_code", replaces the value set here. The
     * fragment map is added only when a subclass supplies one.
     */
    private void startLoadingActivity(int appCode, int iAmNew, boolean finishAffinity) {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("app_code", appCode);
        intent.putExtra("i_am_new", iAmNew);
        intent.putExtra("is_tester", false);
        intent.putExtra("app_settings", getAppSettings());
        intent.putExtra("intro_class", getIntroClass());
        HashMap<String, Class<? extends BaseCustomFragment>> customFragmentClassMap = getCustomFragmentClassMap();
        if (customFragmentClassMap != null) {
            intent.putExtra("custom_fragment_class_map", customFragmentClassMap);
        }
        intent.putExtras(getIntent());

        if (finishAffinity) {
            // setFlags replaces all existing flags; NEW_TASK with CLEAR_TASK removes every
            // activity in the task before LoadingActivity starts. This activity is finished either
            // way.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
        finish();
    }

    protected Class<?> getIntroClass() {
        return null;
    }

    protected HashMap<String, Class<? extends BaseCustomFragment>> getCustomFragmentClassMap() {
        return null;
    }
}
