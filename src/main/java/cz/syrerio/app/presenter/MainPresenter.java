/*
 * Builds the main screen's navigation menu and search data from the loaded AppData. setTheme
 * passes a Theme, the menu colour and a drawer item list to the attached view. getDrawerItems
 * sorts the sections, drops those hidden by visibility, verified region or login state, and turns
 * the rest into tile, button or primary items; the factory helpers build these, with tinted icons
 * loaded from the assets "icons/" folder. The two search methods flatten visible "articles"
 * sections into suggestion entries and a keyword index. Pin code hashes and login data come from
 * SharedPreferencesManager, and after onDestroy clears the view, setTheme does nothing.
 */
package cz.syrerio.app.presenter;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.service.model.MenuType;
import cz.syrerio.app.service.model.SearchArticleItem;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.drawer.CustomButtonDrawerItem;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;
import cz.syrerio.app.view.drawer.CustomTileDrawerItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * MainPresenter is a presenter class for the processing of the requests from {@link IMainView}.
 */
public class MainPresenter {

    /**
     * Identifier given to the About item appended in getDrawerItems; the view receives it as the
     * item identifier alongside real section ids.
     */
    public final static int ABOUT_SECTION_ID = 1;

    /**
     * Fixed negative identifiers for built-in entries; getDrawerItems assigns VOUCHERS_SECTION_ID
     * and SETTINGS_SECTION_ID to the extra items it appends.
     */
    public final static int KEYWORDS_SECTION_ID = -29;
    public final static int VOUCHERS_SECTION_ID = -10;
    public final static int SETTINGS_SECTION_ID = -9;

    public final static int LOGIN_ACTIVITY_SECTION_ID = -19;
    public final static int REGISTER_ACTIVITY_SECTION_ID = -20;

    /**
     * Asset file names resolved under "icons/" by getIcon; a missing file just leaves the item
     * without an icon.
     */
    private static final String ICON_VOUCHERS = "ic_voucher.png";
    private static final String ICON_ABOUT = "ic_question_circle_o.png";
    private static final String ICON_SETTINGS = "ic_app_settings.png";

    /**
     * Null before attachment or after onDestroy; every use goes through getView, and setAppTheme
     * checks it before touching the view.
     */
    @Nullable
    private IMainView mMainView;

    @NonNull
    private final SharedPreferencesManager mSharedPreferencesManager;
    @NonNull
    private final AssetManager mAssetManager;
    @NonNull
    private final AppData mAppData;

    /**
     * Constructor for the MainPresenter.
     *
     * @param mainView                instance of {@link IMainView}
     * @param sharedPreferencesManager instance of {@link SharedPreferencesManager}
     * @param assetManager             instance of {@link AssetManager}
     * @param appData                  instance of {@link AppData}
     */
    public MainPresenter(@Nullable IMainView mainView, @NonNull SharedPreferencesManager sharedPreferencesManager, @NonNull AssetManager assetManager,
                         @NonNull AppData appData) {
        mMainView = mainView;
        mSharedPreferencesManager = sharedPreferencesManager;
        mAssetManager = assetManager;
        mAppData = appData;
    }

    /**
     * Disposes the Presenters - sets variable {@link #mMainView} with {@code null}.
     */
    public void onDestroy() {
        mMainView = null;
    }

    /**
     * Set the App theme.
     */
    public void setTheme() {
        setAppTheme(mAppData);
    }

