package cz.syrerio.app.extras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.mikepenz.fastadapter.FastAdapter;

import cz.syrerio.app.R;
import cz.syrerio.app.utils.SharedPreferencesManager;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the screens of these tests: taps a drawer item, waits for background work. */
final class Screens {

    private Screens() {
    }

    /**
     * Forgets what singletons keep from earlier tests, as a new process would: the stored settings,
     * Firebase and its topic store (bound to the earlier app); the manifest's provider starts Firebase.
     */
    static void newProcess() throws Exception {
        Field settings = SharedPreferencesManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        FirebaseApp.clearInstancesForTest();
        Field topics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        topics.setAccessible(true);
        topics.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo firebase = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".firebaseinitprovider", 0);
        ((ContentProvider) Class.forName(firebase.name).getDeclaredConstructor().newInstance()).attachInfo(app, firebase);
    }

    /** Scrolls the main screen's drawer to the item with the given identifier and taps it. */
    static void tapDrawerItem(Activity main, long identifier) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        int position = ((FastAdapter<?>) list.getAdapter()).getPosition(identifier);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it held. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
