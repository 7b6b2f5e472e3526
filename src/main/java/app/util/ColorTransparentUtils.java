package app.util;

/**
 * Colours as "#AARRGGBB" strings with a transparency applied.
 */
public class ColorTransparentUtils {
    // 80% opaque
    private static final int DEFAULT_ALPHA = 0xCC;

    // The colour (its alpha dropped) at the default transparency, e.g. 0xFF8E0000 -> "#CC8E0000"
    public static String toHexWithDefaultAlpha(int color) {
        // The mask keeps only the RGB bits, so %06X prints six digits even for negative colours.
        return String.format("#%02X%06X", DEFAULT_ALPHA, color & 0xFFFFFF);
    }
}