    /**
     * Get list of the search suggestion items from the app sections.
     *
     * @return list of the search suggestion items
     */
    @NonNull
    public ArrayList<SearchSuggestionItem> getSearchSuggestionItems() {
        ArrayList<SearchSuggestionItem> searchSuggestionItems = new ArrayList<>();
        // requireNonNull throws a NullPointerException if the app data has no section list; only
        // sections of type "articles" contribute suggestions.
        for (Section section : Objects.requireNonNull(mAppData.getSections())) {
            if (section.getType().equals("articles")) {
                for (Article article : section.getArticles()) {
                    String articleName = article.getName();
                    // Section visibility is tested inside the article loop, so a hidden section
                    // yields nothing, and a hidden or unnamed article skips its whole subtree,
                    // including visible children.
                    if (!section.getVisibility()
                            || !article.getVisibility()
                            || articleName.equals("")) {
                        continue;
                    }
                    // Walks exactly three levels; children are added before their parent, so the
                    // list order is sub-sub-articles, then their subarticle, then the top article.
                    for (Article subarticle : article.getArticles()) {
                        String subarticleName = subarticle.getName();
                        if (!subarticle.getVisibility()
                                || subarticleName.equals("")) {
                            continue;
                        }
                        for (Article subsubarticle : subarticle.getArticles()) {
                            String subsubarticleName = subsubarticle.getName();
                            if (!subsubarticle.getVisibility()
                                    || subsubarticleName.equals("")) {
                                continue;
                            }
                            // Example: a sub-sub-article "Opening hours" in section "Town hall"
                            // gives title "Opening hours (Town hall)", and the last argument is
                            // the bare name length 13, not the title length.
                            String title = subsubarticleName + " (" + section.getName() + ")";
                            searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), subsubarticle.getId(), title, subsubarticleName.length()));
                        }
                        String title = subarticleName + " (" + section.getName() + ")";
                        searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), subarticle.getId(), title, subarticleName.length()));
                    }
                    String title = articleName + " (" + section.getName() + ")";
                    searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), article.getId(), title, articleName.length()));
                }
            }
        }
        return searchSuggestionItems;
    }

    /**
     * Get list of the search keyword items from the app sections.
     *
     * @return list of the search keyword items
     */
    @NonNull
    public ArrayList<SearchKeywordItem> getSearchKeywordItems() {
        ArrayList<SearchKeywordItem> searchKeywordItems = new ArrayList<>();
        // TreeMap keeps keywords in natural String order, which is case-sensitive (uppercase
        // letters sort before lowercase), so the returned list is alphabetical in that sense.
        Map<String, ArrayList<SearchArticleItem>> keywordsMap = new TreeMap<>();
        for (Section section : Objects.requireNonNull(mAppData.getSections())) {
            if (section.getType().equals("articles")) {
                for (Article article : section.getArticles()) {
                    if (!section.getVisibility()
                            || !article.getVisibility()) {
                        continue;
                    }
                    // Only keywords on top-level articles are indexed; a keyword shared by several
                    // articles collects one SearchArticleItem per article, and a keyword repeated
                    // in one article adds that article twice.
                    for (String keyword : article.getKeywords()) {
                        ArrayList<SearchArticleItem> searchArticleItems = keywordsMap.get(keyword);
                        if (searchArticleItems == null) {
                            searchArticleItems = new ArrayList<>();
                        }
                        searchArticleItems.add(new SearchArticleItem(section.getId(), article.getId()));
                        keywordsMap.put(keyword, searchArticleItems);
                    }
                }
            }
        }
        for (Map.Entry<String, ArrayList<SearchArticleItem>> entry : keywordsMap.entrySet()) {
            String keyword = entry.getKey();
            ArrayList<SearchArticleItem> searchArticleItems = entry.getValue();
            searchKeywordItems.add(new SearchKeywordItem(keyword, searchArticleItems));
        }
        return searchKeywordItems;
    }

    /**
     * True if a section is unlocked or is not locked with the pin code.
     *
     * @param section instance of the syrerio menu {@link Section} for which unlocked status is checked
     * @return true if a section is unlocked or is not locked with the pin code
     */
    public boolean isSectionUnlocked(@NonNull Section section) {
        // The stored map is keyed by section id and yields null when nothing was saved, so a
        // pin-protected section counts as unlocked only when the saved hash equals its pinCode
        // string exactly.
        String pinCodeHash = mSharedPreferencesManager.getSectionPinCodeHashes().get(section.getId());
        if (section.getPinCode() != null)
            return section.getPinCode().equals(pinCodeHash);
        return true;
    }

    /**
     * Return true if a user is logged in.
     *
     * @return true if a user is logged in
     */
    public boolean isUserLoggedIn() {
        return mSharedPreferencesManager.isLoggedIn();
    }

    /**
     * Sets the section pin code hash for the section with the given id.
     *
     * @param sectionId       section id for which pin code hash is set
     * @param sectionPinCodeHash the pin code hash which has to be set
     */
    public void setSectionPinCodeHash(int sectionId, String sectionPinCodeHash) {
        // Once the stored value equals the section's pinCode, isSectionUnlocked returns true for
        // that section from then on.
        mSharedPreferencesManager.addSectionPinCodeHash(sectionId, sectionPinCodeHash);
    }

    /**
     * Does nothing while no view is attached; the menu colour is sent only for the DRAWER menu
     * type, but the theme and items are always sent.
     */
    private void setAppTheme(@NonNull AppData appData) {
        if (getView() != null) {
            Theme theme = new Theme(appData);
            getView().setTheme(theme);

            if (appData.getMenuType() == MenuType.DRAWER) {
                getView().setMenuColor(ColorUtils.parseColor(appData.getMenuColor()));
            }
            getView().setMenuItems(getDrawerItems(appData));
        }
    }

    @NonNull
    private List<IDrawerItem<?>> getDrawerItems(@NonNull AppData appData) {
        List<IDrawerItem<?>> drawerItems = new ArrayList<>();
        //Sections with order of the menu
        ArrayList<Section> sections = Objects.requireNonNull(appData.getSections());
        // Orders sections by ascending getOrder before filtering; List.sort is stable, so sections
        // with equal order keep their existing relative order.
        sections.sort(Comparator.comparingInt(Section::getOrder));

        int textColor = ColorUtils.parseColor(appData.getMenuTextColor());
        SeniorPasData seniorPasData = mSharedPreferencesManager.getSeniorPasData();
        RodinnePasyData rodinnePasyData = mSharedPreferencesManager.getRodinnePasyData();
        // The region comes from stored pass data: a family pass region overrides a senior pass
        // region when both exist, e.g. senior 5 and family "7" gives 7, while family "abc" fails
        // parsing, is logged, and leaves 5.
        Integer verifiedRegionId = null;
        if (seniorPasData != null) {
            verifiedRegionId = seniorPasData.getRegion();
        }
        if (rodinnePasyData != null) {
            try {
                verifiedRegionId = Integer.parseInt(rodinnePasyData.getRegion());
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        }

        // Login state for the only-logged-in and only-unlogged-in rules is taken from the presence
        // of a stored email, not from isLoggedIn.
        String loggedInEmail = mSharedPreferencesManager.getLoggedInEmail();
        //cms code
        boolean showCodeItem = false;

        for (Section section : sections) {
            //Check if the section is enabled
            if (!section.getVisibility()) {
                continue;
            }
            //Check if section is assigned to a specific region
            if (section.getRegionId() != null) {
                //If the section's region is not the user's verified region, skip
                if (!section.getRegionId().equals(verifiedRegionId)) {
                    // With no stored pass data, verifiedRegionId stays null, equals fails, and
                    // every region-bound section is hidden.
                    continue;
                }
            }
            //Check if user is not logged in and if the section is set to only logged in
            if (loggedInEmail == null && section.getOnlyLoggedIn()) {
                continue;
            }
            //Check if user is logged in and if the section is set to only NON logged in
            if (loggedInEmail != null && section.getOnlyUnloggedIn()) {
                continue;
            }

            // A visible non-custom section with a code both persists the app-has-code flag and
            // makes the Settings item appear below; codes on custom sections are ignored.
            if (!section.getType().equals("custom")) {
                if (section.getCode() != null) {
                    mSharedPreferencesManager.setAppHasCode();
                    showCodeItem = true;
                }
            }

            // Tile menus get one tile per section and no dividers; -1 as an ARGB int is opaque
            // white, so tile icons are tinted white.
            if (mAppData.getMenuType() == MenuType.TILES) {
                drawerItems.add(getCustomTileDrawerItem(section.getId(), section.getName(), section.getColor(), textColor, getMenuIcon(section.getIcon(), null, -1)));
            } else {
                // A "button" custom item uses the section's bgColor as the button fill; every
                // other section becomes a primary item.
                if (section.getCustomItem() != null && section.getCustomItem().equals("button")) {
                    drawerItems.add(getCustomButtonDrawerItem(section.getId(), section.getName(), section.getColor(), section.getBgColor(), textColor, getMenuIcon(section.getIcon(), section.getColor(), textColor)));
                } else {
                    CustomPrimaryDrawerItem primaryDrawerItem = getCustomPrimaryDrawerItem(section.getId(), section.getName(), section.getColor(), textColor, getMenuIcon(section.getIcon(), section.getColor(), textColor));
                    // GPS sections and external links are marked non-selectable, so clicking them
                    // does not move the drawer's selection highlight.
                    if (section.getType().equals("gps") || (section.getType().equals("link") && section.getExternalLink())) {
                        primaryDrawerItem.withSelectable(false);
                    }
                    drawerItems.add(primaryDrawerItem);
                }
                // Each non-tile item is followed by a divider, so the list alternates item and
                // divider.
                drawerItems.add(getCustomDividerDrawerItem(textColor));
            }
        }
        //Add extended items
        //These 3 options (vouchers, settings, about) are added only when the menu type is not 2
        if (drawerItems.size() > 0 && mAppData.getMenuType() != MenuType.TILES) {
            if (appData.getVouchersUse()) {
                drawerItems.add(getCustomPrimaryDrawerItem(VOUCHERS_SECTION_ID, SyrerioApp.getInstance().getString(R.string.vouchers), null, textColor, getMenuIcon(ICON_VOUCHERS, null, textColor)));
                drawerItems.add(getCustomDividerDrawerItem(textColor));
            }
            // Settings appears if any condition holds: several languages, notification regions
            // set, account deletion enabled for a logged-in user, or a section code seen above.
            if (mSharedPreferencesManager.isMultiLanguage() || mSharedPreferencesManager.getNotificationRegionsSet() || (mAppData.getAccountDeletionEnabled() && mSharedPreferencesManager.isLoggedIn()) || showCodeItem) {
                drawerItems.add(getCustomPrimaryDrawerItem(SETTINGS_SECTION_ID, SyrerioApp.getInstance().getString(R.string.settings), null, textColor, getMenuIcon(ICON_SETTINGS, null, textColor)).withSelectable(false));
                drawerItems.add(getCustomDividerDrawerItem(textColor));
            }
            if (appData.getShowAboutApp()) {
                drawerItems.add(getCustomPrimaryDrawerItem(ABOUT_SECTION_ID, SyrerioApp.getInstance().getString(R.string.about), null, textColor, getMenuIcon(ICON_ABOUT, null, textColor)).withSelectable(false));
                drawerItems.add(getCustomDividerDrawerItem(textColor));
            }
        }
        return drawerItems;
    }

    @NonNull
    private CustomPrimaryDrawerItem getCustomPrimaryDrawerItem(int id, @NonNull String name, @Nullable String color, int textColor, @Nullable Drawable icon) {
        CustomPrimaryDrawerItem primaryDrawerItem = new CustomPrimaryDrawerItem();
        // In FULLSCREEN menus the selected colour "#00FFFFFF" has zero alpha, so a selected item
        // shows no background highlight.
        if (mAppData.getMenuType() == MenuType.FULLSCREEN) {
            primaryDrawerItem.withSelectedColor(Color.parseColor("#00FFFFFF"));
        } else {
            primaryDrawerItem.withSelectedColorRes(R.color.drawer_selected_background);
        }
        primaryDrawerItem
                .withIdentifier(id)
                .withName(name)
                .withIcon(icon);
        // A section colour makes the text bold and uses that colour both normally and when
        // selected; otherwise the shared menu text colour is used.
        if (color != null) {
            return primaryDrawerItem
                    .withTypeface(Typeface.DEFAULT_BOLD)
                    .withTextColor(ColorUtils.parseColor(color))
                    .withSelectedTextColor(ColorUtils.parseColor(color));
        } else {
            return primaryDrawerItem
                    .withTextColor(textColor)
                    .withSelectedTextColor(textColor);
        }
    }

    /**
     * Builds a button-style item: bgColor fills the button and the label uses the section colour
     * when given, else the menu text colour.
     */
    @NonNull
    private CustomButtonDrawerItem getCustomButtonDrawerItem(int id, @NonNull String name, @Nullable String color, @Nullable String bgColor, int textColor, @Nullable Drawable icon) {
        CustomButtonDrawerItem buttonDrawerItem = new CustomButtonDrawerItem();
        buttonDrawerItem
                .withIdentifier(id)
                .withName(name)
                .withIcon(icon)
                .withButtonColor(ColorUtils.parseColor(bgColor));
        if (color != null) {
            return buttonDrawerItem
                    .withButtonTextColor(ColorUtils.parseColor(color));
        } else {
            return buttonDrawerItem
                    .withButtonTextColor(textColor);
        }
    }

    /**
     * Builds a tile with the icon as its image; as with primary items, a section colour makes the
     * label bold and coloured.
     */
    @NonNull
    private CustomTileDrawerItem getCustomTileDrawerItem(int id, @NonNull String name, @Nullable String color, int textColor, @Nullable Drawable icon) {
        CustomTileDrawerItem tileDrawerItem = new CustomTileDrawerItem();
        tileDrawerItem
                .withIdentifier(id)
                .withName(name)
                .withImage(icon);
        if (color != null) {
            return tileDrawerItem
                    .withTypeface(Typeface.DEFAULT_BOLD)
                    .withTileTextColor(ColorUtils.parseColor(color));
        } else {
            return tileDrawerItem
                    .withTileTextColor(textColor);
        }
    }

    @NonNull
    private CustomDividerDrawerItem getCustomDividerDrawerItem(int textColor) {
        // FULLSCREEN and TILES menus get invisible dividers; other menus get the text colour
        // scaled to alpha factor 0.2 as a faint line.
        if (mAppData.getMenuType() == MenuType.FULLSCREEN || mAppData.getMenuType() == MenuType.TILES) {
            return new CustomDividerDrawerItem()
                    .withColor(Color.TRANSPARENT);
        }
        return new CustomDividerDrawerItem()
                .withColor(ColorUtils.getColorWithAlpha(textColor, 0.2f));
    }

    /**
     * Returns null instead of throwing: a missing asset is silently ignored, while other read
     * errors are logged first.
     */
    @Nullable
    private Drawable getMenuIcon(@NonNull String name, @Nullable String color, int textColor) {
        try {
            return getIcon(name, color, textColor);
        } catch (FileNotFoundException e) {
            //The icon does not exist
        } catch (IOException e) {
            Timber.e(e);
        }
        return null;
    }

    @Nullable
    private Drawable getIcon(@NonNull String name, @Nullable String color, int textColor) throws IOException {
        // Icons are read from the assets folder "icons/".
        Drawable drawable;
        // AssetManager.open throws FileNotFoundException for an absent file, which getMenuIcon
        // treats as no icon; try-with-resources closes the stream even if decoding fails.
        try (InputStream ims = mAssetManager.open("icons/" + name)) {
            drawable = Drawable.createFromStream(ims, null);
        }
        if (drawable != null) {
            if (color != null) {
                // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint, so
                // any icon renders as a flat silhouette in the section or text colour.
                drawable.setColorFilter(ColorUtils.parseColor(color), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        }
        return drawable;
    }

    /**
     * Returns null after onDestroy, so callers must check before use.
     */
    private IMainView getView() {
        return mMainView;
    }
}
