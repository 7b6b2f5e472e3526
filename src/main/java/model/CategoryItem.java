/*
 * Carries one category or country/city card through screens and can be packed into a Parcel to
 * pass between components. Each constructor fills only the fields its use needs and leaves the
 * rest at null, 0 or false. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order and types, because the Parcel holds no field names.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/** A category row (home grid, map categories, rewarded video entry) or a country/city card. */
public class CategoryItem implements Parcelable {
    private int id;
    private String name;
    private String image;
    private String country;
    private String flag;
    private String tableName;
    private String detailView;
    private String columns;
    private String dataLine;
    private boolean free;
    private int color;
    private String addedDate;
    private boolean valid;
    private String description;
    private int status;

    public CategoryItem() {
    }

    public CategoryItem(String name, String tableName) {
        this.name = name;
        this.tableName = tableName;
    }

    public CategoryItem(String name, String tableName, String columns, String detailView) {
        this(name, tableName);
        this.columns = columns;
        this.detailView = detailView;
    }

    /**
     * Argument order differs from the four-string constructor above: detailView comes second and
     * tableName fourth, so callers must match by position, not by type.
     */
    public CategoryItem(String name, String detailView, String dataLine, String tableName, String addedDate, boolean valid) {
        this(name, tableName);
        this.detailView = detailView;
        this.dataLine = dataLine;
        this.addedDate = addedDate;
        this.valid = valid;
    }

    public CategoryItem(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public CategoryItem(int id, String name, String image, String country, String flag) {
        this(id, name, image);
        this.country = country;
        this.flag = flag;
    }

    /**
     * isFree follows the rule that 1 means free; 0, or any other value such as 2, gives false.
     */
    public CategoryItem(int id, String name, String image, String detailView, String tableName, String columns,
                        int isFree, String dataLine, int color) {
        this(id, name, image);
        this.detailView = detailView;
        this.tableName = tableName;
        this.columns = columns;
        this.free = isFree == 1;
        this.dataLine = dataLine;
        this.color = color;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setId(int id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getCountry() { return country; }
    public String getFlag() { return flag; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getDetailView() { return detailView; }
    public void setDetailView(String detailView) { this.detailView = detailView; }
    public String getColumns() { return columns; }
    public String getDataLine() { return dataLine; }
    public boolean isFree() { return free; }
    public int getColor() { return color; }
    public void setDescription(String description) { this.description = description; }
    public void setStatus(int status) { this.status = status; }

    /**
     * Reads in the exact order writeToParcel writes; moving or adding a field on one side only
     * shifts every later read onto the wrong value.
     */
    protected CategoryItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        country = in.readString();
        flag = in.readString();
        tableName = in.readString();
        detailView = in.readString();
        columns = in.readString();
        dataLine = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, matching the writes below.
        free = in.readInt() == 1;
        color = in.readInt();
        addedDate = in.readString();
        valid = in.readInt() == 1;
        description = in.readString();
        status = in.readInt();
    }

    /**
     * Writes every field, including addedDate, valid, description and status, which have no
     * getters here, so they survive the round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(country);
        dest.writeString(flag);
        dest.writeString(tableName);
        dest.writeString(detailView);
        dest.writeString(columns);
        dest.writeString(dataLine);
        dest.writeInt(free ? 1 : 0);
        dest.writeInt(color);
        dest.writeString(addedDate);
        dest.writeInt(valid ? 1 : 0);
        dest.writeString(description);
        dest.writeInt(status);
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Parcelable requires this static CREATOR; the platform calls createFromParcel to rebuild an
     * item and newArray to size arrays of them.
     */
    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) { return new CategoryItem(in); }

        @Override
        public CategoryItem[] newArray(int size) { return new CategoryItem[size]; }
    };
}
