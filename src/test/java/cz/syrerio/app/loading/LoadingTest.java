package cz.syrerio.app.loading;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.view.activity.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void firstStartLoadsAppDataAndImagesThenShowsMainScreen() throws Exception {
        MainActivity main = AppRunner.startApp(MainActivity.class);

        assertNotNull(main);
        assertTrue(new File(main.getFilesDir(), "logo.png").exists());
    }
}
