package cz.syrerio.app.utils;

import java.util.Collections;
import java.util.List;

/**
 * App-wide constants.
 */
public final class AppConst {

    /**
     * Codes of apps whose data is too large for one Room row; AppDataLocalRepo keeps their data
     * in a serialized file instead. Empty: every app is cached in the database.
     */
    public static final List<Integer> LARGE_APPS = Collections.emptyList();

    private AppConst() {
    }
}
