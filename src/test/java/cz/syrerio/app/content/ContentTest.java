/*
 * Drives the content sections of MainActivity under Robolectric on a 400x2000dp screen. Each test
 * starts StandIn with an edit of the app-data JSON, opens sections by clicking drawer rows, and
 * checks the rendered views, started intents, stored favourites and banner rotation. The main
 * looper runs only when told: idle() runs the work that is due and later() moves the clock
 * forward, so every asynchronous effect is checked after one of them. The LinkWebView shadow is
 * installed for every test so that link taps in web views deliver their href. tearDown stops the
 * server and clears the closed-ad record kept by the AdChecker singleton.
 */
package cz.syrerio.app.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.ad.AdChecker;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ArticlesActivity;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.ArticlesAdapter;
import cz.syrerio.app.view.fragment.GalleryFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.SyrerioSearchView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The content sections, opened from the main screen's drawer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = ContentTest.LinkWebView.class)
public class ContentTest {

    /**
     * talks keeps only the view texts found in this list, so times, authors and headers are
     * dropped and the remaining titles keep their on-screen order.
     */
    private static final List<String> TALKS = asList("Opening", "Coffee break", "Mobile apps today", "Workshop", "Closing");

    /**
     * Content URI prefix of shared files; tests append the file name, for example FILES +
     * "page.png".
     */
    private static final String FILES = "content://cz.syrerio.app.fileprovider/files/";

    private StandIn standIn;

    /** As on a device: the focused link's href goes to the message that asks for it. */
    @Implements(WebView.class)
    public static class LinkWebView extends ShadowWebView {
        /**
         * Puts the extra of the hit-test result set by tap under the url key and sends the
         * message, so the app's handler receives that href.
         */
        @Implementation
        protected void requestFocusNodeHref(Message message) {
            message.getData().putString("url", getHitTestResult().getExtra());
            message.sendToTarget();
        }
    }

    @After
    public void tearDown() {
        // stop is called on the server this test started.
        standIn.stop();
        // AdChecker is a singleton that outlives each test, so a banner closed in one test would
        // stay closed in the next unless cleared here.
        AdChecker.getInstance().clearClosedAds();
    }

