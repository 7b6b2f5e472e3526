package model;

import java.util.ArrayList;

/** The list of a user's photo urls, stored in Firestore as a list and locally joined with "#@@#". */
public class ImageUrls {
    public static final String SEPARATOR = "#@@#";

    /** Joins the urls with the separator; with skipEmpty, null and blank entries are left out. */
    public static String joinUrls(ArrayList urls, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Object url : urls) {
            if (skipEmpty && (url == null || String.valueOf(url).trim().isEmpty())) continue;
            // The separator goes only between entries, so an empty or fully skipped list gives an
            // empty string.
            if (sb.length() > 0) sb.append(SEPARATOR);
            sb.append(url);
        }
        return sb.toString();
    }
}
