/*
 * Feeds app data built from the sample app.json to MainPresenter through a recording IMainView. It
 * then compares the identifiers of the drawer items passed to setMenuItems, leaving dividers out.
 * Tests change the JSON and the shared preferences between calls to drawerIds, and each call
 * builds a new presenter, so the menu is rebuilt from the current app data and user state.
 */
package cz.syrerio.app.main;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer menu MainPresenter builds from the sample app's sections and the user's state. */
@RunWith(RobolectricTestRunner.class)
public class DrawerRulesTest {

    /**
     * This is the same preferences object MainPresenter receives, so values set in a test change
     * the next drawerIds result.
     */
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sectionsShowByVisibilityRegionLoginAndOrder() throws Exception {
        JsonObject app = sampleApp();
        JsonArray sections = app.getAsJsonArray("sections");
        // Sections 20 to 24 each test one rule. Apart from 24, each uses its id as its order,
        // which places it after the sample's own sections.
        sections.add(section(20, 20, ",\"visibility\":false"));
        sections.add(section(21, 21, ",\"regionId\":10"));
        sections.add(section(22, 22, ",\"regionId\":20"));
        sections.add(section(23, 23, ",\"onlyLoggedIn\":true"));
        // Order 0 puts this section ahead of every sample section, as the expected list shows.
        sections.add(section(24, 0, ",\"onlyUnloggedIn\":true"));

        // When logged out and with no region, 20 is hidden, 21 and 22 need a region, and 23 needs
        // login, so only 24 joins the sample ids before -10 and -9.
        assertEquals(Arrays.asList(24, 14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -10, -9), drawerIds(app));

        prefs.setLoggedIn("member@example.com", "secret", 1, "Member", null, null, null);
        prefs.setSeniorPasData(new SeniorPasData("1", 10, "North", "A", "B", 1950, null));
        // After login and with region 10 in the SeniorPasData, 24 disappears, 21 shows while 22
        // stays hidden, and 23 appears. Both follow 13 by their order values.
        assertEquals(Arrays.asList(14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 21, 23, -10, -9), drawerIds(app));
    }

    @Test
    public void extraItemsFollowTheAppAndUserSettings() throws Exception {
        JsonObject app = sampleApp();
        // Vouchers by vouchersUse, Settings for the "web" section's code, no About (showAboutApp false).
        assertEquals(Arrays.asList(-10, -9), tail(drawerIds(app), 2));

        app.addProperty("vouchersUse", false);
        app.addProperty("showAboutApp", true);
        app.getAsJsonArray("sections").get(4).getAsJsonObject().remove("code");
        // Turning vouchers off removes -10. Removing the code from the section at index 4 removes
        // -9, and About is then last after the final section, 13.
        assertEquals(Arrays.asList(13, MainPresenter.ABOUT_SECTION_ID), tail(drawerIds(app), 2));

        prefs.setMultiLanguage(new ArrayList<>(Arrays.asList(new AppLanguage(1001, Language.CS), new AppLanguage(1002, Language.EN))));
        // Two app languages bring -9 back even without the section code, and it sits before About.
        assertEquals(Arrays.asList(13, -9, MainPresenter.ABOUT_SECTION_ID), tail(drawerIds(app), 3));

        // Tiles: the sections only.
        app.addProperty("menuType", 2);
        assertEquals(Arrays.asList(14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13), drawerIds(app));
    }

    private static JsonObject sampleApp() throws Exception {
        // The relative path resolves against the test process's working directory.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/apps/1001/app.json")), "UTF-8");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject section(int id, int order, String fields) {
        // The fields text is pasted directly after the order value, so it must begin with a comma
        // to stay valid JSON.
        return JsonParser.parseString("{\"id\":" + id + ",\"name\":\"Section " + id + "\",\"type\":\"page\","
                + "\"visibility\":true,\"order\":" + order + fields + "}").getAsJsonObject();
    }

    private List<Integer> drawerIds(JsonObject app) {
        List<IDrawerItem<?>> items = new ArrayList<>();
        // Only setMenuItems records anything; the theme and menu colour calls are ignored.
        IMainView view = new IMainView() {
            @Override
            public void setTheme(Theme theme) {
            }

            @Override
            public void setMenuColor(int color) {
            }

            @Override
            public void setMenuItems(List<IDrawerItem<?>> menuItems) {
                items.addAll(menuItems);
            }
        };
        // The JSON is read with the app's own Gson, so field names map to AppData just as the app
        // maps them.
        AppData appData = SyrerioApp.getGson().fromJson(app, AppData.class);
        // The items list is filled during setTheme, through the view's setMenuItems; nothing fills
        // it afterwards.
        new MainPresenter(view, prefs, RuntimeEnvironment.getApplication().getAssets(), appData).setTheme();
        // Dividers are dropped and the long identifiers are narrowed to int, so results compare
        // equal to Arrays.asList of int literals.
        return items.stream().filter(item -> !(item instanceof CustomDividerDrawerItem))
                .map(item -> (int) item.getIdentifier()).collect(Collectors.toList());
    }

    private static List<Integer> tail(List<Integer> list, int count) {
        // Returns a view of the last count items; a count larger than the list gives a negative
        // start index, and subList throws.
        return list.subList(list.size() - count, list.size());
    }
}