    @Test
    public void pageShowsContentsByOrderOpensImagesAndLinksAndOfflineHidesVideo() throws Exception {
        MainActivity main = start(app -> { });
        WebView web = open(main, "Welcome").findViewById(R.id.page_webview);
        // The page is loaded with the app's files directory as its base URL, so a relative source
        // such as page.png resolves to a downloaded file.
        assertEquals("file://" + main.getFilesDir() + "/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        int text = html.indexOf("<h2>Welcome"), image = html.indexOf("src='page.png'");
        int video = html.indexOf("youtube.com/embed/aqz-KE-bpKQ"), links = html.indexOf("[section_id=2");
        // indexOf returns -1 when a part is missing. The strict chain therefore requires all four
        // parts, the heading not at offset 0, and the order text, image, video, links.
        assertTrue(html, 0 < text && text < image && image < video && video < links);
        assertFalse(html.contains("page_thumb.png"));

        tap(web, WebView.HitTestResult.IMAGE_TYPE, "file://" + main.getFilesDir() + "/page.png");
        assertEquals(FILES + "page.png", shared(show(ImageDetailActivity.class, started(main))));

        // An app link carries section_id=2 and article_id=201, so the main screen switches to
        // section 2 and starts the article page.
        tap(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "app://page/[section_id=2&article_id=201]");
        assertEquals(2, section(main).getId());
        assertEquals(ArticlePageActivity.class.getName(), started(main).getComponent().getClassName());

        // The link above replaced the shown section, so Welcome is opened again before the next
        // tap.
        web = open(main, "Welcome").findViewById(R.id.page_webview);
        tap(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "app://page/[photo_reporter]");
        assertEquals(PhotoReporterActivity.class.getName(), started(main).getComponent().getClassName());

        // A null active network makes the app treat itself as offline, so the reopened page drops
        // the video embed and shows the offline text.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        html = shadowOf((WebView) open(main, "Welcome").findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL().data;
        assertFalse(html.contains("youtube.com"));
        assertTrue(html.contains(main.getString(R.string.offline_content_error)));
    }

    @Test
    public void galleryOpensPagerThatSwipesAndSharesTheImageFile() throws Exception {
        MainActivity main = start(app -> { });
        RecyclerView grid = open(main, "Gallery").findViewById(R.id.gallery_content);
        // The default data holds three gallery images, and each has a card in the grid.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.card_view).performClick();

        ImagePagerActivity pager = show(ImagePagerActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ((ViewPager) pager.findViewById(R.id.image_pager)).setCurrentItem(1);
        // Moving the pager updates the static MainActivity.currentPosition, and the share then
        // sends the second image's file.
        assertEquals(1, MainActivity.currentPosition);
        assertEquals(FILES + "gallery2.png", shared(pager));
    }

    @Test
    public void articlesOpenNestedListOrLink() throws Exception {
        MainActivity main = start(app -> { });
        ListView list = open(main, "News").findViewById(R.id.articles_pages);
        // The view is null, and position and id are the same index.
        list.performItemClick(null, 1, 1);
        ArticlesActivity nested = show(ArticlesActivity.class, started(main));
        assertEquals(asList("Nested article"), titles(nested.findViewById(R.id.articles_pages)));

        list.performItemClick(null, 2, 2);
        // Row 2 is an external link, so the started intent carries the server page's URL and not
        // an app screen.
        assertEquals(standIn.server.baseUrl() + "pages/about.html", started(main).getDataString());
    }

    @Test
    public void visibleArticlesListedByOrderInEachHideImagesMode() throws Exception {
        MainActivity main = start(app -> {
            // Article 0 is given order 9 and so moves to the end. Article 2 becomes hidden.
            // Article 1 becomes a program article, and a text is added for article 202.
            section(app, 2).getAsJsonArray("articles").get(0).getAsJsonObject().addProperty("order", 9);
            section(app, 2).getAsJsonArray("articles").get(2).getAsJsonObject().addProperty("visibility", false);
            section(app, 2).getAsJsonArray("articles").get(1).getAsJsonObject().addProperty("type", "program");
            section(app, 2).getAsJsonArray("texts").add(JsonParser.parseString(
                    "{\"id\":24,\"sectionId\":2,\"articleId\":202,\"content\":\"<p>Talks</p>\",\"order\":1}"));
        });
        ListView list = open(main, "News").findViewById(R.id.articles_pages);
        // Only two rows remain once the hidden article is left out, and the re-ordered one comes
        // last.
        assertEquals(asList("More articles", "First article"), titles(list));

        BaseFragment news = (BaseFragment) shown(main);
        List<String> shown = new ArrayList<>();
        // For each of the four modes, a fresh adapter renders the article at list position 1
        // alone, and the visibilities of its card image and description are recorded.
        for (int mode = 0; mode < 4; mode++) {
            View row = new ArticlesAdapter(main, new ArrayList<>(asList((Article) list.getItemAtPosition(1))),
                    news.getSection().getTexts(), news.getSection().getImages(), mode, "logo.png", news.getTheme()).getView(0, null, list);
            shown.add(row.findViewById(R.id.item_article_card_image).getVisibility() + "/"
                    + row.findViewById(R.id.item_article_description).getVisibility());
        }
        // card image/description per mode (0 visible, 8 gone)
        assertEquals(asList("0/0", "8/0", "0/8", "8/8"), shown);
        // a program article shows no text, so in mode 1 its title keeps the padding of a row without one
        View program = new ArticlesAdapter(main, new ArrayList<>(asList((Article) list.getItemAtPosition(0))),
                news.getSection().getTexts(), news.getSection().getImages(), 1, "logo.png", news.getTheme()).getView(0, null, list);
        assertEquals(View.GONE, program.findViewById(R.id.item_article_description).getVisibility());
        // The program article's title padding is checked in pixels converted from 6dp.
        assertEquals(DimensionsUtils.pxFromDp(main, 6.0F), program.findViewById(R.id.item_article_title).getPaddingTop());
    }

    @Test
    public void articleOpensAsPageWhoseStarAddsAndRemovesFavourites() throws Exception {
        MainActivity main = start(app -> { });
        ListView list = open(main, "News").findViewById(R.id.articles_pages);
        list.performItemClick(null, 0, 0);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Articles are started for result with request code 1, so the list can react when the page
        // reports a change.
        assertEquals(1, opened.requestCode);
        ArticlePageActivity page = show(ArticlePageActivity.class, opened.intent);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.article_page_container) instanceof PageFragment);
        shadowOf(page).clickMenuItem(R.id.menu_favorite);
        // Pressing the star sets RESULT_OK and stores the article id as the string 201.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(SharedPreferencesManager.getInstance(main).getFavoriteArticleIds().contains("201"));

        list = open(main, "Favourites").findViewById(R.id.articles_pages);
        assertEquals(asList("First article"), titles(list));
        list.performItemClick(null, 0, 0);
        opened = shadowOf(main).getNextStartedActivityForResult();
        page = show(ArticlePageActivity.class, opened.intent);
        shadowOf(page).clickMenuItem(R.id.menu_favorite);
        // The second press removes the favourite, and its result is handed to main by hand, as the
        // start for result is only recorded.
        shadowOf(main).receiveResult(opened.intent, shadowOf(page).getResultCode(), null);
        idle();

        View favourites = shown(main).requireView();
        assertEquals(0, ((ListView) favourites.findViewById(R.id.articles_pages)).getCount());
        assertTrue(texts(favourites).contains(main.getString(R.string.articles_fav_no_items, main.getString(R.string.articles))));
        // The empty-list text must stay readable on the colour of the main content background,
        // which is expected to be a ColorDrawable.
        assertTrue(AppRunner.readable(favourites.findViewById(R.id.articles_no_items), ((ColorDrawable) main.getContent().getBackground()).getColor()));
    }

