/*
 * Builds, on first use, one shared holder whose units list has one named unit per entry of NAMES,
 * in the same order. The holder itself has a null name.
 */
package model;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** The units offered for a contributed recipe ingredient. */
public class MeasurementUnit {
    private static final String[] NAMES = {"as required", "g", "kg", "mg", "ml", "l", "tsp", "tbsp", "cup",
            "oz", "lb", "pinch", "piece", "slice", "clove", "bunch", "can", "packet"};
    private static MeasurementUnit instance;
    private String name;
    private List<MeasurementUnit> units;

    private MeasurementUnit(String name) {
        this.name = name;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two holders; every later call
     * returns the same holder whatever activity is passed.
     */
    public static synchronized MeasurementUnit getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new MeasurementUnit(null);
            instance.units = new ArrayList<>();
            // The unit entries get no list of their own, so getUnits returns null on them and is
            // meant for the holder only.
            for (String n : NAMES) instance.units.add(new MeasurementUnit(n));
        }
        return instance;
    }

    public String getName() { return name; }
    public List<MeasurementUnit> getUnits() { return units; }
}
