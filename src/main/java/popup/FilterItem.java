/*
 * Holds one row of a filter or selector pop-up: a fixed id, title and icon, and a checked flag
 * that starts false and can be changed. The pop-ups read the icon and title to draw the row and
 * the id to report a selection.
 */
package popup;

import android.graphics.drawable.Drawable;

/** One row of a filter pop-up: an id, an optional title and an icon. */
public class FilterItem {
    private final int id;
    private final String title;
    private final Drawable icon;
    /**
     * This is the only mutable state; the pop-ups read it to build their bit masks.
     */
    private boolean checked;

    public FilterItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public FilterItem(int id, Drawable icon) {
        // Leaves the title null, for icon-only rows.
        this(id, null, icon);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