    @Test
    public void keywordOfTopArticlesListsTheirArticles() throws Exception {
        MainActivity main = start(app -> { });
        // With an empty query, the keywords come first, and picking position 0 opens the keyword
        // news.
        List<Object> keywords = pick(search(main), 0);
        assertEquals(asList("news", "welcome"), keywords.stream().map(item -> ((SearchKeywordItem) item).getKeyword()).collect(Collectors.toList()));

        // A keyword opens a built section with KEYWORDS_SECTION_ID, named after the keyword, that
        // lists the articles tagged with it.
        assertEquals(MainPresenter.KEYWORDS_SECTION_ID, section(main).getId());
        assertEquals("news", section(main).getName());
        ListView list = shown(main).requireView().findViewById(R.id.articles_pages);
        assertEquals(asList("First article", "More articles"), titles(list));
        // a nested article of a listed one opens with its text
        list.performItemClick(null, 1, 1);
        ArticlesActivity nested = show(ArticlesActivity.class, started(main));
        ((ListView) nested.findViewById(R.id.articles_pages)).performItemClick(null, 0, 0);
        WebView web = show(ArticlePageActivity.class, started(nested)).findViewById(R.id.page_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("An article inside a nested list."));
    }

    @Test
    public void suggestionOpensItsSectionAndArticle() throws Exception {
        // With keywords off, the empty-query suggestions are the articles, each written as title
        // and section.
        MainActivity main = start(app -> app.addProperty("keywordsUse", false));
        List<Object> suggestions = pick(search(main), 1);
        assertEquals(asList("First article (News)", "Nested article (News)", "More articles (News)", "Project website (News)"),
                suggestions.stream().map(item -> ((SearchSuggestionItem) item).getText()).collect(Collectors.toList()));

        // Picking suggestion 1 switches to its section 2 and starts a screen whose intent carries
        // a Section with id 203.
        assertEquals(2, section(main).getId());
        assertEquals(203, ((Section) started(main).getSerializableExtra("section")).getId());
    }

