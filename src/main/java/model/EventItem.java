/*
 * Holds one event row's title, detail and day, month and year as strings, all set once by the
 * constructor; only the title and detail can be read back.
 */
package model;

/** A historical event row (event table). */
public class EventItem {
    private String title;
    private String detail;
    private String day;
    private String month;
    private String year;

    public EventItem(String title, String detail, String day, String month, String year) {
        this.title = title;
        this.detail = detail;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public String getTitle() { return title; }
    public String getDetail() { return detail; }
}
