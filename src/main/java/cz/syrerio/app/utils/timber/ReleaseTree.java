package cz.syrerio.app.utils.timber;

import android.util.Log;

import timber.log.Timber;

/**
 * Release logging: warnings and errors only.
 */
public class ReleaseTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority >= Log.WARN) {
            Log.println(priority, tag == null ? "Syrerio" : tag, message);
        }
    }
}
