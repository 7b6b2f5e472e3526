/*
 * Holds a place with coordinates and a visited flag, either as a full route point row or as a
 * place picked on the map. The full constructor first runs the short one, then fills the route
 * fields. The short constructor uses its one description for both the long and the short text.
 * Only visited can change after construction.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

/** A point of interest on a route (routepoint row) or a place picked on the nearby map. */
public class RoutePoint {
    private String routeName;
    private int id;
    private String poiName;
    private String longDescription;
    private String shortDescription;
    private double latitude;
    private double longitude;
    private String region;
    private String country;
    private String city;
    private String wikipedia;
    private String youtube;
    private String picasa;
    private boolean visited;

    public RoutePoint(String routeName, int id, String poiName, String longDescription, String shortDescription,
                      double latitude, double longitude, String region, String country, String city,
                      String wikipedia, String youtube, String picasa, boolean visited) {
        // The delegated call stores longDescription in both description fields, so the following
        // lines must overwrite shortDescription with its own value.
        this(poiName, longDescription, latitude, longitude, visited);
        this.routeName = routeName;
        this.id = id;
        this.shortDescription = shortDescription;
        this.region = region;
        this.country = country;
        this.city = city;
        this.wikipedia = wikipedia;
        this.youtube = youtube;
        this.picasa = picasa;
    }

    public RoutePoint(String poiName, String description, double latitude, double longitude, boolean visited) {
        this.poiName = poiName;
        this.longDescription = description;
        // With one description, both getters return the same text.
        this.shortDescription = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.visited = visited;
    }

    public String getPoiName() { return poiName; }
    public String getLongDescription() { return longDescription; }
    public String getShortDescription() { return shortDescription; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /**
     * Builds a new LatLng on every call, so changes to the returned object do not touch this
     * point.
     */
    public LatLng getLatLng() { return new LatLng(latitude, longitude); }
    public boolean isVisited() { return visited; }
    public void setVisited(boolean visited) { this.visited = visited; }
}
