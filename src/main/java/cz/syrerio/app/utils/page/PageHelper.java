/*
 * Parses the code and link strings used to move between sections and articles. A code of the form
 * name[content] splits into a pair. An internal link whose last path segment is bracketed becomes
 * a query URL, and that URL's section_id and article_id parameters are read back as integers. A
 * final helper drops images whose order is -1.
 */
package cz.syrerio.app.utils.page;

import android.net.Uri;
import android.util.Pair;

import cz.syrerio.app.service.model.appdata.Image;

import java.util.ArrayList;

/**
 * Utility class for holding various utility methods.
 */
public final class PageHelper {

    /**
     * Gets code.
     *
     * @param code string
     * @return the code
     */
    public static Pair<String, String> getPairCode(String code) {
        if (code == null) {
            return null;
        }
        // Uses the first [ and the first ], so "abc[12]x" gives ("abc", "12") and text after ] is
        // dropped. Without both brackets, the whole code is the first element and the second is
        // null.
        if (code.contains("[") && code.contains("]")) {
            int openIndex = code.indexOf("[");
            int closeIndex = code.indexOf("]");
            String article = code.substring(0, openIndex);
            String content = code.substring(openIndex + 1, closeIndex);
            return new Pair<>(article, content);
        } else {
            return new Pair<>(code, null);
        }
    }

    /**
     * Returns path for internal link if exists
     */
    public static String getInternalLink(String extra) {
        if (extra == null) {
            return null;
        }
        try {
            // Takes the text after the last /, or the whole string when there is none. An empty
            // segment makes charAt throw, which is caught and gives null.
            String internalLinkSlugs = extra.substring(extra.lastIndexOf('/') + 1);
            if (internalLinkSlugs.charAt(0) == '[' &&
                    internalLinkSlugs.charAt(internalLinkSlugs.length() - 1) == ']') {
                // Every [ becomes ? and every ] is removed, so "page/[section_id=3&article_id=7]"
                // gives "page/?section_id=3&article_id=7", which getRedirectFromInternalLink can
                // read.
                return extra
                        .replace("[", "?")
                        .replace("]", "");
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return null;
    }

    /**
     * Returns section and article IDs retrieved from internal link
     */
    public static Pair<Integer, Integer> getRedirectFromInternalLink(String internalLink) {
        Uri linkQuery = Uri.parse(internalLink);
        String sectionIdStr = linkQuery.getQueryParameter("section_id");
        String articleIdStr = linkQuery.getQueryParameter("article_id");
        Integer sectionId = null;
        Integer articleId = null;

        // A missing or non-numeric parameter leaves that side of the pair null.
        if (sectionIdStr != null) {
            try {
                sectionId = Integer.parseInt(sectionIdStr);
            } catch (NumberFormatException ignored) {
            }
        }

        if (articleIdStr != null) {
            try {
                articleId = Integer.parseInt(articleIdStr);
            } catch (NumberFormatException ignored) {
            }
        }

        return new Pair<>(sectionId, articleId);
    }

    /**
     * Returns image array without hidden thumbnail (order -1)
     */
    public static ArrayList<Image> getImagesWithoutThumbnail(ArrayList<Image> inputImagesArray) {
        ArrayList<Image> imagesArrayList = new ArrayList<>();
        for (Image image : inputImagesArray) {
            if (image.getOrder() != -1) {
                imagesArrayList.add(image);
            }
        }
        return imagesArrayList;
    }

}