    @Test
    public void lockedSectionOpensOnlyWithItsPinAndStaysUnlocked() throws Exception {
        MainActivity main = start(app -> {
            // Section 3 gets the hash of 1234 as its PIN, and section 2 is limited to logged-in
            // users.
            section(app, 3).addProperty("pinCode", SecurityUtils.getPinCodeHash("1234"));
            section(app, 2).addProperty("onlyLoggedIn", true);
        });

        // a link to a section for logged-in users offers login or registration, readable (no login colours given)
        tap(open(main, "Welcome").findViewById(R.id.page_webview), WebView.HitTestResult.SRC_ANCHOR_TYPE, "app://page/[section_id=2&article_id=201]");
        // The login offer is a DialogFragment that the main screen adds under this tag.
        DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertTrue(AppRunner.readable(offer.requireView().findViewById(R.id.login_text), AppRunner.windowColor(offer.requireDialog())));
        for (int button : new int[] {R.id.login_btn, R.id.login_register}) {
            assertTrue(AppRunner.readableOnTint(offer.requireView().findViewById(button)));
        }
        // Dismissing the offer leaves Welcome shown for the steps that follow.
        offer.dismiss();

        open(main, "Gallery");
        enterPin("4321");
        // The wrong PIN brings a dialog with pin_code_wrong, and the section shown before, a
        // PageFragment, stays.
        assertEquals(main.getString(R.string.pin_code_wrong), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(shown(main) instanceof PageFragment);

        open(main, "Gallery");
        // The right PIN opens the gallery.
        enterPin("1234");
        assertTrue(shown(main) instanceof GalleryFragment);
        open(main, "Welcome");
        // Returning to the gallery asks for no PIN, since no dialog is answered before the check.
        open(main, "Gallery");
        assertTrue(shown(main) instanceof GalleryFragment);
    }

    @Test
    public void dayAndRoomTabsChooseTheItemsAndAuthorSearchFilters() throws Exception {
        MainActivity main = start(app -> { });
        View program = open(main, "Program");
        TabLayout days = program.findViewById(R.id.tab_layout_first);
        TabLayout rooms = program.findViewById(R.id.tab_layout_second);
        RecyclerView list = program.findViewById(R.id.program_list);
        // The first four texts are the two day tabs, then the two room tabs.
        assertEquals(asList("Saturday", "Sunday", "Hall A", "Hall B"), texts(program.findViewById(R.id.program_content)).subList(0, 4));
        // Day 0 and room 0 are selected at first, and their three talks are listed.
        assertEquals(asList("Opening", "Coffee break", "Mobile apps today"), talks(list));

        select(rooms, 1);
        // Room 1 of day 0 holds only Workshop, and day 1 holds only Closing.
        assertEquals(asList("Workshop"), talks(list));
        select(days, 1);
        assertEquals(asList("Closing"), talks(list));

        // The author search must show an icon from a different resource than the general search.
        assertNotEquals(shadowOf(main.getToolbar().getMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId(),
                shadowOf(main.getToolbar().getMenu().findItem(R.id.menu_author_search).getIcon()).getCreatedFromResId());
        pick((SearchView) main.getToolbar().getMenu().findItem(R.id.menu_author_search).getActionView(), 0);
        // An author search hides the day tabs and lists only that author's talks.
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(asList("Opening", "Mobile apps today"), talks(list));
    }

    @Test
    public void starredItemsMakeMyProgramOfEachDay() throws Exception {
        MainActivity main = start(app -> { });
        RecyclerView list = open(main, "Program").findViewById(R.id.program_list);
        // Laying out first creates the rows that getChildAt returns below.
        talks(list);
        list.getChildAt(0).findViewById(R.id.program_detail_star).performClick();
        list.getChildAt(2).findViewById(R.id.program_detail_star).performClick();
        list.getChildAt(2).findViewById(R.id.program_detail_star).performClick();
        // Row 2 is starred and then unstarred, so only the id of row 0 remains, stored as the
        // string 1.
        assertEquals(Collections.singleton("1"), SharedPreferencesManager.getInstance(main).getFavoriteProgramIds());

        View myProgram = open(main, "My program");
        list = myProgram.findViewById(R.id.program_list);
        assertEquals(asList("Opening"), talks(list));
        select(myProgram.findViewById(R.id.tab_layout_first), 1);
        // Day 1 has none of the starred talks, so its list is empty.
        assertEquals(asList(), talks(list));
        select(myProgram.findViewById(R.id.tab_layout_first), 0);

        list.getChildAt(0).findViewById(R.id.program_detail_star).performClick();
        assertTrue(SharedPreferencesManager.getInstance(main).getFavoriteProgramIds().isEmpty());
        // Unstarring in My program removes the item both from the stored ids and from the adapter.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void emptiedDayOfMyProgramShowsTheSectionTextOnlyWhileEmpty() throws Exception {
        MainActivity main = start(app -> section(app, 8).getAsJsonArray("texts").add(JsonParser.parseString(
                "{\"id\":81,\"sectionId\":8,\"articleId\":0,\"content\":\"<p>Star talks to list them here.</p>\",\"order\":1}")));
        for (int id : new int[] {1, 3, 5}) {
            // Ids 1, 3 and 5 are starred before My program opens.
            SharedPreferencesManager.getInstance(main).addFavoriteProgramId(id);
        }
        View myProgram = open(main, "My program");
        TabLayout days = myProgram.findViewById(R.id.tab_layout_first);
        RecyclerView list = myProgram.findViewById(R.id.program_list);
        WebView text = myProgram.findViewById(R.id.program_text);

        select(days, 1);
        // Unstarring the only item of day 1 empties that day, so the section text shows.
        unstar(list, 0);
        assertEquals(View.VISIBLE, text.getVisibility());
        select(days, 0);
        // Day 0 still has items, so the text is hidden there.
        assertEquals(View.GONE, text.getVisibility());
        unstar(list, 1);
        // After row 1 of day 0 is unstarred, Opening remains and the text stays hidden.
        assertEquals(asList("Opening"), talks(list));
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void runningTalkOfTodayIsScrolledToAndMarkedThatDayOnly() throws Exception {
        // today on the app's clock: Opening is over, Mobile apps today runs all day, a dozen talks follow
        String today = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(ShadowSystem.currentTimeMillis()));
        MainActivity main = start(app -> {
            JsonObject saturday = section(app, 8).getAsJsonArray("programs").get(0).getAsJsonObject()
                    .getAsJsonArray("program").get(0).getAsJsonObject();
            saturday.addProperty("date", today);
            JsonArray hallA = saturday.getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonArray("content");
            // Opening ends at its start, so it is over. The third talk runs until the last
            // millisecond of the day.
            hallA.get(0).getAsJsonObject().addProperty("time", "0:00 - 0:00");
            hallA.get(2).getAsJsonObject().addProperty("time", "0:00 - 23:59:59.999");
            // Twelve talks of no length are added with ids 101 to 112 and orders 4 to 15, so the
            // list is longer than one screen.
            for (int i = 1; i <= 12; i++) {
                hallA.add(JsonParser.parseString("{\"id\":" + (100 + i) + ",\"title\":\"Talk " + i
                        + "\",\"type\":\"detail\",\"authors\":[],\"time\":\"0:00 - 0:00\",\"order\":" + (3 + i) + "}"));
            }
        });
        // Opening, the running talk and the twelve added talks are starred.
        for (int id : new int[] {1, 3, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112}) {
            SharedPreferencesManager.getInstance(main).addFavoriteProgramId(id);
        }
        View myProgram = open(main, "My program");
        RecyclerView list = myProgram.findViewById(R.id.program_list);
        // The list scrolled so the running talk is its first visible row, and position 1 is
        // outlined in program_detail_current.
        assertEquals("Mobile apps today", ((TextView) list.getChildAt(0).findViewById(R.id.program_detail_title)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.program_detail_current), stroke(list, 1));

        // the next day the program is looked at again: nothing runs
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        TabLayout days = myProgram.findViewById(R.id.tab_layout_first);
        select(days, 1);
        // Selecting another day and then day 0 again rebuilds the list under the new clock.
        select(days, 0);
        talks(list);
        // With nothing running, the card has no outline colour.
        assertEquals(0, stroke(list, 1));
    }

    @Test
    public void dayWithoutRoomsShowsItsInfoAgainAfterAnAuthorSearch() throws Exception {
        // A day with no rooms and no talks is added as the third tab of section 7.
        MainActivity main = start(app -> section(app, 7).getAsJsonArray("programs").get(0).getAsJsonObject()
                .getAsJsonArray("program").add(JsonParser.parseString(
                        "{\"name\":\"Monday\",\"date\":\"2030-06-03T00:00:00+0200\",\"order\":2,\"content\":[]}")));
        View program = open(main, "Program");
        RecyclerView list = program.findViewById(R.id.program_list);
        select(program.findViewById(R.id.tab_layout_first), 2);
        assertEquals(View.VISIBLE, program.findViewById(R.id.program_info).getVisibility());

        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.menu_author_search).getActionView();
        pick(search, 0);
        assertEquals(asList("Opening", "Mobile apps today"), talks(list));
        // Closing the author search must restore the day view, including its info and its empty
        // list.
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, program.findViewById(R.id.program_info).getVisibility());
        assertEquals(asList(), talks(list));
    }

