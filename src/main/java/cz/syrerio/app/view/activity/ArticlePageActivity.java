package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Shows one article as a section of its own type (started by ArticlesFragment). When the section
 * keeps favourites, a star adds or removes the article; a change is returned as RESULT_OK, so the
 * favourites list that started it (request code 1) refreshes.
 */
public class ArticlePageActivity extends ThemedActivity {
    public static final String EXTRA_SECTION = "section";
    public static final String EXTRA_CUSTOM_FRAGMENT_CLASS_MAP = "custom_fragment_class_map";

    private Toolbar mToolbar;
    private Section mSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_page);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable(EXTRA_THEME);
            mSection = (Section) bundle.getSerializable(EXTRA_SECTION);
            HashMap<String, Class<? extends BaseCustomFragment>> customFragmentClassMap =
                    (HashMap<String, Class<? extends BaseCustomFragment>>) bundle.getSerializable(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP);

            setActivityTheme(mTheme);

            Fragment fragment = MainActivity.newSectionFragment(this, mSection, mTheme, customFragmentClassMap, -1, null);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.article_page_container, fragment)
                        .commit();
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mSection != null && mSection.getFavorites()) {
            getMenuInflater().inflate(R.menu.menu_article_page, menu);
            setFavoriteItem(menu.findItem(R.id.menu_favorite));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
            // The article's section carries the article's id.
            if (isFavorite()) {
                prefs.removeFavoriteArticleId(mSection.getId());
            } else {
                prefs.addFavoriteArticleId(mSection.getId());
            }
            setFavoriteItem(item);
            setResult(RESULT_OK);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.article_page_container);
    }

    private boolean isFavorite() {
        return SharedPreferencesManager.getInstance(this).getFavoriteArticleIds().contains(String.valueOf(mSection.getId()));
    }

    private void setFavoriteItem(MenuItem item) {
        boolean favorite = isFavorite();
        item.setIcon(favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        item.setTitle(favorite ? R.string.ms_favorites_remove : R.string.ms_favorites_add);
    }
}
