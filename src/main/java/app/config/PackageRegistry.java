package app.config;

import java.util.HashMap;
import java.util.Map;

import model.PackageKeys;

/**
 * Client and verify keys of each downloadable package, by name without spaces. The project has none
 * of these keys.
 */
public class PackageRegistry {
    /**
     * A plain HashMap with no locking; final fixes only the reference, not its entries.
     */
    public static final Map<String, PackageKeys> packages = new HashMap<>();
}
