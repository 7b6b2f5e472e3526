/*
 * Carries one entity from a query to the screens, with many constructors that each fill the subset
 * of fields a particular query returns and leave the rest at null, 0 or false. Several
 * constructors chain through the (id, name, imageName, isFree) one, so the int-to-boolean rule for
 * isFree is applied in one place. Coordinates are stored as the strings they arrive as and parsed
 * only when read, and detail fields are held as two parallel lists of names and values that
 * getAddress searches.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** One entity (place, word category, favourite, search hit, nearby place, word of the day...). */
public class CategoryItem2 {
    private int id;
    private String name;
    private String imageName;
    private String tableName;
    private String category;
    private String country;
    private String city;
    private String detailViewType;
    private String tableColumn;
    private String subtitle;
    private String message;
    private String description;
    /**
     * Kept as text; getLatitude and getLongitude parse it on every call.
     */
    private String latitude;
    private String longitude;
    private boolean free;
    private boolean isNew;
    private boolean selected;
    private boolean userPlace;
    private boolean noResult;
    private int rank;
    private int count;
    private int newCount;
    private int totalCount;
    private int syncStatus;
    /**
     * fieldNames and fieldValues pair up by index: the name at position i labels the value at
     * position i.
     */
    private ArrayList<String> fieldNames;
    private ArrayList<String> fieldValues;
    private ArrayList<Integer> translatedFlags;

    public CategoryItem2() {
    }

    /**
     * Overloads with the same count are told apart by argument type, so (String, String) fills
     * name and image while the four-string constructor below fills coordinates, city and country.
     */
    public CategoryItem2(String name, String imageName) {
        this.name = name;
        this.imageName = imageName;
    }

    public CategoryItem2(String name, String tableName, String detailViewType) {
        this.name = name;
        this.tableName = tableName;
        this.detailViewType = detailViewType;
    }

    public CategoryItem2(String latitude, String longitude, String city, String country) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.country = country;
    }

    public CategoryItem2(int id, String tableName, String detailViewType) {
        this.id = id;
        this.tableName = tableName;
        this.detailViewType = detailViewType;
    }

    /**
     * Base of the constructor chain: free is true only when isFree is exactly 1.
     */
    public CategoryItem2(int id, String name, String imageName, int isFree) {
        this.id = id;
        this.name = name;
        this.imageName = imageName;
        this.free = isFree == 1;
    }

    public CategoryItem2(int id, String name, String imageName, String category, String detailViewType) {
        // Passes 0 for isFree, so items built here are not free unless setFree is called
        // afterwards.
        this(id, name, imageName, 0);
        this.category = category;
        this.detailViewType = detailViewType;
    }

    public CategoryItem2(int id, String name, String imageName, String tableName, String tableColumn,
                         String detailViewType, int isFree) {
        this(id, name, imageName, isFree);
        this.tableName = tableName;
        this.tableColumn = tableColumn;
        this.detailViewType = detailViewType;
    }

    public CategoryItem2(int id, String name, String imageName, String latitude, String longitude, int isFree,
                         String city) {
        this(id, name, imageName, isFree);
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public CategoryItem2(int id, String category, String name, String imageName, int isFree, String tableName,
                         String subtitle, String detailViewType, String message) {
        this(id, name, imageName, isFree);
        this.category = category;
        this.tableName = tableName;
        this.subtitle = subtitle;
        this.detailViewType = detailViewType;
        this.message = message;
    }

    public CategoryItem2(int id, String name, int isFree, String latitude, String longitude, String description,
                         String tableName, int rank, int count) {
        // Delegates to the seven-argument constructor below, then adds the description and rank
        // that it lacks.
        this(id, name, isFree, latitude, longitude, tableName, count);
        this.description = description;
        this.rank = rank;
    }

    public CategoryItem2(int id, String name, int isFree, String latitude, String longitude, String tableName,
                         int count) {
        // Passes null for imageName, so these items carry no image name.
        this(id, name, null, isFree);
        this.latitude = latitude;
        this.longitude = longitude;
        this.tableName = tableName;
        this.count = count;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public void setCountry(String country) { this.country = country; }
    public void setCity(String city) { this.city = city; }
    public String getDetailViewType() { return detailViewType; }
    public void setDetailViewType(String detailViewType) { this.detailViewType = detailViewType; }
    public String getTableColumn() { return tableColumn; }
    public String getSubtitle() { return subtitle; }
    public String getMessage() { return message; }
    public String getDescription() { return description; }
    /**
     * Double.valueOf throws NumberFormatException on non-numeric text and NullPointerException
     * when latitude was never set, e.g. for items made by the (name, imageName) constructor.
     */
    public Double getLatitude() { return Double.valueOf(latitude); }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public Double getLongitude() { return Double.valueOf(longitude); }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    /**
     * Needs both coordinates set and numeric; the two parses happen here on each call, so callers
     * in loops repeat them every time.
     */
    public LatLng getLatLng() { return new LatLng(getLatitude(), getLongitude()); }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isUserPlace() { return userPlace; }
    public void setUserPlace(boolean userPlace) { this.userPlace = userPlace; }
    public void setNoResult(boolean noResult) { this.noResult = noResult; }
    public int getRank() { return rank; }
    public int getCount() { return count; }
    public int getNewCount() { return newCount; }
    public void setNewCount(int newCount) { this.newCount = newCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public void setSyncStatus(int syncStatus) { this.syncStatus = syncStatus; }
    public ArrayList<String> getFieldNames() { return fieldNames; }
    public void setFieldNames(ArrayList<String> fieldNames) { this.fieldNames = fieldNames; }
    public ArrayList<String> getFieldValues() { return fieldValues; }
    public void setFieldValues(ArrayList<String> fieldValues) { this.fieldValues = fieldValues; }
    public void setTranslatedFlags(ArrayList<Integer> translatedFlags) { this.translatedFlags = translatedFlags; }

    /** The value shown under the "Address" field of the entity details, or null. */
    public String getAddress() {
        // Without both lists there is nothing to match, so null is returned just as for a missing
        // field.
        if (fieldNames == null || fieldValues == null) return null;
        // Stops at the shorter list so a name with no matching value is never read past the end of
        // fieldValues.
        for (int i = 0; i < fieldNames.size() && i < fieldValues.size(); i++) {
            // Trims and ignores case, so a name of " ADDRESS " still matches; the first match wins
            // and its value is returned even if it is null or empty.
            if ("address".equalsIgnoreCase(fieldNames.get(i).trim())) return fieldValues.get(i);
        }
        // Reached when no field is named address.
        return null;
    }
}
