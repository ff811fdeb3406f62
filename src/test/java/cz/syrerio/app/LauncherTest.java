/*
 * Checks that the launcher, for a user whose app code is already saved, starts LoadingActivity and
 * passes along the code from R.integer.app_code.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsLoadingWithConfiguredAppCode() {
        int appCode = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.app_code);
        // a returning user: the app code saved, so no language chooser
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setAppCode(appCode);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // setup runs onCreate, so the started intent is already recorded when it is read here.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail against any configured code.
        assertEquals(appCode, next.getIntExtra(LoadingActivity.EXTRA_APP_CODE, -1));
    }
}
