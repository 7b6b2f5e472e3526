/*
 * Holds one news headline's title, detail, date and url as strings, all set once by the
 * constructor and only read afterwards.
 */
package model;

/** A news headline from the news feed. */
public class NewsItem {
    private String title;
    private String detail;
    private String date;
    private String url;

    public NewsItem(String title, String detail, String date, String url) {
        this.title = title;
        this.detail = detail;
        this.date = date;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getDetail() { return detail; }
    public String getDate() { return date; }
    public String getUrl() { return url; }
}
