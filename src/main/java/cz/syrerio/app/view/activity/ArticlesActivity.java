package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.ArticlesFragment;

import timber.log.Timber;

/**
 * Lists the child articles of an "articles" article (started by ArticlesFragment).
 */
public class ArticlesActivity extends ThemedActivity {
    public static final String EXTRA_ARTICLE = "article";
    public static final String EXTRA_SECTION = "section";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_page);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable(EXTRA_THEME);
            Article article = (Article) bundle.getSerializable(EXTRA_ARTICLE);
            // A large section comes through the holder instead of the intent.
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
            Section section = holder.hasExtra(EXTRA_SECTION)
                    ? (Section) holder.getExtra(EXTRA_SECTION)
                    : (Section) bundle.getSerializable(EXTRA_SECTION);

            setActivityTheme(mTheme);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.article_page_container, ArticlesFragment.newInstance(section, article, mTheme, -1))
                    .commit();
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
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
}
