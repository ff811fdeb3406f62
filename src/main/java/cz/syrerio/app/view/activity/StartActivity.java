package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import java.util.HashMap;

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
