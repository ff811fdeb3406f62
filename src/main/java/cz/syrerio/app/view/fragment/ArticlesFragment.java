/*
 * Shows a list of articles for a section, or for the article passed in, with an optional header
 * image and an HTML text block rendered in a WebView, and opens whichever article the user picks.
 * The arguments decide the source: when mArticle is null the list comes from the section,
 * otherwise from that article's child articles. getArticles feeds both the adapter and the
 * redirect lookup in onCreate. Clicks go through showArticle. It gathers the article's texts,
 * images, videos and programs into a new Section, then starts either ArticlesActivity or
 * ArticlePageActivity.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ArticlesTextParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.ObjectHelper;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ArticlesActivity;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.ArticlesAdapter;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.NonScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ArticlesFragment extends BaseFragment {

    /**
     * Bundle key for the parent article; a null value means the section's own articles are listed.
     */
    private static final String ARG_ARTICLE = "article";
    /**
     * Bundle key for an article to open right away; -1 means no redirect.
     */
    private static final String ARG_REDIRECT_ARTICLE_ID = "redirect_article_id";

    /**
     * Handed to ArticlesAdapter in setPages, so it must be set before onCreateView runs to have
     * any effect.
     */
    private String mDefaultArticleImage;
    private Article mArticle = null;

    /**
     * Only passed along to ArticlePageActivity as an intent extra; this fragment never reads it.
     */
    private HashMap<String, Class<? extends BaseCustomFragment>> mCustomFragmentClassMap;

    private ProgressBar mTextProgress;
    /**
     * Written by onPageStarted and onPageFinished and read by the delayed runnable, so the spinner
     * only appears when loading takes longer than 250 ms.
     */
    private boolean mTextLoadingFinished = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment ArticlesFragment.
     */
    public static ArticlesFragment newInstance(Section section, Article article, Theme theme, int redirectArticleId) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = BaseFragment.getArguments(section, theme);
        args.putSerializable(ARG_ARTICLE, article);
        // Pass -1 to open the list without jumping to an article.
        args.putInt(ARG_REDIRECT_ARTICLE_ID, redirectArticleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mArticle = (Article) getArguments().getSerializable(ARG_ARTICLE);

            int redirectArticleId = getArguments().getInt(ARG_REDIRECT_ARTICLE_ID);
            // The redirect is looked up among the visible, sorted articles. When the id is found,
            // the article's activity is started from onCreate, but this fragment still builds its
            // own view underneath.
            if (redirectArticleId != -1) {
                Article redirectArticle = ArticlesHelper.getArticle(getArticles(), redirectArticleId);
                if (redirectArticle != null) {
                    showArticle(redirectArticle);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_articles, container, false);

        setHeader(rootView);

        ImageView imageView = rootView.findViewById(R.id.articles_image);
        WebView textView = rootView.findViewById(R.id.articles_text);
        NonScrollListView listView = rootView.findViewById(R.id.articles_pages);
        TextView noItemView = rootView.findViewById(R.id.articles_no_items);

        // File access lets the HTML load files relative to the filesDir base URL set in setText;
        // JavaScript is on for whatever the parsed text contains.
        textView.getSettings().setAllowFileAccess(true);
        textView.getSettings().setAllowFileAccessFromFileURLs(false);
        textView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        textView.getSettings().setJavaScriptEnabled(true);
        mTextProgress = rootView.findViewById(R.id.text_progress);

        // The spinner uses the theme's content text color so it stays visible on the content
        // background.
        int textColor = ColorUtils.parseColor(getTheme().getContentTextColor());
        mTextProgress.setIndeterminateTintList(ColorStateList.valueOf(textColor));

        setImage(imageView);
        setText(textView);
        setPages(listView, noItemView);

        return rootView;
    }

    @Override
    protected int getContentResId() {
        return R.id.articles_content;
    }

    public void setDefaultArticleImage(String defaultArticleImage) {
        mDefaultArticleImage = defaultArticleImage;
    }

    public void setCustomFragmentClassMap(HashMap<String, Class<? extends BaseCustomFragment>> customFragmentClassMap) {
        mCustomFragmentClassMap = customFragmentClassMap;
    }

    private void setImage(ImageView imageView) {
        int sectionId = getSection().getId();
        String image = null;
        for (Image item : PageHelper.getImagesWithoutThumbnail(getSection().getImages())) {
            // An image belongs here if it is a section-level image (article id 0, same section id)
            // or its article id equals the section id. The loop keeps the last match, so with
            // images {articleId 0, sectionId 7} then {articleId 7} in section 7, the second one is
            // shown.
            if ((item.getArticleId() == 0 && item.getSectionId() == sectionId) || item.getArticleId() == sectionId) {
                image = item.getContent();
            }
        }

        if (image == null) {
            imageView.setVisibility(View.GONE);
        }

        if (getContext() != null) {
            String path = getContext().getFilesDir() + "/" + image;
            imageView.setImageDrawable(Drawable.createFromPath(path));
            imageView.setOnClickListener(view -> startImageDetailActivity("file://" + path));
        }
    }

    private void setText(WebView textView) {
        int sectionId = getSection().getId();
        Text text = null;
        for (Text item : getSection().getTexts()) {
            if (item == null) {
                continue;
            }
            // Same matching rule as setImage; null entries are skipped and the last match wins.
            if ((item.getArticleId() == 0 && item.getSectionId() == sectionId) || item.getArticleId() == sectionId) {
                text = item;
            }
        }

        if (text == null || text.getContent() == null) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the text opens in a custom tab tinted with the header
                // color. Returning true stops the WebView from navigating, even when URLUtils
                // rejects the URL. The default handling only applies once the fragment has no
                // context.
                if (getContext() != null) {
                    String validUrl = URLUtils.getValidUrl(url);
                    if (validUrl != null) {
                        CustomTabs.openUrl(getContext(), validUrl,
                                ColorUtils.parseColor(getTheme().getHeaderColor()));
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mTextLoadingFinished = false;

                // The 250 ms delay avoids a spinner flash: if onPageFinished has already set the
                // flag, the runnable does nothing.
                new Handler().postDelayed(() -> {
                    if (mTextLoadingFinished == false) {
                        mTextProgress.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mTextLoadingFinished = true;

                mTextProgress.setVisibility(View.INVISIBLE);
            }
        });

        // The parser works on a list of SectionContent, so the single matched text is wrapped in a
        // one-item list.
        ArrayList<SectionContent> items = new ArrayList<>(Collections.singletonList(text));
        ArticlesTextParser textParser = new ArticlesTextParser(getTheme(), items);

        String mime = "text/html";
        String encoding = "utf-8";

        String baseUrl = null;
        if (getContext() != null) {
            // With filesDir as the base URL, relative paths in the HTML resolve to downloaded
            // files; without a context the base stays null.
            baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
        }

        textView.loadDataWithBaseURL(baseUrl, textParser.parse(), mime, encoding, "");
    }

    private void setPages(NonScrollListView listView, TextView noItemView) {
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(DimensionsUtils.pxFromDp(getContext(), 0.5f));

        if (getContext() == null) {
            return;
        }

        // A nested list takes its hide-images flag from the parent article, a top-level list from
        // the section.
        int hideImages = mArticle == null ? getSection().getHideImages() : mArticle.getHideImages();
        ArticlesAdapter articlesAdapter = new ArticlesAdapter(getContext(), getArticles(), getSection().getTexts(), getSection().getImages(), hideImages, mDefaultArticleImage, getTheme());
        listView.setAdapter(articlesAdapter);

        // Only favorites sections show the empty-state message, worded with the theme's favorites
        // type. Other section types leave noItemView as inflated.
        if (getSection().getType().equals("favorites")) {
            if (getArticles().isEmpty()) {
                String favoritesTypeText = ArticlesHelper.getFavoritesTypeText(getContext(), getTheme().getFavoritesType(), true);
                noItemView.setText(getContext().getString(R.string.articles_fav_no_items, favoritesTypeText));
                noItemView.setVisibility(View.VISIBLE);
            } else {
                noItemView.setVisibility(View.GONE);
            }
        }

        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            Article article = articlesAdapter.getItem(position);
            if (article != null) {
                // Only "link" articles with an external link leave the app through openLink;
                // internal links and every other type open through showArticle.
                if (article.getType().equals("link")) {
                    if (article.getExternalLink()) {
                        openLink(article.getLink());
                    } else {
                        showArticle(article);
                    }
                } else {
                    showArticle(article);
                }
            }
        });
    }

    private void showArticle(Article article) {
        // Each content list is filtered by the article's id, so the new Section holds only that
        // article's content plus the parent's header, favorites, scroll-lock and advertisement
        // settings.
        ArrayList<Text> texts = ArticlesHelper.getArticleContents(getSection().getTexts(), article.getId());
        ArrayList<Image> images = ArticlesHelper.getArticleContents(getSection().getImages(), article.getId());
        ArrayList<Video> videos = ArticlesHelper.getArticleContents(getSection().getVideos(), article.getId());

        int programArticleId = article.getId();
        // "myProgram" articles look up programs by their custom id, not their own id; for example,
        // id 12 with customId 3 takes the programs stored under 3.
        if (article.getType().equals("myProgram")) {
            programArticleId = article.getCustomId();
        }
        ArrayList<Program> programs = ArticlesHelper.getArticleContents(getSection().getPrograms(), programArticleId);
        Section articleSection = new Section(article, getSection().getShowHeader(), article.getLink(), article.getExternalLink(), article.getCss(), texts, images, videos, programs, getSection().getFavorites(), getSection().getLockScroll(), getSection().getAdvertisement());
        // An "articles" article opens another nested list with the parent section, so the
        // articleSection built above is only used by ArticlePageActivity.
        if (article.getType().equals("articles")) {
            startArticlesActivity(article);
        } else {
            startArticlePageActivity(articleSection);
        }
    }

    private void startImageDetailActivity(String image) {
        Intent intent = new Intent(getContext(), ImageDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("image", image);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void startArticlePageActivity(Section articleSection) {
        Intent intent = new Intent(getContext(), ArticlePageActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("section", articleSection);
        intent.putExtra("custom_fragment_class_map", mCustomFragmentClassMap);
        // Favorites sections are started through the activity with REQUEST_FAVORITES, so the result
        // comes back to that activity. Other sections use a plain startActivity, which means
        // exactly one launch happens.
        if (!articleSection.getFavorites()) {
            startActivity(intent);
        }
        if (getActivity() != null) {
            if (articleSection.getFavorites()) {
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_FAVORITES);
            }
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    /**
     * Opens a nested list for the article. The full parent section goes with it, through
     * putSection, so the child can resolve the article's content.
     */
    private void startArticlesActivity(Article article) {
        Intent intent = new Intent(getContext(), ArticlesActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("article", article);
        putSection(intent, getSection());
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    /**
     * The source list is sorted by order in place, so the section's or article's own list is
     * reordered too. Hidden articles are then dropped into a fresh list, and adapter positions
     * index into that filtered list.
     */
    private ArrayList<Article> getArticles() {
        ArrayList<Article> articles = null;

        if (mArticle == null) {
            articles = getSection().getArticles();
        } else {
            articles = mArticle.getArticles();
        }
        articles.sort(Comparator.comparingInt(Article::getOrder));

        ArrayList<Article> newArticles = new ArrayList<>();
        for (Article article : articles) {
            if (article.getVisibility()) {
                newArticles.add(article);
            }
        }

        return newArticles;
    }

    private void putSection(Intent intent, Section section) {
        ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
        // Any section left in the holder by an earlier launch is cleared first, so a small section
        // sent through the intent can't be shadowed by a stale large one.
        extendedDataHolder.removeExtra("section");
        int size = ObjectHelper.getObjectSize(section);
        // Large sections go through the holder instead of the intent extras
        if (size > 500000) {
            extendedDataHolder.putExtra("section", section);
        } else {
            intent.putExtra("section", section);
        }
    }
}
