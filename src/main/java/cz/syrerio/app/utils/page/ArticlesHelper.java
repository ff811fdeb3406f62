package cz.syrerio.app.utils.page;

import android.content.Context;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent;
import cz.syrerio.app.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;

/**
 * Util class with functions for getting data for articles fragments
 */
public final class ArticlesHelper {

    /**
     * Copies of the favorites section's own texts, images and videos, taken on the first
     * createFavoritesSection call and kept for the life of the process; the matching Set flags
     * record that each copy has been taken.
     */
    private static ArrayList<Text> sFavoritesTexts = new ArrayList<>();
    private static ArrayList<Image> sFavoritesImages = new ArrayList<>();
    private static ArrayList<Video> sFavoritesVideos = new ArrayList<>();
    private static boolean sFavoritesTextsSet = false;
    private static boolean sFavoritesImagesSet = false;
    private static boolean sFavoritesVideosSet = false;

    /**
     * Search and return article
     */
    public static Article getArticle(ArrayList<Article> articlesArrayList,
                                     int articleId) {
        // A null list or an id with no match gives null.
        if (articlesArrayList != null) {
            for (Article parentArticle : articlesArrayList) {
                for (Article secondLevelArticle : parentArticle.getArticles()) {
                    for (Article thirdLevelArticle : secondLevelArticle.getArticles()) {
                        // A third-level match returns its second-level parent, not the article
                        // that matched.
                        if (thirdLevelArticle.getId() == articleId) {
                            return secondLevelArticle;
                        }
                    }
                    if (secondLevelArticle.getId() == articleId) {
                        return secondLevelArticle;
                    }
                }
                // A top-level article is checked only after all of its descendants, so when a
                // descendant shares its id, the descendant's result wins.
                if (parentArticle.getId() == articleId) {
                    return parentArticle;
                }
            }
        }
        return null;
    }

    /**
     * Returns article description
     */
    public static String getArticleDescription(ArrayList<Text> textsArrayList,
                                               int articleId) {
        // Gives the lowest-order text of the article, or null when the article has none.
        ArrayList<Text> contentsArrayList = getArticleContents(textsArrayList, articleId);
        if (contentsArrayList.size() != 0) {
            return contentsArrayList.get(0).getContent();
        }
        return null;
    }

    /**
     * Returns article image path
     */
    public static String getArticleImage(Context context, ArrayList<Image> imagesArrayList,
                                         String defaultImage, int articleId) {
        ArrayList<Image> contentsArrayList = getArticleContents(imagesArrayList, articleId);
        String imageFileName = (contentsArrayList.size() != 0) ?
                contentsArrayList.get(0).getContent() : defaultImage;
        if (imageFileName == null) {
            imageFileName = defaultImage;
        }
        return "file://" + context.getFilesDir() + "/" + imageFileName;
    }

    /**
     * Returns article contents from certain ArticleContent array
     */
    public static <T extends ArticleContent> ArrayList<T> getArticleContents(
            ArrayList<T> contentsArrayList, int articleId) {
        // An articleId of -1 returns every item unfiltered, and a null list gives an empty result;
        // ArrayList.sort is stable, so items with equal order keep their input sequence.
        ArrayList<T> returnedArrayList = new ArrayList<>();
        if (contentsArrayList != null) {
            if (articleId == -1) {
                returnedArrayList.addAll(contentsArrayList);
            } else {
                for (T singleArticle : contentsArrayList) {
                    if (singleArticle.getArticleId() == articleId) {
                        returnedArrayList.add(singleArticle);
                    }
                }
            }
        }

        // Sort articles contents by order
        returnedArrayList.sort(Comparator.comparingInt(ArticleContent::getOrder));

        return returnedArrayList;
    }