    @Test
    public void decodedOpenImageTextOpensTheAssetOtherTextsAreIgnored() throws Exception {
        MainActivity main = start(app -> { });
        // The camera permission is granted so the QR section can start its scanner view.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DecoratedBarcodeView scanner = open(main, "QR codes").findViewById(R.id.qr_barcode_view);
        // the camera is a device: what its decoder reads goes to this callback
        BarcodeCallback decoded = ReflectionHelpers.getField(scanner.getBarcodeView(), "callback");

        // A text that does not start with openImage starts nothing, so started returns null.
        decode(decoded, "https://example.com/openImage:icons/ic_voucher.png");
        assertNull(started(main));
        decode(decoded, "openImage:icons/ic_voucher.png");
        Intent detail = started(main);
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The image path after the openImage prefix is passed as EXTRA_IMAGE.
        assertEquals("icons/ic_voucher.png", detail.getStringExtra(ImageDetailActivity.EXTRA_IMAGE));
        // the shared asset is opened by the app's own provider
        Uri shared = Uri.parse(shared(show(ImageDetailActivity.class, detail)));
        assertEquals("content://cz.syrerio.app/icons/ic_voucher.png", shared.toString());
        // (left open: Robolectric's close of an asset's descriptor needs java.io opened to it)
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/icons/ic_voucher.png")),
                main.getContentResolver().openInputStream(shared).readAllBytes());

