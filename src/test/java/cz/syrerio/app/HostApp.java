package cz.syrerio.app;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import cz.syrerio.app.utils.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as its host starts it: in a new process (the singletons of the app's preferences, of
 * Firebase and FileProvider's paths are dropped, as Robolectric keeps classes between tests) and
 * with the content providers of the manifest created before onCreate, as Android does (Robolectric
 * leaves them out).
 */
public class HostApp extends StartApp {

    @Override
    public void onCreate() {
        try {
            // Clearing the singleton makes the next getInstance() bind to this application, not
            // one from an earlier test.
            Field preferences = SharedPreferencesManager.class.getDeclaredField("instance");
            preferences.setAccessible(true);
            preferences.set(null, null);
            FirebaseApp.clearInstancesForTest();
            // Firebase messaging keeps this store in a static field, so it is cleared as well.
            Field topics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
            topics.setAccessible(true);
            topics.set(null, null);
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            // providers is null when the manifest declares none.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                // Each provider needs a public no-argument constructor, as Android also requires.
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            // Any reflection failure stops the start, so no test runs against a half-reset app.
            throw new IllegalStateException(e);
        }
        // Runs last, so the application's own start finds the providers already attached.
        super.onCreate();
    }
}