    /**
     * Generates new section for favorites.
     * All articles marked as favorites have also their contents listed here.
     */
    public static Section createFavoritesSection(Context context, AppData appData,
                                                 Section favoritesSection) {
        ArrayList<Section> sections = appData.getSections();
        ArrayList<Article> allArticles = new ArrayList<>();
        ArrayList<Article> favoritesArticles = new ArrayList<>();
        ArrayList<Text> allTexts = new ArrayList<>();
        ArrayList<Text> favoritesTexts = new ArrayList<>();
        ArrayList<Image> allImages = new ArrayList<>();
        ArrayList<Image> favoritesImages = new ArrayList<>();
        ArrayList<Video> allVideos = new ArrayList<>();
        ArrayList<Video> favoritesVideos = new ArrayList<>();

        // Get stored ids
        Set<String> storedIds = SharedPreferencesManager.getInstance(context).getFavoriteArticleIds();

        // Iterate through sections and get all articles
        for (Section section : Objects.requireNonNull(sections)) {
            // A section contributes only when its type is exactly "articles" and its favorites
            // flag is set. Contents from all such sections are pooled, so the lookups below match
            // by article id across sections.
            if (section.getType().equals("articles") && section.getFavorites()) {
                allArticles.addAll(section.getArticles());
                allTexts.addAll(section.getTexts());
                allImages.addAll(section.getImages());
                allVideos.addAll(section.getVideos());
            }
        }

        // Find out if article is favorite and add related contents
        for (Article currentArticle : allArticles) {
            // Ids are stored as strings, so the int id is converted before the lookup.
            if (storedIds.contains(String.valueOf(currentArticle.getId()))) {
                favoritesArticles.add(currentArticle);
                favoritesTexts.addAll(getArticleContents(allTexts, currentArticle.getId()));
                favoritesImages.addAll(getArticleContents(allImages, currentArticle.getId()));
                favoritesVideos.addAll(getArticleContents(allVideos, currentArticle.getId()));
            }

            // Only the first level of children is checked, whether or not the parent is a
            // favorite; articles nested deeper are never added.
            for (Article article : currentArticle.getArticles()) {
                if (storedIds.contains(String.valueOf(article.getId()))) {
                    favoritesArticles.add(article);
                    favoritesTexts.addAll(getArticleContents(allTexts, article.getId()));
                    favoritesImages.addAll(getArticleContents(allImages, article.getId()));
                    favoritesVideos.addAll(getArticleContents(allVideos, article.getId()));
                }
            }
        }

        // Store the section's own contents once, before they are replaced below
        if (!sFavoritesTextsSet) {
            // Runs only on the first call in the process. Later calls skip it, so contents added
            // to the section by earlier rebuilds are not copied into the base.
            sFavoritesTexts = new ArrayList<>(favoritesSection.getTexts());
            sFavoritesTextsSet = true;
        }
        if (!sFavoritesImagesSet) {
            sFavoritesImages = new ArrayList<>(favoritesSection.getImages());
            sFavoritesImagesSet = true;
        }
        if (!sFavoritesVideosSet) {
            sFavoritesVideos = new ArrayList<>(favoritesSection.getVideos());
            sFavoritesVideosSet = true;
        }

        // Add stored and found related contents
        favoritesSection.getTexts().clear();
        // Base contents come first, then the favorites' contents in the order found above;
        // clearing first keeps repeated calls from stacking duplicates.
        favoritesSection.getTexts().addAll(sFavoritesTexts);
        favoritesSection.getTexts().addAll(favoritesTexts);
        favoritesSection.getImages().clear();
        favoritesSection.getImages().addAll(sFavoritesImages);
        favoritesSection.getImages().addAll(favoritesImages);
        favoritesSection.getVideos().clear();
        favoritesSection.getVideos().addAll(sFavoritesVideos);
        favoritesSection.getVideos().addAll(favoritesVideos);

        // Add articles to section
        favoritesSection.getArticles().clear();
        // The article list is replaced as a whole, so an article removed from favorites disappears
        // on the next rebuild.
        favoritesSection.getArticles().addAll(favoritesArticles);

        // Set section favorite type to true
        favoritesSection.setFavorites(true);

        return favoritesSection;
    }

    /**
     * Returns translation of favorites type
     */
    public static String getFavoritesTypeText(Context appContext, String translationKey, boolean plural) {
        // A null key and any key other than "recipe" both fall back to the article strings; plural
        // selects the plural resource.
        if (translationKey == null) {
            return appContext.getString(plural ? R.string.articles : R.string.article);
        }

        switch (translationKey) {
            case "recipe":
                return appContext.getString(plural ? R.string.recipes : R.string.recipe);
            default:
                return appContext.getString(plural ? R.string.articles : R.string.article);
        }
    }
}
