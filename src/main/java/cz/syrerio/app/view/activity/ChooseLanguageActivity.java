package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.adapter.LanguageAdapter;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Shows the app's language variants as flags; choosing one restarts the app in that variant.
 */
public class ChooseLanguageActivity extends BaseActivity {
    public static final String EXTRA_APPS = "apps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        String json = getIntent().getStringExtra(EXTRA_APPS);
        if (json == null) {
            Timber.e("Null data in Intent");
            finish();
            return;
        }
        // The sender wrote a raw ArrayList, so the items are typed back through a TypeToken.
        ArrayList<AppLanguage> apps = new Gson().fromJson(json, new TypeToken<ArrayList<AppLanguage>>() {
        }.getType());

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        LanguageAdapter adapter = new LanguageAdapter(this, apps, prefs.getAppLanguage("CS"));
        adapter.setOnLanguageClickListener(language -> startApp(language.getAppCode(), language.getLanguage(), true));
        GridView grid = findViewById(R.id.choose_language_grid);
        grid.setAdapter(adapter);
    }
}
