/*
 * Holds one image pack row as read from its table, plus a selection flag that only lives in
 * memory. The constructor turns the row's integer download flag into a boolean. The selection flag
 * starts false and is changed only through setSelected.
 */
package model;

/** A downloadable image pack (inapp_pkg row). */
public class InAppPackage {
    private int id;
    private String name;
    private String description;
    private String dbName;
    private String type;
    private String dataset;
    private String size;
    private boolean downloaded;
    private boolean selected;

    public InAppPackage(int id, String name, String description, String dbName, String type, String dataset,
                        String size, int isDownloaded) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.dbName = dbName;
        this.type = type;
        this.dataset = dataset;
        this.size = size;
        // Only the value 1 counts as downloaded; 0, 2 or any other number gives false.
        this.downloaded = isDownloaded == 1;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getDbName() { return dbName; }
    public String getType() { return type; }
    public String getSize() { return size; }
    public boolean isDownloaded() { return downloaded; }
    public boolean isSelected() { return selected; }
    /**
     * Selection is never written back to the row; it is lost when this object is dropped.
     */
    public void setSelected(boolean selected) { this.selected = selected; }
}