        // a second code read before the first one's image opens: each opens its own image
        decoded.barcodeResult(new BarcodeResult(new Result("openImage:icons/ic_app_settings.png", null, null, BarcodeFormat.QR_CODE), null));
        decode(decoded, "openImage:icons/ic_question_circle_o.png");
        // (Robolectric hands back the latest started activity first)
        assertEquals("icons/ic_question_circle_o.png", started(main).getStringExtra(ImageDetailActivity.EXTRA_IMAGE));
        assertEquals("icons/ic_app_settings.png", started(main).getStringExtra(ImageDetailActivity.EXTRA_IMAGE));
    }

    @Test
    public void bannersRotateOpenTheirLinkAndStayClosed() throws Exception {
        // The rotation index lives in the AdChecker singleton, so it is reset to make the first
        // banner show first.
        AdChecker.getInstance().setCurrentBannerIndex(0);
        MainActivity main = start(app -> {
            app.getAsJsonArray("banners").get(0).getAsJsonObject().addProperty("url", "${server}pages/news1.html");
            app.getAsJsonArray("banners").get(1).getAsJsonObject().addProperty("url", "${server}pages/news2.html");
        });
        View page = shown(main).requireView();
        View content = ((BaseFragment) shown(main)).getContent();
        // link checks that the banner image is loaded, taps it and returns the last path segment
        // of the opened URL.
        assertEquals("news1.html", link(main, page));
        // After five seconds the second banner replaces the first.
        later(5000);
        assertEquals("news2.html", link(main, page));
        // A shown banner gives the content a top padding.
        assertTrue(content.getPaddingTop() > 0);

        page.findViewById(R.id.ad_close).performClick();
        later(5000);
        assertEquals("news2.html", link(main, page));
        // After the banner is closed and five more seconds pass, the last banner link stays as it
        // was and the banner container is gone.
        assertEquals(View.GONE, page.findViewById(R.id.ad_container).getVisibility());
        // the content's padding is its own again, with no gap for either banner
        assertEquals(0, content.getPaddingTop());
        // A closed banner stays closed in another section: the News page loads no ad image.
        assertNull(((ImageView) open(main, "News").findViewById(R.id.ad_image)).getDrawable());
    }

    @Test
    public void bannerAfterOneOfNoPositionShowsAgain() throws Exception {
        AdChecker.getInstance().setCurrentBannerIndex(0);
        // The first banner has the position center, which the page does not show.
        MainActivity main = start(app -> app.getAsJsonArray("banners").get(0).getAsJsonObject().addProperty("position", "center"));
        View page = shown(main).requireView();
        assertEquals(View.GONE, page.findViewById(R.id.ad_container).getVisibility());
        later(5000);
        // After one rotation, the next banner shows in the container again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ad_container).getVisibility());
    }

    @Test
    public void bannerRotationStopsWithThePageViewAndGoesOnOnceWithTheNew() throws Exception {
        AdChecker.getInstance().setCurrentBannerIndex(0);
        MainActivity main = start(app -> {
            app.getAsJsonArray("banners").get(0).getAsJsonObject().addProperty("url", "${server}pages/news1.html");
            app.getAsJsonArray("banners").get(1).getAsJsonObject().addProperty("url", "${server}pages/news2.html");
        });
        Fragment page = shown(main);
        assertEquals("news1.html", link(main, page.requireView()));
        // Detaching the fragment destroys its view while the fragment is kept, so the banner
        // rotation has to stop with the view.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        later(5000);
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // When the view is attached again, the rotation has moved on by exactly one banner.
        assertEquals("news2.html", link(main, page.requireView()));
        later(5000);
        assertEquals("news1.html", link(main, page.requireView()));
        later(5000);
        // Each five-second step moves one banner further, so only one rotation runs on the new
        // view.
        assertEquals("news2.html", link(main, page.requireView()));
    }

    @Test
    public void largeSectionPageIsRecreatedWithItsSectionAfterAnotherPage() throws Exception {
        // About 600,000 characters of text make the News section large.
        MainActivity main = start(app -> section(app, 2).getAsJsonArray("texts").get(0).getAsJsonObject()
                .addProperty("content", "<p>" + "news ".repeat(120000) + "</p>"));
        ((ListView) open(main, "News").findViewById(R.id.articles_pages)).performItemClick(null, 0, 0);
        show(ArticlePageActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);

        // the restored News page reads its section again; the main screen then opens its first one
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // recreate destroys and rebuilds MainActivity, as after a configuration change, and the
        // restored fragments reload their sections.
        controller.recreate();
        idle();
        assertEquals("Welcome", section((MainActivity) controller.get()).getName());
    }

    @Test
    public void sectionAdvertisementElseAppAdvertisementOpensItsLink() throws Exception {
        MainActivity main = start(app -> {
            app.add("banners", new JsonArray());
            section(app, 3).getAsJsonObject("advertisement").addProperty("url", "${server}pages/news3.html");
        });
        // With no banners, the first page shows the app-wide advertisement, while the gallery
        // section uses its own.
        assertEquals("about.html", link(main, shown(main).requireView()));
        assertEquals("news3.html", link(main, open(main, "Gallery")));
    }

    @Test
    public void adMobBannerIsRequestedWhenEnabled() throws Exception {
        MainActivity main = start(app -> {
            // Banners are emptied so that only the AdMob view can show an ad.
            app.add("banners", new JsonArray());
            app.addProperty("adMobEnabled", true);
            app.addProperty("androidAdUnitId", "ca-app-pub-3940256099942544/6300978111");
        });
        View page = open(main, "News");

        AdView adView = (AdView) ((ViewGroup) page.findViewById(R.id.ad_google_container)).getChildAt(0);
        assertEquals("ca-app-pub-3940256099942544/6300978111", adView.getAdUnitId());
        // The AdView is the first child of the Google ad container and starts loading with the
        // configured unit id.
        assertTrue(adView.isLoading());
    }

    private static void select(TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        // The tab change takes effect only after the main looper runs.
        idle();
    }

    /** The program items listed. */
    private static List<String> talks(RecyclerView list) {
        // The list is measured 800px wide and up to 4000px high, then laid out, so RecyclerView
        // binds its rows before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        // Texts of views that are not visible are skipped.
        return texts(list).stream().filter(TALKS::contains).collect(Collectors.toList());
    }

    /** Takes the star off the item at the position; its row goes once the removal has played. */
    private static void unstar(RecyclerView list, int position) {
        talks(list);
        list.getChildAt(position).findViewById(R.id.program_detail_star).performClick();
        // The row is laid out again after the click so the removal starts. The next second of
        // looper time lets the removal finish and the row go.
        talks(list);
        later(1000);
    }

    /** The outline colour of the item's card at the position (0 when not outlined). */
    private static int stroke(RecyclerView list, int position) {
        // Returns the stroke colour of the card in the row bound to that adapter position, so the
        // row must already be laid out.
        return ((MaterialCardView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.program_detail_card)).getStrokeColor();
    }

    private static void enterPin(String pin) {
        // The latest dialog must be the PIN prompt, with its input field and positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void decode(BarcodeCallback callback, String text) {
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Two seconds of looper time pass so the delayed handling of the code can start its
        // screen.
        later(2000);
    }

    /** The page the shown ad opens, once its image shows. */
    private static String link(MainActivity main, View page) {
        // An ad without a loaded image fails here rather than opening a link.
        assertNotNull(((ImageView) page.findViewById(R.id.ad_image)).getDrawable());
        page.findViewById(R.id.ad_image_box).performClick();
        return started(main).getData().getLastPathSegment();
    }

    private MainActivity start(Consumer<JsonObject> edit) throws Exception {
        standIn = StandIn.start(edit);
        // Each test starts its own server with its own edit, and tearDown stops it.
        return AppRunner.startApp(MainActivity.class);
    }

    private static Section section(MainActivity main) {
        // The shown fragment must be a BaseFragment with a section.
        return ((BaseFragment) shown(main)).getSection();
    }

    private static SyrerioSearchView search(MainActivity main) {
        return (SyrerioSearchView) main.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
    }

    /** The file the share menu item of an image screen sends. */
    private static String shared(Activity images) {
        shadowOf(images).clickMenuItem(R.id.menu_share_image);
        // The share button starts a chooser, and the share intent is inside it under EXTRA_INTENT.
        Intent share = started(images).getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    /** A short tap where the web view finds the given kind of target. */
    private static void tap(WebView web, int type, String extra) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // A down and an up at the same point, 10ms apart, make a short tap, and the hit result set
        // above says what it hit.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Clicks the drawer item of that name; returns the view of the section then shown. */
    private static View open(MainActivity main, String name) {
        RecyclerView menu = main.findViewById(R.id.material_drawer_recycler_view);
        // Only drawer rows that are currently laid out are searched. Each row whose texts include
        // the exact name is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).contains(name)) {
                menu.getChildAt(i).performClick();
            }
        }
        idle();
        // This returns the view of whatever fragment is in the main container after the looper
        // ran, even when no row matched.
        return shown(main).getView();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing, not even the texts of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first text of each row is taken as its title, and a row with no visible text
            // throws IndexOutOfBoundsException.
            titles.add(texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }

    /** Clicks the search item at position of those offered for an empty query; returns them. */
    private static List<Object> pick(SearchView search, int position) throws InterruptedException {
        AutoCompleteTextView input = search.findViewById(androidx.appcompat.R.id.search_src_text);
        ((Filterable) input.getAdapter()).getFilter().filter("");
        for (int i = 0; i < 300 && input.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            offered.add(input.getAdapter().getItem(i));
        }
        // The item-click listener expects an AdapterView, so a throwaway ListView holding the same
        // adapter is passed.
        ListView list = new ListView(search.getContext());
        list.setAdapter((ListAdapter) input.getAdapter());
        input.getOnItemClickListener().onItemClick(list, null, position, position);
        idle();
        return offered;
    }

    private static JsonObject section(JsonObject app, int id) {
        for (JsonElement section : app.getAsJsonArray("sections")) {
            // Returns the section JSON with that id, or null when no section has it.
            if (section.getAsJsonObject().get("id").getAsInt() == id) {
                return section.getAsJsonObject();
            }
        }
        return null;
    }

    private static Intent started(Activity from) {
        // Idling first records starts posted by earlier clicks. getNextStartedActivity consumes
        // the latest start and gives null when there is none.
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume, and the idle lets its first
        // posted work run.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int millis) {
        // idleFor moves the clock forward by that many milliseconds and runs each task that
        // becomes due, such as banner rotation or delayed handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
