package app.config;

/**
 * Bundle flags and the zip files bundled with the app.
 */
public interface BundleConfig {
    /**
     * Every flag resolves to the same false value through the chain, so changing FALSE_FLAG
     * changes them all.
     */
    public static final Boolean FALSE_FLAG = false;
    public static final Boolean DEFAULT_FLAG = FALSE_FLAG;
    public static final Boolean SECONDARY_FLAG = DEFAULT_FLAG;
    public static final Boolean TERTIARY_FLAG = SECONDARY_FLAG;
    public static final Boolean SHOW_COUNTRY = TERTIARY_FLAG;
    public static final Boolean IS_CITY = SHOW_COUNTRY;
    public static final Boolean BLINK_SECONDARY = TERTIARY_FLAG;

    //***** Primary zip set *****
    String[] BUNDLED_ZIP_FILES = {
            "category.zip",
            "audios.zip"
    };
    //*********************************************

    //***** Non-primary zip set *****
    String[] COUNTRY_GUIDE_ZIPS = {
            "country_guide.zip"
    };
    //**********************************

}
