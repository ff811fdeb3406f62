package cz.syrerio.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map for objects too large for Intent or Bundle extras. Entries live until removed
 * or the process ends.
 */
public final class ExtendedDataHolder {

    private static final ExtendedDataHolder sInstance = new ExtendedDataHolder();

    private final Map<String, Object> mExtras = new HashMap<>();

    private ExtendedDataHolder() {
    }

    public static ExtendedDataHolder getInstance() {
        return sInstance;
    }

    public synchronized void putExtra(String name, Object object) {
        mExtras.put(name, object);
    }

    /**
     * Returns null when nothing is stored under the name; the entry is kept.
     */
    public synchronized Object getExtra(String name) {
        return mExtras.get(name);
    }

    public synchronized boolean hasExtra(String name) {
        return mExtras.containsKey(name);
    }

    public synchronized void removeExtra(String name) {
        mExtras.remove(name);
    }
}
