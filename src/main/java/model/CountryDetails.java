/*
 * Holds three lists for one country's detail card, set and read back as whole lists.
 */
package model;

import java.util.ArrayList;

/** Labels, values and card colours of the country_detail row of one country. */
public class CountryDetails {
    /**
     * Raw ArrayList types hold elements as Object, so readers must cast; getters hand out the same
     * list objects, so changes made by a caller show here.
     */
    private ArrayList columnNames;
    private ArrayList columnValues;
    private ArrayList colors;

    public void setColumnNames(ArrayList columnNames) { this.columnNames = columnNames; }
    public void setColumnValues(ArrayList columnValues) { this.columnValues = columnValues; }
    public void setColors(ArrayList colors) { this.colors = colors; }
    public ArrayList getColumnNames() { return columnNames; }
    public ArrayList getColumnValues() { return columnValues; }
    public ArrayList getColors() { return colors; }
}
