/*
 * Holds one nutrient amount as strings, and can merge two nutrient lists by name. mergeLists never
 * changes its inputs: it builds new entries and sums into those.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/** A nutrient amount: name, value ("-" when unknown), unit and daily reference intake. */
public class Nutrient {
    private String name;
    private String value;
    private String unit;
    private String dri;

    public Nutrient(String name, String value, String unit, String dri) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.dri = dri;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getUnit() { return unit; }
    public String getDri() { return dri; }

    /** Adds the second list into a copy of the first, summing the values of nutrients of the same name. */
    public static List mergeLists(List first, List second) {
        // Entries from the first list are copied so that the summing below edits the copies and
        // not the caller's objects.
        List merged = new ArrayList();
        if (first != null) {
            for (Object o : first) {
                Nutrient n = (Nutrient) o;
                merged.add(new Nutrient(n.name, n.value, n.unit, n.dri));
            }
        }
        // A null second list returns just the copy of the first; a null first list starts from an
        // empty list.
        if (second == null) return merged;
        for (Object o : second) {
            Nutrient add = (Nutrient) o;
            Nutrient same = null;
            for (Object m : merged) {
                Nutrient n = (Nutrient) m;
                // Names match ignoring case. An entry whose name is null is never matched, so a
                // second null-named entry is appended. Duplicates inside the second list add into
                // the entry the first of them created.
                if (n.name != null && n.name.equalsIgnoreCase(add.name)) {
                    same = n;
                    break;
                }
            }
            if (same == null) {
                merged.add(new Nutrient(add.name, add.value, add.unit, add.dri));
            } else {
                // For example, "1.5" plus "2" gives "3.5", and "1" plus "2" gives "3.0" through
                // String.valueOf. If the existing value is "-" and the new one is "2", the result
                // is "2". If the new value is not a number, the existing value is kept.
                Double a = parse(same.value), b = parse(add.value);
                if (a != null && b != null) same.value = String.valueOf(a + b);
                else if (a == null && b != null) same.value = add.value;
            }
        }
        return merged;
    }

    /**
     * Returns null for null or for text that is not a number, such as "-". Spaces around a number
     * are trimmed first.
     */
    private static Double parse(String value) {
        try {
            return value == null ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
