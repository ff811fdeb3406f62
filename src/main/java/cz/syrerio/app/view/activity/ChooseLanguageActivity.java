package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.adapter.LanguageAdapter;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Shows the app's language variants as flags; choosing one saves it and restarts the app through its
 * launcher, whose chooseApp starts the saved variant with the launcher's intro class, settings and
 * custom sections.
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
        adapter.setOnLanguageClickListener(language -> {
            Intent intent = new Intent(this, SyrerioApp.getInstance().getDefaultActivityClass());
            // Saving the app code ends the first run, so the launcher is told whether this is a new install.
            intent.putExtra(LoadingActivity.EXTRA_I_AM_NEW, prefs.getInstallAdded() ? -1 : 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            prefs.setAppLanguage(language.getLanguage());
            prefs.setAppCode(language.getAppCode());
            startActivity(intent);
            finish();
        });
        GridView grid = findViewById(R.id.choose_language_grid);
        grid.setAdapter(adapter);
    }
}
