/*
 * Holds four strings of one app record and turns them into a map keyed by snake_case names, built
 * fresh on each toMap call.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/** The app entry written under user_detail/<uid>/app_collection/<appId> at login. */
public class AppInfo {
    private String appId;
    private String appName;
    private String packageName;
    private String details;

    public AppInfo() {
    }

    public AppInfo(String appId, String appName, String packageName, String details) {
        this.appId = appId;
        this.appName = appName;
        this.packageName = packageName;
        this.details = details;
    }

    /**
     * Every key is always put, so a field left unset by the empty constructor appears in the map
     * as null rather than missing.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("package_name", packageName);
        map.put("details", details);
        return map;
    }
}
