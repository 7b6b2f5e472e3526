package app.util;

/**
 * American Soundex code of a word (letter + three digits), compared by search with the soundex
 * column of the places table.
 */
public class SoundexEncoder {
    /**
     * This holds one digit per letter; '0' marks letters that get no digit.
     */
    private static final String CODES = "01230120022455012623010202"; // A..Z

    public static String encode(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        char last = 0;
        for (char ch : text.toUpperCase().toCharArray()) {
            // Non-letters are dropped and don't change the last code.
            if (ch < 'A' || ch > 'Z') continue;
            char code = CODES.charAt(ch - 'A');
            // The first letter is kept as itself, but its code still becomes last. For example,
            // "Pfister" drops the F and gives P236.
            if (sb.length() == 0) {
                sb.append(ch);
            } else if (code != '0' && code != last) {
                sb.append(code);
                if (sb.length() == 4) break;
            }
            // H and W keep the previous code, so same-coded letters around them merge. For
            // example, "Ashcraft" gives A261.
            if (ch != 'H' && ch != 'W') last = code;
        }
        // No letters gives ""; shorter codes are padded with zeros, e.g. "Lee" gives L000.
        if (sb.length() == 0) return "";
        while (sb.length() < 4) sb.append('0');
        return sb.toString();
    }
}
