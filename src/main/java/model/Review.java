/*
 * Holds one rating with its feedback, whether it comes from a local feedback row or from a review
 * read from Firestore. The two field-filling constructors cover those two sources: the row form
 * sets ids, status, time and the free flag, and the short form sets only the display fields,
 * including a user image Uri. The empty constructor plus setters serves callers that fill fields
 * one by one. A user email and a display name can be set but have no getters.
 */
package model;

import android.net.Uri;

/** A user's rating and feedback on an entity (user_feedback row or a review read from Firestore). */
public class Review {
    private int termId;
    private String termName;
    private String userId;
    private String userName;
    private String userEmail;
    /**
     * Set only by the short constructor; it stays null for row-built reviews.
     */
    private Uri userImage;
    private String rating;
    private String feedback;
    private String timestamp;
    /**
     * Numeric time kept next to the textual timestamp; it is filled only by the row constructor
     * and has no getter.
     */
    private long time;
    private int status;
    private boolean free;
    private String imageName;
    private String tableName;
    private String nameShow;
    private String detailViewType;

    /**
     * Leaves every field at its default: null strings, 0 for numbers and false for the free flag.
     */
    public Review() {
    }

    public Review(int termId, String termName, String userId, String userName, String rating, String feedback,
                  String timestamp, long time, int status, int isFree) {
        this.termId = termId;
        this.termName = termName;
        this.userId = userId;
        this.userName = userName;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
        this.time = time;
        this.status = status;
        // Only 1 marks the entry free; any other number gives false.
        this.free = isFree == 1;
    }

    /**
     * The term id, status and time stay 0, and the free flag stays false.
     */
    public Review(String userName, Uri userImage, String rating, String feedback, String timestamp) {
        this.userName = userName;
        this.userImage = userImage;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
    }

    public int getTermId() { return termId; }
    public void setTermId(int termId) { this.termId = termId; }
    public String getTermName() { return termName; }
    public void setTermName(String termName) { this.termName = termName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public Uri getUserImage() { return userImage; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /**
     * Returns the free flag from the row constructor, so an entry built another way reads as
     * locked.
     */
    public boolean isUnlocked() { return free; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public void setNameShow(String nameShow) { this.nameShow = nameShow; }
    public String getDetailViewType() { return detailViewType; }
    public void setDetailViewType(String detailViewType) { this.detailViewType = detailViewType; }
}
