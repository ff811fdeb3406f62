package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Launcher: with several language variants (R.array.app_codes, R.array.app_languages) it lets
 * chooseApp start the chosen one, else it starts the app configured by R.integer.app_code.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] appCodes = getResources().getIntArray(R.array.app_codes);
        String[] languages = getResources().getStringArray(R.array.app_languages);
        ArrayList<AppLanguage> apps = new ArrayList<>();
        // app_codes and app_languages are parallel arrays. app_languages must be at least as long
        // as app_codes, and each entry must exactly name a Language constant, or valueOf throws
        // IllegalArgumentException.
        for (int i = 0; i < appCodes.length; i++) {
            apps.add(new AppLanguage(appCodes[i], Language.valueOf(languages[i])));
        }
        // A single listed variant is not used. With zero or one entries the app from
        // R.integer.app_code starts instead.
        if (apps.size() > 1) {
            chooseApp(apps);
        } else {
            startApp(getResources().getInteger(R.integer.app_code));
        }
    }

    @Override
    protected Class<?> getIntroClass() {
        return IntroActivity.class;
    }

    /**
     * The custom sections of this app: code "demo" shows {@link DemoFragment}.
     */
    @Override
    protected HashMap<String, Class<? extends BaseCustomFragment>> getCustomFragmentClassMap() {
        HashMap<String, Class<? extends BaseCustomFragment>> map = new HashMap<>();
        map.put("demo", DemoFragment.class);
        return map;
    }

    /**
     * Custom section of the demo app: shows the section's name.
     */
    public static class DemoFragment extends BaseCustomFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built in code rather than inflated from a layout, so getContentResId has
            // no resource to return.
            TextView view = new TextView(inflater.getContext());
            view.setText(getSection().getName());
            return view;
        }

        @Override
        protected int getContentResId() {
            return 0;
        }
    }
}
