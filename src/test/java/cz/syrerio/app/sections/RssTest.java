/*
 * Opens the RSS section (section 4) and checks the list that RSSAdapter builds from feed files
 * served by StandIn. The tests cover the rssMaxItems limit, tapping an item through to
 * WebViewActivity, the error dialog for an unreachable feed, the order in which item images are
 * picked, escaped HTML in descriptions, a reload after a back-stack pop, and an empty feed. The
 * feed arrives after the section opens, so each test waits through Sections.await before counting
 * items. openFeed also sets main, which the back-stack test uses.
 */
package cz.syrerio.app.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.adapter.RSSAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

    /**
     * The section number passed to Sections.open and Sections.section.
     */
    private static final int RSS = 4;

    private StandIn standIn;
    private MainActivity main;

    @After
    public void tearDown() {
        standIn.stop();
    }

    private RecyclerView openFeed() throws Exception {
        // Kept in the field so a test can reach the activity's fragment manager afterwards.
        main = AppRunner.startApp(MainActivity.class);
        Fragment fragment = Sections.open(main, RSS);
        return fragment.getView().findViewById(R.id.rss_list);
    }

    @Test
    public void feedListsAtMostMaxItemsAndAnItemOpensItsPage() throws Exception {
        standIn = StandIn.start();
        RecyclerView list = openFeed();
        // Waits for the download, then checks that the default data's rssMaxItems cuts the list to
        // two.
        assertTrue(Sections.await(() -> list.getAdapter().getItemCount() > 0));
        assertEquals(2, list.getAdapter().getItemCount());

        Sections.tap(list, 1);
        View item = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second news", ((TextView) item.findViewById(R.id.item_rss_title)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_rss_card_image).getVisibility());
        // Peeking leaves the intent queued, so AppRunner.follow can still start that activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The page gets the app's colour for its status bar, the same one as the main toolbar.
        assertEquals(Color.parseColor("#1565C0"), intent.getIntExtra("status_bar_color", 0));
        WebViewActivity page = AppRunner.follow(main, WebViewActivity.class);
        // The WebViewActivity's WebView is the first child of its content view.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(standIn.server.baseUrl() + "pages/news2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unreachableFeedShowsError() throws Exception {
        // Points the section at a feed file the data lacks, so the download fails.
        standIn = StandIn.start(app -> Sections.section(app, RSS).addProperty("rssLink", "${server}rss/gone.xml"));
        RecyclerView list = openFeed();
        // The error text comes before the "|", the same form the other dialogs take.
        assertEquals("The RSS feed could not be loaded.|", Sections.awaitDialog(null));
        // The list stays empty after the error.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Without rssMaxItems every item is listed; the image is image/url, media content, group, enclosure, in that order. */
    @Test
    public void itemImagesFollowTheirOrderAndNoLimitListsAll() throws Exception {
        standIn = StandIn.start(app -> {
            Sections.section(app, RSS).addProperty("rssLink", "${server}rss/rules.xml");
            // Without the limit, all five items must be listed.
            Sections.section(app, RSS).remove("rssMaxItems");
        });
        // The first four items all carry this enclosure, so it only shows where no earlier image
        // source gives a URL.
        String enclosure = "<enclosure url=\"${server}images/e.png\"/>";
        // Written into the data directory before openFeed starts the app. Item 3's empty image URL
        // must fall through to the enclosure, and item 4 has no image, no title and an escaped
        // HTML description.
        Files.writeString(standIn.dataDir.resolve("rss/rules.xml"), "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<item><title>Image</title><image><url>${server}images/i.png</url></image>" + enclosure + "</item>"
                + "<item><title>Content</title><media:content url=\"${server}images/c.png\"/>" + enclosure + "</item>"
                + "<item><title>Group</title><media:group><media:content><url>${server}images/g.png</url></media:content>"
                + "</media:group>" + enclosure + "</item>"
                + "<item><title>Empty image</title><image><url></url></image>" + enclosure + "</item>"
                + "<item><description>&amp;lt;b&amp;gt;Bold&amp;lt;/b&amp;gt; text</description></item>"
                + "</channel></rss>");
        RecyclerView list = openFeed();
        assertTrue(Sections.await(() -> list.getAdapter().getItemCount() > 0));
        RSSAdapter adapter = (RSSAdapter) list.getAdapter();
        assertEquals(5, adapter.getItemCount());

        // The items and getImageUrl are private, so they are reached by reflection to check each
        // item's image directly.
        Field itemsField = RSSAdapter.class.getDeclaredField("mRSSItems");
        itemsField.setAccessible(true);
        List<RSSItem> items = (List<RSSItem>) itemsField.get(adapter);
        Method imageUrl = RSSAdapter.class.getDeclaredMethod("getImageUrl", RSSItem.class);
        imageUrl.setAccessible(true);
        String images = standIn.server.baseUrl() + "images/";
        assertEquals(images + "i.png", imageUrl.invoke(adapter, items.get(0)));
        assertEquals(images + "c.png", imageUrl.invoke(adapter, items.get(1)));
        assertEquals(images + "g.png", imageUrl.invoke(adapter, items.get(2)));
        // The empty <url> is skipped and the enclosure is used.
        assertEquals(images + "e.png", imageUrl.invoke(adapter, items.get(3)));
        // With no image source at all, the result is null.
        assertNull(imageUrl.invoke(adapter, items.get(4)));

        RSSAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binds item 4 by hand to check how a row without image and title is shown.
        adapter.bindViewHolder(holder, 4);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_rss_card_image).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_rss_title).getVisibility());
        // XML parsing turns "&amp;lt;b&amp;gt;" into "&lt;b&gt;"; the row shows "Bold text", so
        // the entities and the b tags are resolved before display.
        assertEquals("Bold text", ((TextView) holder.itemView.findViewById(R.id.item_rss_description)).getText().toString());
    }

    /** Back from the back stack the view is made again and the feed downloaded again: each item once. */
    @Test
    public void feedShownAgainFromTheBackStackListsEachItemOnce() throws Exception {
        standIn = StandIn.start();
        RecyclerView list = openFeed();
        assertTrue(Sections.await(() -> list.getAdapter().getItemCount() > 0));
        FragmentManager fragments = main.getSupportFragmentManager();
        // Replacing the section with an empty fragment on the back stack destroys the feed's view.
        fragments.beginTransaction().replace(R.id.main_container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        // Popping restores the section; its view is built again and the feed downloaded again.
        fragments.popBackStackImmediate();
        View again = fragments.findFragmentById(R.id.main_container).getView();
        // The hidden progress bar marks the end of the second load.
        assertTrue(Sections.await(() -> again.findViewById(R.id.rss_progress).getVisibility() == View.GONE));
        // Two items, not four: the reload replaces the list rather than adding to it.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rss_list)).getAdapter().getItemCount());
    }

    /** A feed with no items yet shows an empty list, and nothing is thrown (on a device: the app stops). */
    @Test
    public void feedWithoutItemsShowsAnEmptyList() throws Exception {
        standIn = StandIn.start(app -> Sections.section(app, RSS).addProperty("rssLink", "${server}rss/empty.xml"));
        // A channel with a title but no item elements.
        Files.writeString(standIn.dataDir.resolve("rss/empty.xml"), "<rss><channel><title>Empty</title></channel></rss>");
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread are collected here instead of ending the run, and the old
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            RecyclerView list = openFeed();
            // The list becomes visible once the empty feed has been handled.
            assertTrue(Sections.await(() -> list.getVisibility() == View.VISIBLE));
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Nothing was thrown while the empty feed loaded.
        assertEquals(List.of(), thrown);
    }
}
