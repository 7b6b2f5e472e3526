/*
 * Holds one promoted app's display data, set once in the constructor and only read afterwards,
 * since the class has no setters.
 */
package model;

/** Another app of the maker, shown in the promotion carousel. */
public class CrossPromoApp {
    private String appName;
    private String imageUrl;
    private String storeUrl;
    private String description;
    /**
     * featuredApp and kidsFlag stay ints as given; what counts as set is decided by callers, since
     * nothing here compares them.
     */
    private int featuredApp;
    /**
     * downloads and ratings are kept as display text and are never parsed into numbers here.
     */
    private String downloads;
    private String ratings;
    private String productLine;
    private String appCategory;
    private int kidsFlag;

    /**
     * Ten positional arguments with several adjacent Strings; swapping imageUrl and storeUrl, or
     * downloads and ratings, still compiles.
     */
    public CrossPromoApp(String appName, String imageUrl, String storeUrl, String description, int featuredApp,
                         String downloads, String ratings, String productLine, String appCategory, int kidsFlag) {
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.storeUrl = storeUrl;
        this.description = description;
        this.featuredApp = featuredApp;
        this.downloads = downloads;
        this.ratings = ratings;
        this.productLine = productLine;
        this.appCategory = appCategory;
        this.kidsFlag = kidsFlag;
    }

    public String getAppName() { return appName; }
    public String getImageUrl() { return imageUrl; }
    public String getStoreUrl() { return storeUrl; }
    public String getDescription() { return description; }
    public int getFeaturedApp() { return featuredApp; }
    public String getDownloads() { return downloads; }
    public String getRatings() { return ratings; }
    public String getProductLine() { return productLine; }
    public String getAppCategory() { return appCategory; }
    public int getKidsFlag() { return kidsFlag; }
}
