/*
 * Holds one notification template row, all set once by the constructor. Only the message,
 * category, description column and delimiter can be read back; the id, key and type have no
 * getters.
 */
package model;

/** A word_of_the_day message template used to build the daily notification. */
public class NotificationConfig {
    private int id;
    private String key;
    private String type;
    private String message;
    private String category;
    private String descriptionColumn;
    /**
     * Stored exactly as given; it is not checked or split here.
     */
    private String delimiter;

    public NotificationConfig(int id, String key, String type, String message, String category,
                              String descriptionColumn, String delimiter) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.message = message;
        this.category = category;
        this.descriptionColumn = descriptionColumn;
        this.delimiter = delimiter;
    }

    public String getMessage() { return message; }
    public String getCategory() { return category; }
    public String getDescriptionColumn() { return descriptionColumn; }
    public String getDelimiter() { return delimiter; }
}
