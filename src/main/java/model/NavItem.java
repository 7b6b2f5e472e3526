package model;

/** An entry of the navigation drawer: its key and the title shown. */
public class NavItem {
    /**
     * Public mutable fields. The key identifies the entry, and the title is only what is shown.
     */
    public String key;
    public String title;

    public NavItem(String key, String title) {
        this.key = key;
        this.title = title;
    }
}
