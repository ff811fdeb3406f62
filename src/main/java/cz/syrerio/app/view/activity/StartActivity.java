package cz.syrerio.app.view.activity;

import android.os.Bundle;

import cz.syrerio.app.R;
import cz.syrerio.app.view.activity.base.BaseActivity;

/**
 * Launcher: starts the app configured by R.integer.app_code.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startApp(getResources().getInteger(R.integer.app_code));
    }

    @Override
    protected Class<?> getIntroClass() {
        return IntroActivity.class;
    }
}
