package cz.syrerio.app.utils;

import java.text.Normalizer;

/**
 * String helpers for search.
 */
public final class StringHelper {

    /**
     * Strips diacritics, for example "Příliš žluťoučký" becomes "Prilis zlutoucky"; case is kept.
     * Null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private StringHelper() {
    }
}
