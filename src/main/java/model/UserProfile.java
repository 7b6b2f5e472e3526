/*
 * Shapes user data into maps for Firestore in three layouts. toMap writes only the fields that are
 * set. toReviewMap always writes the entity and rating keys and turns the joined photo urls into a
 * list. toEntityUserMap writes the rating and user keys but none of the entity keys. Each
 * constructor fills the fields one layout needs, and fields left unset stay null.
 */
package model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * What is written to Firestore about a user: the login profile, a favourite, the user's own copy of
 * a review (review_collection) and the user's entry in an entity's user_list.
 */
public class UserProfile {
    /**
     * Boxed types so that an unset id, rating or guest flag stays null and toMap can leave it out.
     */
    private Integer entityId;
    private String entityName;
    private String tableName;
    private String entityImage;
    private String appId;
    private String appName;
    private Double rating;
    private String feedback;
    private String rateTimestamp;
    private String userId;
    private String userName;
    private String userEmail;
    private String userImageUrl;
    private Integer guest;

    public UserProfile() {
    }

    public UserProfile(String userId, String userName, String userEmail, String userImageUrl) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userImageUrl = userImageUrl;
    }

    public UserProfile(int entityId, String entityName, String tableName, String entityImage, String appId,
                       String appName) {
        this.entityId = entityId;
        this.entityName = entityName;
        this.tableName = tableName;
        this.entityImage = entityImage;
        this.appId = appId;
        this.appName = appName;
    }

    public UserProfile(int entityId, String entityName, String tableName, String entityImage, double rating,
                       String feedback, String rateTimestamp, String appId, String appName, String userImageUrl) {
        // Reuses the entity constructor, then adds the rating, feedback, time and photo urls; the
        // user id, name and email stay null.
        this(entityId, entityName, tableName, entityImage, appId, appName);
        this.rating = rating;
        this.feedback = feedback;
        this.rateTimestamp = rateTimestamp;
        this.userImageUrl = userImageUrl;
    }

    /**
     * Leaves the entity fields null and is the form that toEntityUserMap reads.
     */
    public UserProfile(double rating, String feedback, String rateTimestamp, String appId, String appName,
                       String userId, String userName, String userImageUrl) {
        this.rating = rating;
        this.feedback = feedback;
        this.rateTimestamp = rateTimestamp;
        this.appId = appId;
        this.appName = appName;
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
    }

    /**
     * An unset id reads as 0, not null.
     */
    public int getEntityId() { return entityId == null ? 0 : entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public void setEntityImage(String entityImage) { this.entityImage = entityImage; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setAppName(String appName) { this.appName = appName; }
    /**
     * An unset rating reads as 0.0.
     */
    public double getRating() { return rating == null ? 0.0 : rating; }
    public void setRating(double rating) { this.rating = rating; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    public void setRateTimestamp(String rateTimestamp) { this.rateTimestamp = rateTimestamp; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserImageUrl() { return userImageUrl; }
    public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }
    /**
     * Stored boxed, so it appears in toMap only once this setter has been called.
     */
    public void setGuest(int guest) { this.guest = guest; }

    /** Every field that is set: the login profile, or a favourite with its user. */
    public Map<String, Object> toMap() {
        // A field holding null gets no key at all. For example, a profile built from the user
        // constructor yields only user_id, user_name, user_email and user_image_url, minus any of
        // those that were null.
        Map<String, Object> map = new HashMap<>();
        put(map, "entity_id", entityId);
        put(map, "entity_name", entityName);
        put(map, "entity_tableName", tableName);
        put(map, "entity_image", entityImage);
        put(map, "app_id", appId);
        put(map, "app_name", appName);
        put(map, "entity_rating", rating);
        put(map, "entity_feedback", feedback);
        put(map, "entity_rate_timeStamp", rateTimestamp);
        put(map, "user_id", userId);
        put(map, "user_name", userName);
        put(map, "user_email", userEmail);
        put(map, "user_image_url", userImageUrl);
        put(map, "guest", guest);
        return map;
    }

    /** The user's own copy of a review; the photo urls go as a list. */
    public Map<String, Object> toReviewMap() {
        Map<String, Object> map = new HashMap<>();
        // Unlike toMap, the id and rating keys are always present, as 0 and 0.0 when unset; the
        // string keys may hold null.
        map.put("entity_id", getEntityId());
        map.put("entity_name", entityName);
        map.put("entity_tableName", tableName);
        map.put("entity_image", entityImage);
        map.put("entity_rating", getRating());
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", rateTimestamp);
        map.put("app_id", appId);
        map.put("app_name", appName);
        // "a#@@#b" becomes [a, b], and null becomes an empty list. An empty string becomes a list
        // with one empty string, and a trailing separator, as in "a#@@#", gives [a]. The separator
        // has no regex metacharacters, so split treats it literally.
        map.put("user_image_url", userImageUrl == null ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(userImageUrl.split(ImageUrls.SEPARATOR))));
        return map;
    }

    /** The user's entry in the user_list of the reviewed entity. */
    public Map<String, Object> toEntityUserMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("entity_rating", getRating());
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", rateTimestamp);
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("user_id", userId);
        map.put("user_name", userName);
        // Here the urls go out as the raw joined string, not split into a list.
        map.put("user_image_url", userImageUrl);
        return map;
    }

    /**
     * Drops null values so that they never reach the map.
     */
    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }
}
