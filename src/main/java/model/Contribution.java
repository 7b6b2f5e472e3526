/*
 * Holds one stored contribution in either of two shapes, each built by its own constructor; fields
 * the chosen constructor does not take stay null or 0, so getters for the other shape return those
 * defaults.
 */
package model;

/** A stored contribution: a pending form post (contribution table) or a queued Firebase upload. */
public class Contribution {
    private int id;
    private int entityId;
    private String title;
    private String imagePath;
    private String audioPath;
    private String videoPath;
    private String postDetails;
    /**
     * Kept as text in whatever format the caller supplies; nothing here parses or orders it.
     */
    private String timestamp;
    private String productLine;
    private String dataTag;
    private String category;
    private String tableName;

    /**
     * Form-post shape: id stays 0 and category and tableName stay null.
     */
    public Contribution(String title, String imagePath, String audioPath, String postDetails, String timestamp,
                        String productLine, String dataTag) {
        this.title = title;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.postDetails = postDetails;
        this.timestamp = timestamp;
        this.productLine = productLine;
        this.dataTag = dataTag;
    }

    /**
     * Upload shape: title, productLine and dataTag stay null.
     */
    public Contribution(int id, int entityId, String category, String postDetails, String timestamp,
                        String tableName, String imagePath, String audioPath, String videoPath) {
        this.id = id;
        this.entityId = entityId;
        this.category = category;
        this.postDetails = postDetails;
        this.timestamp = timestamp;
        this.tableName = tableName;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.videoPath = videoPath;
    }

    /**
     * Returns 0 for items made with the form-post constructor, which takes no id.
     */
    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getImagePath() { return imagePath; }
    public String getAudioPath() { return audioPath; }
    public String getPostDetails() { return postDetails; }
    public String getTimestamp() { return timestamp; }
    public String getProductLine() { return productLine; }
    public String getDataTag() { return dataTag; }
    public String getCategory() { return category; }
    public String getTableName() { return tableName; }
}
