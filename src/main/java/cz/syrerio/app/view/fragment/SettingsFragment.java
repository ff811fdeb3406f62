/*
 * Shows the app's preference screen, colored from a Theme passed in the arguments, and hands taps
 * on four keyed preferences to the host activity through SettingsListener. onAttach takes the host
 * as the listener and onCreate reads the theme. onCreateView then makes some preference categories
 * visible from stored state and the theme. onCreateRecyclerView recolors each row's icon and texts
 * whenever the row is attached. mTheme is dereferenced in onCreateView and in the row listener
 * without a null check, so the fragment has to be made through newInstance with a theme.
 */
package cz.syrerio.app.view.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.internal.PreferenceImageView;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;

import timber.log.Timber;

public class SettingsFragment extends PreferenceFragmentCompat {
    private static final String ARG_THEME = "theme";

    /**
     * Stays null when the host does not implement SettingsListener; every click path checks it
     * before calling.
     */
    private SettingsListener mSettingsListener;
    private Theme mTheme;

    /**
     * The theme goes into the arguments as a Serializable, so it is there again when the framework
     * recreates the fragment; onCreate reads it back.
     */
    public static SettingsFragment newInstance(Theme theme) {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_THEME, theme);
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface makes this cast throw, which is only
            // logged; the listener then stays null, and keyed clicks are still consumed without
            // any effect.
            mSettingsListener = (SettingsListener) context;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
        }
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The preferences from R.xml.preferences are already loaded through onCreatePreferences,
        // so findPreference below can find the categories.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(ColorUtils.parseColor(mTheme.getContentColor()));

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(getContext());

        // These categories are only ever made visible here, never hidden, so their starting
        // visibility comes from the XML; a key not found gives null and that category is skipped.
        PreferenceCategory languageCategory = findPreference("preference_category_language");
        PreferenceCategory accountCategory = findPreference("preference_category_account");
        PreferenceCategory notificationRegionsCategory = findPreference("preference_category_notification_regions");
        PreferenceCategory codeCategory = findPreference("preference_category_code");

        if (languageCategory != null && preferencesManager.isMultiLanguage()) {
            languageCategory.setVisible(true);
        }

        // The account category needs both the theme's deletion flag and a logged-in user.
        if (accountCategory != null && mTheme.getAccountDeletionEnabled() && preferencesManager.isLoggedIn()) {
            accountCategory.setVisible(true);
        }

        if (notificationRegionsCategory != null && preferencesManager.getNotificationRegionsSet()) {
            notificationRegionsCategory.setVisible(true);
        }

        if (codeCategory != null && preferencesManager.getAppHasCode()) {
            codeCategory.setVisible(true);
        }

        return view;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // Rows are found by view tag and recolored on every attach, including rows reused while
        // scrolling; rows without these tags are left as they are.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

                PreferenceImageView preferenceImageView = view.findViewWithTag("preference_image");
                TextView preferenceTitleTextView = view.findViewWithTag("preference_title");
                TextView preferenceCurrentTitleTextView = view.findViewWithTag("preference_current_language");

                if (preferenceImageView != null) {
                    // Passes the content text color and 0.75 to getColorWithAlpha; SRC_ATOP paints
                    // that color over the icon's pixels, keeping the icon's shape.
                    preferenceImageView.setColorFilter(ColorUtils.getColorWithAlpha(ColorUtils.parseColor(mTheme.getContentTextColor()), 0.75F), PorterDuff.Mode.SRC_ATOP);
                }

                if (preferenceTitleTextView != null) {
                    preferenceTitleTextView.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));
                }

                if (preferenceCurrentTitleTextView != null) {
                    preferenceCurrentTitleTextView.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
        return recyclerView;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The key is compared with the four string resources in turn. A match returns true and
        // consumes the click, even with no listener, while any other key returns false.
        String key = preference.getKey();

        if (key.equals(getString(R.string.preference_change_language_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onChangeLanguageClick();
            }
            return true;
        }
        if (key.equals(getString(R.string.preference_delete_account_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onDeleteAccountClick();
            }
            return true;
        }
        if (key.equals(getString(R.string.preference_change_notification_regions_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onChangeNotificationRegionsClick();
            }
            return true;
        }
        if (key.equals(getString(R.string.preference_change_code_key))) {
            if (mSettingsListener != null) {
                mSettingsListener.onChangeCodeClick();
            }
            return true;
        }

        return false;
    }

    /**
     * To be implemented by the host activity; each method stands for one keyed preference in
     * onPreferenceTreeClick.
     */
    public interface SettingsListener {
        void onChangeLanguageClick();

        void onDeleteAccountClick();

        void onChangeNotificationRegionsClick();

        void onChangeCodeClick();
    }
}
