/*
 * Shows one walking route on a map and animates a marker along it. The route's stored points of
 * interest are loaded from the local guide database, and the map waits for getMapAsync. Once the
 * map loads, setupMap asks the Directions web service for a path from the first point to the last,
 * with the middle points as waypoints. DirectionsFetchTask downloads the JSON and
 * DirectionsParseTask parses it, draws the polyline and splits the path into points about fifteen
 * metres apart. RouteWalker then steps the marker along those points, sharing routePoints,
 * routeStarted, routeRunning and the resume fields with the activity's play, pause, back and
 * lifecycle handlers. The screen also handles the speed popup, the street view dialog,
 * point-of-interest dialogs and the favourite button, which writes to the local database and, for
 * signed-in users, to Firestore.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.content.AppUtils;
import app.content.GuideDatabase;
import app.streetview.DirectionsJsonParser;
import app.streetview.StreetViewCallback;
import app.streetview.StreetViewDialogFragment;

import model.RoutePoint;
import model.UserProfile;

import contribute.RoutePoiDialog;

import org.json.JSONObject;

import geo.GeoUtils;

import popup.FilterItem;
import popup.SelectorPopup;

/**
 * Receives the map through onMapReady and the renderer report through onMapsSdkInitialized; both
 * are registered in onCreate.
 */
public class RouteDetailViewActivity extends NavigationDrawerActivity
        implements OnMapsSdkInitializedCallback, OnMapReadyCallback {
    /**
     * Null until onMapReady assigns it, so code that touches the map runs from setupMap or later.
     */
    GoogleMap map;
    private MarkerOptions avatarMarkerOptions;
    /**
     * Densified path of LatLng values built by drawRoute. It is null until directions have been
     * parsed, which is why togglePlayback checks it before starting.
     */
    ArrayList routePoints;
    /**
     * Set when the walk first starts and cleared only by RouteWalker.stop, so a paused walk still
     * counts as started.
     */
    boolean routeStarted;
    private Marker avatarMarker;
    private RouteWalker routeWalker;
    private Handler handler;
    /**
     * A Boolean that stays null until togglePlayback first sets it. Every read in this file checks
     * routeStarted first, or runs only after such a check, so the null value is never unboxed.
     */
    Boolean routeRunning;
    private SharedPreferences prefs;
    private ProgressBar progressBar;
    private TextView entityNameView;
    private Toolbar toolbar;
    private Bundle extras;
    private Button findPlacesButton;
    private CircleButton popupButton;
    private CircleButton streetViewButton;
    private CircleButton playButton;
    private SelectorPopup speedSelector;
    /**
     * Records whether the user last chose play or pause. onPause leaves it unchanged, so
     * resumeRouteIfNeeded can restart only a walk the user had not paused.
     */
    private boolean routeAnimating;
    /**
     * Milliseconds the marker spends on one step between adjacent route points. The speed popup
     * sets it to 3000, 2000, 1000, 500 or 250.
     */
    private int animationDuration;
    private String markerFolder = "markers";
    /**
     * Spacing, in metres, used when drawRoute densifies the path. A smaller value gives more and
     * shorter animation steps.
     */
    public static int segmentLengthMeters = 15;
    /**
     * streetViewOn is true while the street view panorama is ready and its dialog is open. run()
     * pushes street view updates only while it is set.
     */
    Boolean streetViewOn;
    Boolean streetViewFollow;
    /**
     * Written by RouteWalker.pause and read by resume and by StreetViewListener, so the walk
     * continues from the exact spot and step where it stopped.
     */
    LatLng resumePosition;
    int resumeIndex;
    protected StreetViewDialogFragment streetViewDialog;
    /**
     * RoutePoint list for this route. The first element is the directions origin, the last is the
     * destination, and the ones between become waypoints. Its indexes line up with poiMarkers.
     */
    private List routePois;
    private int termId;
    /**
     * Used as a document id in the Firestore favourite path, so adding and removing favourites
     * address the same document.
     */
    private String contributionType;
    private TextView pathDistanceView;
    /**
     * Overwritten for every parsed path point, so after drawRoute they hold the values of the last
     * point that carried them. updateDistanceText hides the label while either one is null or
     * blank.
     */
    private String durationText;
    private String distanceText;
    private boolean showKm;
    private PowerManager.WakeLock wakeLock;
    FirebaseFirestore firestore;
    private ImageView favButton;
    private View adSeparator;
    /**
     * Returned to the calling screen as the "edubank_removed" extra when this activity finishes.
     */
    private boolean edubankRemoved;
    private String termName;
    private boolean routeLoaded;

    /**
     * Markers added by addPoiMarkers in routePois order, so marker i belongs to routePois element
     * i. updatePois and RouteWalker.stop both depend on that pairing.
     */
    List poiMarkers;
    private RoutePoiDialog poiInfoDialog;

    /**
     * Records the favourite in the local database first. The Firestore write happens only when
     * getAppKey returns a key. On success the button turns red and the local row is marked synced.
     * On failure the local favourite stays unsynced and the error is only logged.
     */
    private void addFavourite(Bundle bundle) {
        new GuideDatabase(true).addEntityToFavorites(this.termId, extras.getString("term_name"), extras.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view", 0);
        String str_userkey = getAppKey();
        if (str_userkey != null) {
            if (null == firestore) {
                firestore = FirebaseFirestore.getInstance();
            }

            // Document id made of the lower-cased table name and the term id. For example, table
            // "Routes" with termId 42 gives "routes_42". removeFavourite builds the same id.
            String term = bundle.getString("table_name").toLowerCase() + "_" + termId;
            String latitude = "992";
            String state = "Macedonia";
            String imageUrl = extras.getString("term_image");

            UserProfile user = new UserProfile(termId, extras.getString("term_name").toLowerCase(), bundle.getString("table_name").toLowerCase(),imageUrl, latitude, state);
            Map<String, Object> profileMap = user.toMap();
            // The listeners are registered with this activity, so the Tasks API drops them when
            // the activity stops, and a late result cannot touch the views of a stopped screen.
            firestore.collection("user_contribution").document(contributionType).collection("user_collection").document(str_userkey).collection("favourite_collection").document(term)
                    .set(profileMap).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task task) {
                    // An unsuccessful task falls through without changing the icon; the failure
                    // listener below logs the error.
                    if (task.isSuccessful()) {
                        RouteDetailViewActivity.this.favButton.setImageDrawable(RouteDetailViewActivity.this.getResources().getDrawable(R.drawable.edubank_red));
                        new GuideDatabase(true).markFavoriteSynced(termId, getIntent().getStringExtra("table_name"));
                        Log.d("Firestore", "Added in edubank");
                        return;
                    }
                }

            }).addOnFailureListener(this, new OnFailureListener() {
                public void onFailure(Exception exception) {
                    Log.w("Firestore", "Error adding in edubank", exception);
                }
            });

        }
    }

    /**
     * Creates the walker and its Handler when the framework builds the activity on the main
     * thread, so the frames they post run on the UI thread. It also sets the defaults: a speed of
     * 3000 ms per step and distances shown in kilometres.
     */
    public RouteDetailViewActivity() {
        streetViewFollow = streetViewOn = Boolean.FALSE;
        poiMarkers = new ArrayList();
        routeWalker = new RouteWalker();
        handler = new Handler();
        routeAnimating = false;
        animationDuration = 3000;
        durationText = "";
        distanceText = "";
        showKm = true;
        edubankRemoved = false;
        routeLoaded = false;
    }

    /**
     * Returns the initial bearing in degrees east of true north, in the range -180 to 180, as
     * computed by Location.bearingTo. startAnimation uses it to turn the camera.
     */
    private float bearingBetween(LatLng from, LatLng to) {
        return toLocation(from).bearingTo(toLocation(to));
    }

    /**
     * The provider string is only a label. Only the latitude and longitude are set, which is all
     * distanceTo and bearingTo need.
     */
    private Location toLocation(LatLng point) {
        Location location = new Location("someLoc");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }

    /**
     * Parses the directions JSON in doInBackground, off the UI thread. drawRoute then runs in
     * onPostExecute on the UI thread, because it touches the map and the views.
     */
    private class DirectionsParseTask extends AsyncTask<String, Integer, List> {
        /**
         * Index into pathPoints where the avatar marker is first placed. The constructor sets it
         * to 0 and nothing here changes it.
         */
        protected int startIndex;
        ProgressBar progress;
        /**
         * Despite its name, it holds the length in metres of the segment currently being split,
         * and is recomputed for each segment.
         */
        private float totalDistance;
        private ArrayList pathPoints;
        private LatLng currentPoint;
        private double heading;

        /**
         * Returns null when the JSON cannot be built or parsed, for example for the empty string
         * that a failed fetch produces. drawRoute then hides the play button.
         */
        protected List parseDirections(String... args) {
            List<List<HashMap<String, String>>> routesList = null;
            JSONObject jsonDirections;
            try {
                jsonDirections = new JSONObject(args[0]);
                DirectionsJsonParser directionsParser = new DirectionsJsonParser();
                routesList = directionsParser.parse(jsonDirections);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return routesList;
        }

        /**
         * Each route in the list replaces pathPoints and lineOptions, so only the last route is
         * drawn and walked. Play is shown only when a path was built. The progress bar is hidden
         * in both branches.
         */
        protected void drawRoute(List<List<HashMap<String, String>>> directions) {
            PolylineOptions lineOptions = null;
            for (int i = 0; directions != null && i < directions.size(); i++) {
                pathPoints = new ArrayList();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = directions.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double latitude = Double.parseDouble(point.get("lat"));
                    double longitude = Double.parseDouble(point.get("lng"));
                    try {
                        // Keeps the duration and distance carried by the parsed points for
                        // updateDistanceText; each point overwrites the previous values.
                        durationText = point.get("duration");
                        distanceText = point.get("distance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LatLng position = new LatLng(latitude, longitude);
                    pathPoints.add(position);
                }
                lineOptions.addAll(pathPoints);
                lineOptions.width(4);
                lineOptions.color(Color.BLUE);
            }
            // Stays null when directions is null or empty, because the loop above never runs.
            if (pathPoints != null) {
                playButton.setVisibility(View.VISIBLE);
                findPlacesButton.setVisibility(View.GONE);
                map.addPolyline(lineOptions);
                avatarMarkerOptions = new MarkerOptions();
                // The avatar options are built here, but the marker is added only when the walk
                // starts, in startAnimation.
                avatarMarkerOptions.position((LatLng) pathPoints.get(startIndex));
                avatarMarkerOptions.draggable(true);

                // Split each path segment into points about segmentLengthMeters apart
                routePoints = new ArrayList<LatLng>();
                // Densify the path so the walker moves in steps of about segmentLengthMeters. For
                // a 40 m segment, h = ceil(40 / 15) = 3, which adds points at 15 m and 30 m, then
                // p2, plus p1 when the list is still empty (otherwise p1 is already there as the
                // previous p2). For a 30 m segment, h = 2, which adds the 15 m point, then p2
                // (30 is not below 30). A segment shorter than 15 m adds only p2, and a
                // zero-length segment adds nothing.
                for (int j = 0; j < pathPoints.size() - 1; j++) {
                    LatLng p1 = null;
                    LatLng p2 = null;
                    p1 = (LatLng) pathPoints.get(j);
                    p2 = (LatLng) pathPoints.get(j + 1);
                    // Straight-line length of the segment in metres, from Location.distanceTo.
                    totalDistance = toLocation(p1).distanceTo(toLocation(p2));
                    // Because h is ceil(d / 15), the check below fails only on the last pass, i =
                    // h. So each segment ends with exactly one copy of p2, and every earlier pass
                    // adds one offset point.
                    int h = (int) Math.ceil(totalDistance / segmentLengthMeters);
                    LatLng offsetPoint = null;
                    for (int i = 1; i <= h; i++) {
                        currentPoint = p1;
                        heading = GeoUtils.bearing(p1, p2);
                        if (i * segmentLengthMeters < totalDistance) {
                            try {
                                // The first offset is measured from p1 and later ones from the
                                // previous offset, all along the same bearing from p1 to p2. The
                                // points form a chain of 15 m steps toward p2.
                                if (offsetPoint == null) {
                                    // Adds p1 only for the very first point of the route. Later
                                    // segments start at the p2 already added by the previous
                                    // segment.
                                    if (routePoints.isEmpty()) {
                                        routePoints.add(currentPoint);
                                    }
                                    offsetPoint = GeoUtils.offsetPoint(currentPoint, segmentLengthMeters, heading);
                                } else {
                                    offsetPoint = GeoUtils.offsetPoint(offsetPoint, segmentLengthMeters, heading);
                                }
                                routePoints.add(offsetPoint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            routePoints.add(p2);
                        }
                    }
                }
                // Runs after densifying so the distance label appears once the route is ready.
                updateDistanceText();
            } else {
                playButton.setVisibility(View.GONE);
            }
            progress.setVisibility(View.GONE);
        }


        public DirectionsParseTask(ProgressBar progress) {
            this.startIndex = 0;
            this.progress = progress;
        }

        @Override
        protected List doInBackground(String... strings) {
            return parseDirections(strings);
        }

        @Override
        protected void onPostExecute(List list) {
            drawRoute(list);
        }
    }

    /**
     * Shows the progress bar, downloads the directions URL in the background and hands the result
     * to DirectionsParseTask on the UI thread. If the download throws, fetchDirections logs it and
     * returns an empty string, which the parse task turns into a hidden play button.
     */
    private class DirectionsFetchTask extends AsyncTask<String, Integer, String> {
        protected String fetchDirections(String... arg) {
            String directionsJson = "";
            try {
                directionsJson = fetchUrlContent(arg[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return directionsJson;
        }

        protected void onDirectionsFetched(String jsonString) {
            super.onPostExecute(jsonString);
            // The empty string from a failed download is not null, so it still goes to the parse
            // task. Only a null result hides the progress bar here.
            if (jsonString != null) {
                new DirectionsParseTask(progressBar)
                        .execute(jsonString);
            }else{
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            return fetchDirections(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onDirectionsFetched(s);
        }
    }

    /**
     * Reads the whole HTTP response body into one string. The connection goes through
     * FirebasePerfUrlConnection.instrument so Firebase Performance Monitoring can record the
     * request. Exceptions during the request are printed and an empty string is returned.
     */
    private String fetchUrlContent(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            // readLine strips line breaks and they are not added back. That does not matter for
            // JSON, where whitespace between tokens carries no meaning.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Flat-plane heading from p1 to p2 in degrees, clockwise from north, computed from the raw
     * latitude and longitude differences without any correction for latitude. The four branches
     * cover the four quadrants: north-east gives 0 to 90, south-east 90 to 180, south-west 180 to
     * 270 and north-west 270 to 360. For example, equal steps north and east give atan(1) = 45. A
     * point due east gives 180 - 90 = 90, and one due north gives 360.
     */
    final float computeAngle(LatLng p1, LatLng p2) {
        double dX = Math.abs(p1.latitude - p2.latitude);
        double dY = Math.abs(p1.longitude - p2.longitude);
        double angle = -1;
        if (p1.latitude < p2.latitude && p1.longitude < p2.longitude) {
            angle = Math.atan(dY / dX);
            angle = Math.toDegrees(angle);
        } else if (p1.latitude >= p2.latitude && p1.longitude < p2.longitude) {
            angle = (90 - Math.toDegrees((Math.atan(dY / dX)))) + 90;
        } else if (p1.latitude >= p2.latitude && p1.longitude >= p2.longitude) {
            angle = Math.toDegrees((Math.atan(dY / dX))) + 180;
        } else if (p1.latitude < p2.latitude && p1.longitude >= p2.longitude) {
            angle = 90 - Math.toDegrees((Math.atan(dY / dX))) + 270;
        }
        return (float) angle;
    }

    /**
     * Builds the Directions request. It uses driving mode, passes every interior POI as a waypoint
     * with optimize:true so the service may reorder them, and appends the server key stored in
     * preferences. With four POIs, the waypoints part is "waypoints=optimize:true|a,b|c,d|". With
     * only two POIs it stays empty, leaving an empty parameter between two ampersands.
     */
    private String buildDirectionsUrl(LatLng startPoint, LatLng endPoint) {
        String origin = "origin=" + startPoint.latitude + "," + startPoint.longitude;
        String destination = "destination=" + endPoint.latitude + "," + endPoint.longitude;
        String sensor = "sensor=false";
        String waypoints = "";
        for (int i = 1; i < routePois.size() - 1; i++) {
            LatLng poi = new LatLng(((RoutePoint) routePois.get(i)).getLatitude(), ((RoutePoint) routePois.get(i)).getLongitude());
            if (i == 1) {
                waypoints = "waypoints=optimize:true|";
            }
            waypoints += poi.latitude + "," + poi.longitude + "|";
        }
        String str_parameters = origin + "&" + destination + "&" + sensor + "&" + waypoints + "&mode=driving";
        String str_api_key = "&key=" + prefs.getString("app_server_key", "");
        String url_directions = "https://maps.googleapis.com/maps/api/directions/json?" + str_parameters + str_api_key;
        return url_directions;
    }

    /**
     * Setup order matters. Extras and routePois are read before any map callback can use them. The
     * views are looked up before the listeners that reference them. The map fragment's async
     * callback then drives setupMap, which starts the directions download.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail_view);
        drawerToggleEnabled = false;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteDetailViewActivity.this.onBackPressed();
            }
        });
        setRequestedOrientation(1);
        extras = getIntent().getExtras();
        termId = extras.getInt("term_id");
        termName = extras.getString("term_name");
        // Loaded on the main thread before the map is requested, so setupMap and its callbacks can
        // read routePois without waiting.
        routePois = GuideDatabase.getInstance().getRoutePoints(termName);
        contributionType = "route";
        setToolbarTitle(extras.getString("selected_subcat"));
        flyerEnabled = false;
        prefs = getSharedPreferences("myPref", 0);
        entityNameView = (TextView) findViewById(R.id.txt_entityName);
        entityNameView.setVisibility(View.VISIBLE);
        entityNameView.setText(AppUtils.toTitleCase(termName));
        progressBar = (ProgressBar) findViewById(R.id.progressBar_detailmap);
        progressBar.setVisibility(View.VISIBLE);
        // finish() only schedules closing the activity, so the rest of onCreate still runs after a
        // failed network check.
        if (!AppUtils.checkNetworkAndToast(this, true, null)) {
            finish();
        }
        playButton = (CircleButton) findViewById(R.id.iv_route_play);
        streetViewButton = (CircleButton) findViewById(R.id.iv_streetview);
        popupButton = (CircleButton) findViewById(R.id.btn_popup);
        playButton.setVisibility(View.GONE);
        findPlacesButton = (Button) findViewById(R.id.findPlaces);
        findPlacesButton.setVisibility(View.GONE);
        pathDistanceView = (TextView) findViewById(R.id.txt_pathDistance);
        pathDistanceView.setVisibility(View.GONE);
        adSeparator = findViewById(R.id.ad_separator);
        setupBannerAd();

        // Initialize the Places SDK
        if (!Places.isInitialized()) {
            // Places is a process-wide singleton, so it is initialised once, with the key stored
            // in preferences.
            Places.initialize(this, prefs.getString("app_api_key", ""));
        }
        // Asks for the legacy renderer; the SDK reports the renderer actually used through
        // onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // Created here but not acquired. togglePlayback and resume acquire it, and pause and stop
        // release it, so the screen is held only while a walk runs.
        wakeLock = pm.newWakeLock(10, getClass().getName());
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Delivers the map to onMapReady, which is the normal entry into setupMap.
        supportMapFragment.getMapAsync(this);
        markerFolder = "markers";
        // Picks the marker image folder from the stored screen width. For example, 380 gives
        // "markers360", 420 gives "markers410", and a missing value (read as 0) or a width of 600
        // or more keeps "markers".
        if (prefs.getInt("screenWidth", 0) >= 360 && prefs.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (prefs.getInt("screenWidth", 0) >= 400 && prefs.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }
        // map is assigned only in onMapReady, so this runs only if that callback has already
        // fired.
        if (this.map != null) {
            setupMap();
        }
        showKm = prefs.getBoolean("showPathInKM", true);
        // Tapping the label switches between kilometres and miles, saves the choice for later
        // visits and redraws the text at once.
        pathDistanceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RouteDetailViewActivity routeDetailViewActivity;
                if (showKm) {
                    routeDetailViewActivity = RouteDetailViewActivity.this;
                    routeDetailViewActivity.showKm = false;
                } else {
                    routeDetailViewActivity = RouteDetailViewActivity.this;
                    routeDetailViewActivity.showKm = true;
                }
                prefsEditor.putBoolean("showPathInKM", showKm).apply();
                updateDistanceText();
            }
        });

        // Items are added from 1x to 5x, so the popup index runs from slowest to fastest. The
        // listener below switches on that index, not on the FilterItem ids, which run 5 down to 1.
        speedSelector = new SelectorPopup(this, 0);
        speedSelector.setSelectedIndex(1);

        FilterItem five = new FilterItem(1, loadDrawable(R.drawable.ic_fivex));
        FilterItem four = new FilterItem(2, loadDrawable(R.drawable.ic_fourx));
        FilterItem three = new FilterItem(3, loadDrawable(R.drawable.ic_threex));
        FilterItem two = new FilterItem(4, loadDrawable(R.drawable.ic_twox));
        FilterItem one = new FilterItem(5, loadDrawable(R.drawable.ic_onex));

        speedSelector.addItem(one);
        speedSelector.addItem(two);
        speedSelector.addItem(three);
        speedSelector.addItem(four);
        speedSelector.addItem(five);

        speedSelector.setItemSelectListener(new SelectorPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(SelectorPopup popup, int index, int item) {
                // Each higher index shortens the step time. At index 2, for example, a route of 30
                // densified points takes about 29 steps × 1000 ms, roughly 29 seconds plus camera
                // moves. run() divides by animationDuration on every frame, so a change takes
                // effect in the middle of the current step.
                switch (index) {
                    case 0:
                        popupButton.setImageResource(R.drawable.ic_onex);
                        animationDuration = 3000;
                        break;
                    case 1:
                        popupButton.setImageResource(R.drawable.ic_twox);
                        animationDuration = 2000;
                        break;
                    case 2:
                        popupButton.setImageResource(R.drawable.ic_threex);
                        animationDuration = 1000;
                        break;
                    case 3:
                        popupButton.setImageResource(R.drawable.ic_fourx);
                        animationDuration = 500;
                        break;
                    case 4:
                        popupButton.setImageResource(R.drawable.ic_fivex);
                        animationDuration = 250;
                        break;
                }
                popupButton.setVisibility(View.VISIBLE);
                // Choosing any speed also re-enables the street view button.
                streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
                streetViewButton.setEnabled(true);
            }
        });
        // Restores the speed button that onPopupClick hid while the popup was open.
        speedSelector.setDismissListener(new SelectorPopup.DismissListener() {
            @Override
            public void onDismiss() {
                popupButton.setVisibility(View.VISIBLE);
            }
        });
        popupButton.setOnClickListener(this::onPopupClick);
        streetViewButton.setOnClickListener(this::onStreetViewClick);
        findPlacesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });

        favButton = findViewById(R.id.iv_fav_btn);
        // The local database decides the starting icon; remote state is not consulted here.
        if (new GuideDatabase(true).isFavorite(termId, getIntent().getStringExtra("table_name"))) {
            favButton.setBackgroundResource(R.drawable.edubank_red);
        } else {
            favButton.setBackgroundResource(R.drawable.edubank_grsy);
        }

        // Toggles the favourite. Removing deletes the local row, flags edubankRemoved for the
        // caller and deletes the Firestore document when a user is signed in. Adding writes
        // locally and remotely for a signed-in user, or locally only for an anonymous user, who is
        // offered a login once, tracked by a preference flag.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new GuideDatabase(true).isFavorite(termId, getIntent().getStringExtra("table_name"))) {
                    new GuideDatabase(true).deleteFavorite(termId, getIntent().getStringExtra("table_name"));
                    edubankRemoved = true;
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        removeFavourite(extras);
                    }
                    favButton.setBackgroundResource(R.drawable.edubank_grsy);
                    ((Snackbar) Snackbar.make(v, R.string.successfully_removed_from_favourites, 0)
                            .setAnchorView(adSeparator)).show();
                } else {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addFavourite(extras);
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new GuideDatabase(true).addEntityToFavorites(termId, extras.getString("term_name"), extras.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view", 0);
                        if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            requireLogin(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                    }
                    edubankRemoved = false;
                    favButton.setBackgroundResource(R.drawable.edubank_red);
                    ((Snackbar) Snackbar.make(v, R.string.successfully_added_to_favourites, 0)
                            .setAnchorView(adSeparator)).show();
                    // Counts favourites added, for a rating prompt. Once the count reaches 6 and
                    // at least 86400000 ms (24 hours) have passed since the stored launch date,
                    // the count goes back to 0. For example, count 5 becomes 6 with a launch date
                    // two days ago, so it resets.
                    int appiraterFavCount = prefs.getInt("appirater_fav_count", 0) + 1;
                    prefsEditor.putInt("appirater_fav_count", appiraterFavCount);
                    long prefs_date = prefs.getLong("appirater_launch_date", 0);
                    if (appiraterFavCount >= 6 && System.currentTimeMillis() >= (prefs_date + 86400000)) {
                        prefsEditor.putInt("appirater_fav_count", 0);
                    }
                    // One apply() commits both the incremented and the possibly reset count.
                    prefsEditor.apply();
                }
            }
        });

    }

    /**
     * Hides the speed button while the popup is shown; the dismiss listener and item selection
     * show it again.
     */
    private void onPopupClick(View v) {
        popupButton.setVisibility(View.GONE);
        speedSelector.show(v);
    }

    /**
     * Creates a new street view dialog on each tap. Its listener sets streetViewOn once the
     * panorama is ready, and RouteWalker.run checks that flag before pushing updates.
     */
    private void onStreetViewClick(View v) {
        streetViewDialog = new StreetViewDialogFragment();
        streetViewDialog.show(getSupportFragmentManager(), "TAG_STREETVIEW_DIALOG");
        streetViewDialog.setListener(new StreetViewListener(this));
    }

    private Drawable loadDrawable(int drawable) {
        return getResources().getDrawable(drawable, getTheme());
    }

    /**
     * Turns off buildings, indoor maps, traffic and the map toolbar. It then registers two
     * callbacks: the map-loaded callback starts the route, and the marker click callback opens POI
     * details.
     */
    private void setupMap() {
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // With a network, it hides the progress bar, places the POI markers and requests
                // directions only when there are at least an origin and a destination. Without a
                // network, every control is hidden, so no walk can start.
                if (AppUtils.isNetworkConnected(RouteDetailViewActivity.this)) {
                    progressBar.setVisibility(View.GONE);
                    addPoiMarkers();
                    if (routePois.size() >= 2) {
                        LatLng startPoint = ((RoutePoint) routePois.get(0)).getLatLng();
                        LatLng endPoint = ((RoutePoint) routePois.get(routePois.size() - 1)).getLatLng();
                        String url_directions = buildDirectionsUrl(startPoint, endPoint);
                        // Prints only the part of the URL before "&key=", leaving the API key out
                        // of the log.
                        System.out.println("string return url " + url_directions.split("&key=")[0]);
                        new DirectionsFetchTask().execute(url_directions);
                    }
                } else {
                    AppUtils.checkNetworkAndToast(RouteDetailViewActivity.this, Boolean.TRUE, null);
                    playButton.setVisibility(View.GONE);
                    popupButton.setVisibility(View.GONE);
                    streetViewButton.setVisibility(View.GONE);
                    findPlacesButton.setVisibility(View.GONE);
                }
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker matches any POI closer than 1 by GeoUtils.distanceBetween, so the
                // avatar marker counts when it sits on a POI. The loop does not break, so POIs at
                // the same spot each open a dialog.
                for (int i = 0; i < routePois.size(); i++) {
                    if (GeoUtils.distanceBetween(marker.getPosition(), ((RoutePoint) routePois.get(i)).getLatLng()) < 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("rt_poiName", ((RoutePoint) routePois.get(i)).getPoiName());
                        bundle.putString("rt_poiLongDesc", ((RoutePoint) routePois.get(i)).getLongDescription());
                        bundle.putString("rt_poiShortDesc", ((RoutePoint) routePois.get(i)).getShortDescription());
                        poiInfoDialog = new RoutePoiDialog();
                        poiInfoDialog.setArguments(bundle);
                        try {
                            // Showing a DialogFragment after the activity has saved its state
                            // throws IllegalStateException; it is checked and caught so a late tap
                            // cannot crash the screen.
                            if (!isFinishing()) {
                                poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                        // Opening details pauses a running walk, and the play icon tells the user
                        // to resume it.
                        if (routeStarted && routeRunning) {
                            playButton.setImageResource(R.drawable.ic_routeplay);
                            routeWalker.pause();
                        }
                    }
                }
                // Returning false keeps the map's default marker-click behaviour as well.
                return false;
            }
        });
    }

    /**
     * Adds one marker per POI in list order, which keeps the index pairing with routePois. On each
     * pass the camera centres on the first POI at zoom 14 and then zooms in one level over 2
     * seconds. An empty list adds nothing and leaves the camera alone.
     */
    public void addPoiMarkers() {
        for (int i = 0; i < routePois.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(((RoutePoint) routePois.get(i)).getLatLng());
            if (i == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            }
            poiMarkers.add(map.addMarker(markerOptions));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(((RoutePoint) routePois.get(0)).getLatLng(), 14.0f));
            map.animateCamera(CameraUpdateFactory.zoomIn(), 2000, null);
        }
    }

    /**
     * Toggles between pause and resume based on routeRunning. onBackPressed uses it to pause the
     * walk and, on "Not Now", to resume it.
     */
    private void updatePlayState() {
        if (routeRunning) {
            if (routeWalker != null) {
                routeWalker.pause();
            }
            playButton.setImageResource(R.drawable.ic_routeplay);
            popupButton.setVisibility(View.GONE);
        } else {
            // On the resume side the speed button comes back, matching the state togglePlayback
            // sets when it resumes.
            if (routeWalker != null) {
                routeWalker.resume();
            }
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the three states in order: not started starts the walk, running pauses it and paused
     * resumes it. It does nothing until drawRoute has produced at least two route points.
     */
    private void togglePlayback() {
        if (routePoints == null || routePoints.size() < 2) {
            return;
        }
        if (!routeStarted) {
            routeAnimating = true;
            routeWalker.start(avatarMarkerOptions);
            routeStarted = true;
            routeRunning = Boolean.TRUE;
            popupButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_routepause);
            streetViewButton.setVisibility(View.VISIBLE);
            if (wakeLock != null) {
                // Keeps the screen awake while the walk runs; pause releases the lock and resume
                // acquires it again.
                wakeLock.acquire();
            }
            return;
        }
        if (routeRunning) {
            // Clearing routeAnimating records a user pause, so onResume will not restart the walk.
            routeAnimating = false;
            playButton.setImageResource(R.drawable.ic_routeplay);
            popupButton.setVisibility(View.GONE);
            routeWalker.pause();
            return;
        }
        routeAnimating = true;
        playButton.setImageResource(R.drawable.ic_routepause);
        popupButton.setVisibility(View.VISIBLE);
        routeWalker.resume();
    }

    /**
     * onResume calls this to continue a walk that onPause stopped. For example, a running walk
     * paused by leaving the app resumes on return, but one the user paused stays paused because
     * routeAnimating is false.
     */
    public void resumeRouteIfNeeded() {
        if (routeStarted && routeAnimating) {
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
            routeWalker.resume();
        }
    }

    /**
     * When a walk is running, it pauses the walk through updatePlayState and asks before leaving.
     * The dialog cannot be cancelled, so the user must pick Yes (finish with the result) or Not
     * Now (updatePlayState resumes, since routeRunning is now false). Otherwise it finishes right
     * away with the same result.
     */
    public void onBackPressed() {
        if (routeStarted && routeRunning) {
            updatePlayState();
            new AlertDialog.Builder(this).setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("edubank_removed", edubankRemoved);
                            // The caller is told whether the favourite was removed while this
                            // screen was open.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
            ).setNegativeButton(
                    "Not Now",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            updatePlayState();
                            dialog.dismiss();
                        }
                    }

            ).setMessage(
                    getResources().getString(R.string.routeRunningWhileBackMsg)
            ).setCancelable(
                    false
            ).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Deletes the same Firestore document that addFavourite writes, and only when getAppKey
     * returns a key. The local row has already been removed by the caller.
     */
    private void removeFavourite(Bundle bundle) {
        String str_userkey = getAppKey();
        if (str_userkey != null) {
            if (null == firestore) {
                firestore = FirebaseFirestore.getInstance();
            }

            String term = bundle.getString("table_name").toLowerCase() + "_" + termId;
            firestore.collection("user_contribution").document(contributionType).collection("user_collection").document(str_userkey).collection("favourite_collection").document(term)
                    .delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
                public void onSuccess(Void aVoid) {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                    Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                public void onFailure(Exception exception) {
                    Log.w("Firestore", "Error deleting document", exception);
                }
            });

        }
    }

    /**
     * Builds the "distance - duration" label. It treats distanceText as metres and durationText as
     * whole seconds. For example, "2345" and "3725" give "2.3 km - 01 h 02 min ", and with miles
     * selected 2345 × 0.000621371192 ≈ 1.46 gives "1.5 mile". The label stays hidden for a blank
     * value, a non-positive distance or a parse error.
     */
    private void updateDistanceText() {
        pathDistanceView.setVisibility(View.GONE);
        try {
            if (distanceText == null || distanceText.trim().equalsIgnoreCase("")) {
                return;
            }
            if (durationText == null || durationText.trim().equalsIgnoreCase("")) {
                return;
            }
            String duration;
            double distance;
            String time = formatDuration(Integer.parseInt(durationText));
            String en_distance = distanceText;
            distance = Double.parseDouble(en_distance);
            if (distance > 0) {
                // String.format uses the default locale, so the decimal separator follows the
                // device settings. Distances under 1000 m are shown as whole metres.
                duration = showKm
                        ? distance < 1000
                        ? String.format("%.0f", distance) + " m"
                        : String.format("%.1f", distance / 1000) + " km"
                        : String.format("%.1f", distance * 0.000621371192) + " mile";
                pathDistanceView.setVisibility(View.VISIBLE);
                pathDistanceView.setText(duration + " - " + time);
            } else {
                pathDistanceView.setVisibility(View.GONE);
            }
            System.out.println("Distance: " + distanceText + " Duration: " + durationText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pathDistanceView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            pathDistanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats seconds and drops any leftover seconds once the value reaches a minute. For example,
     * 45 gives "45 sec", 300 gives "05 min " and 3725 gives 1 hour with 62 - 60 = 2 minutes, "01 h
     * 02 min ". Minute and hour results end with a space.
     */
    private static String formatDuration(int duration) {
        String retString = "";
        if (duration < 60) {
            retString = duration + " sec";
        } else {
            if (duration < 60 * 60) {
                retString = (duration / 60 < 10 ? "0" : "") + duration / 60 + " min ";
            } else {
                int hours = duration / (60 * 60);
                int minutes = duration / 60 - hours * 60;
                retString = (hours < 10 ? "0" : "") + hours + " h " + (minutes < 10 ? "0" : "") + minutes + " min ";
            }
        }
        return retString;
    }

    public void onDestroy() {
        super.onDestroy();
        // avatarMarker exists only after a walk has started, so the walker is stopped only in that
        // case. stop() removes the marker, resets POI markers and releases a held wake lock.
        if (routeWalker != null && handler != null && avatarMarker != null) {
            routeWalker.stop();
            handler = null;
            routeWalker = null;
            streetViewDialog = null;
            System.gc();
        }
    }


    public void onPause() {
        super.onPause();
        // Pauses a running walk when the screen leaves the foreground but leaves routeAnimating
        // set, so onResume can continue it.
        if (routeStarted && routeRunning) {
            playButton.setImageResource(R.drawable.ic_routeplay);
            if (routeWalker != null) {
                routeWalker.pause();
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (routeStarted) {
            resumeRouteIfNeeded();
        }
    }

    /**
     * The map is stored before setupMap runs because every callback set up there reads the field.
     */
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setupMap();
    }

    /**
     * Only logs which renderer the SDK chose; any other value returns without logging.
     */
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        String rendererString;
        switch (renderer) {
            case LATEST:
                rendererString = "The latest version of the renderer is used.";
                break;
            case LEGACY:
                rendererString = "The legacy version of the renderer is used.";
                break;
            default:
                return;
        }
        Log.d("MapsDemo", rendererString);
    }

    /**
     * Runnable that moves the avatar along routePoints. Each frame places the marker by linear
     * interpolation between sourcePoint and targetPoint and reposts itself after 16 ms, about 62
     * frames per second, until the step's time is used up. It then advances to the next pair,
     * checks nearby POIs and moves the camera, and after the last pair it stops the walk and shows
     * a completion dialog.
     */
    public class RouteWalker implements Runnable {
        /**
         * LinearInterpolator returns its input unchanged, so t equals elapsed / animationDuration
         * and keeps growing past 1. run() treats any t of 1 or more as the end of the step.
         */
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Milliseconds of the current step that had passed when pause() ran; resume() subtracts it
         * so the step continues where it left off.
         */
        private long pausedElapsed;
        int index = 0;
        float defaultBearing = 90;
        float defaultZoom = 15.5f;
        long startTime = SystemClock.uptimeMillis();
        LatLng targetPoint = null;
        LatLng sourcePoint = null;
        boolean completed = false;

        /**
         * getNextPoint needs index + 1 < routePoints.size(). run() advances only while index <
         * size - 2, which keeps that true.
         */
        private LatLng getCurrentPoint() {
            return (LatLng) routePoints.get(index);
        }

        private LatLng getNextPoint() {
            return (LatLng) routePoints.get(index + 1);
        }

        /**
         * Checks each POI marker against the point where a step ended, using Location.distanceTo
         * in metres. A POI closer than 30 m is recoloured, and the first time it is reached its
         * details dialog opens and the walk pauses. For example, a POI 20 m away triggers and one
         * 40 m away does not. The visited flag stops repeat dialogs until stop() clears it.
         */
        private void updatePois(LatLng center) {
            Location poiLoc;
            Location avatarLoc = new Location("Avatar");
            avatarLoc.setLatitude(center.latitude);
            avatarLoc.setLongitude(center.longitude);
            float distance;
            Bundle bundle;
            poiLoc = new Location("Pois");
            for (int i = 0; i < poiMarkers.size(); i++) {
                poiLoc.setLatitude(((Marker) poiMarkers.get(i)).getPosition().latitude);
                poiLoc.setLongitude(((Marker) poiMarkers.get(i)).getPosition().longitude);
                distance = avatarLoc.distanceTo(poiLoc);
                System.out.println("distance " + distance);
                if (distance >= 0 && distance < 30) {
                    ((Marker) poiMarkers.get(i)).setIcon(BitmapDescriptorFactory.defaultMarker(330.0f));
                    bundle = new Bundle();
                    bundle.putString("rt_poiName", ((RoutePoint) routePois.get(i)).getPoiName());
                    bundle.putString("rt_poiLongDesc", ((RoutePoint) routePois.get(i)).getLongDescription());
                    bundle.putString("rt_poiShortDesc", ((RoutePoint) routePois.get(i)).getShortDescription());

                    if (!((RoutePoint) routePois.get(i)).isVisited()) {
                        poiInfoDialog = new RoutePoiDialog();
                        poiInfoDialog.setArguments(bundle);
                        try {
                            if (!isFinishing()) {
                                poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                        if (routeStarted && routeRunning) {
                            playButton.setImageResource(R.drawable.ic_routeplay);
                            routeWalker.pause();
                        }
                        ((RoutePoint) routePois.get(i)).setVisited(Boolean.valueOf(true));
                    }
                }
            }
        }

        private void resume() {
            // Shifts the step start time by the step time elapsed before pause(), then puts the
            // marker back and schedules the next frame after 16 ms.
            startTime = SystemClock.uptimeMillis() - pausedElapsed;
            // Restores the step index and marker position saved by pause(), because a stop or
            // reset in between could otherwise move the walk.
            index = resumeIndex;
            avatarMarker.setPosition(resumePosition);
            // Only the first frame after resuming goes through a fresh Handler; every later frame
            // is posted by run() through the handler field.
            new Handler().postDelayed(this, 16);
            routeRunning = Boolean.TRUE;
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        /**
         * Adds the avatar marker at the start of the path and turns the camera toward the first
         * step: bearing plus 20 degrees, tilt 45, and zoom of at least 16 (a zoom of 14 becomes
         * 16, a zoom of 17 stays). The first frame is posted only when that camera move finishes.
         */
        private void startAnimation(LatLng startPoint, LatLng endPoint, MarkerOptions avatarMarkerOptions) {
            float bearing = bearingBetween(startPoint, endPoint);
            avatarMarker = map.addMarker(avatarMarkerOptions);
            avatarMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(startPoint)
                    .bearing(bearing + 20)
                    .tilt(45)
                    .zoom(map.getCameraPosition().zoom >= 16 ? map.getCameraPosition().zoom : 16)
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, (new GoogleMap.CancelableCallback() {
                public void onCancel() {
                    System.out.println("cancelling camera");
                }

                public void onFinish() {
                    // Resetting here restarts the step clock after the 500 ms camera move, so the
                    // first step does not jump ahead by the time the camera took.
                    RouteDetailViewActivity.this.routeWalker.reset();
                    (new Handler()).post(RouteDetailViewActivity.this.routeWalker);
                }
            }));

        }

        /**
         * reset() must run before startAnimation so index, sourcePoint and targetPoint point at
         * the first pair of route points.
         */
        public void begin(MarkerOptions avatarMarkerOptions) {
            reset();
            startAnimation((LatLng) routePoints.get(0), (LatLng) routePoints.get(1), avatarMarkerOptions);
        }

        /**
         * Saves the state resume() needs: the time already spent in the current step, the marker's
         * position and the step index. It also removes the pending frame and releases the wake
         * lock. For example, if startTime is 10000 and pause runs at 11200, pausedElapsed is 1200.
         * A resume at 20000 sets startTime to 18800, so the step continues 1200 ms in.
         */
        public void pause() {
            routeRunning = Boolean.FALSE;
            handler.removeCallbacks(routeWalker);
            pausedElapsed = SystemClock.uptimeMillis() - startTime;
            resumePosition = avatarMarker.getPosition();
            resumeIndex = index;

            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        /**
         * Rewinds the walk to the first pair of route points and restarts the step clock.
         */
        public void reset() {
            startTime = SystemClock.uptimeMillis();
            index = 0;
            targetPoint = getNextPoint();
            sourcePoint = getCurrentPoint();
        }

        /**
         * Begins only when the route has more than two points.
         */
        public void start(MarkerOptions rpMarker) {
            if (routePoints.size() > 2) {
                routeWalker.begin(rpMarker);
            }
        }

        /**
         * Returns everything to the not-started state: it removes the avatar, cancels pending
         * frames, clears the running flags and restores the play icon. It also releases the wake
         * lock if held, clears every POI's visited flag and recolours the markers, relying on
         * poiMarkers matching routePois one to one.
         */
        public void stop() {
            avatarMarker.remove();
            avatarMarker.setPosition((LatLng) routePoints.get(0));
            handler.removeCallbacks(routeWalker);
            reset();
            routeStarted = false;
            routeRunning = Boolean.FALSE;
            popupButton.setVisibility(View.GONE);
            routeAnimating = false;
            playButton.setImageResource(R.drawable.ic_routeplay);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            for (int i = 0; i < routePois.size(); i++) {
                ((RoutePoint) routePois.get(i)).setVisited(Boolean.FALSE);
                ((Marker) poiMarkers.get(i)).setIcon(BitmapDescriptorFactory.defaultMarker(240.0f));
            }
        }

        public void end() {
            routeWalker.stop();
        }

        /**
         * For example, with a step of 2000 ms, a frame 500 ms in gives t = 0.25 and places the
         * marker a quarter of the way from source to target in plain latitude and longitude. With
         * 10 route points, steps run for index 0 to 8; when step 8 ends (8 == size - 2) the walk
         * completes.
         */
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            double t = interpolator.getInterpolation((float) elapsed / (float) animationDuration);
            double lat = (t * targetPoint.latitude) + ((1.0d - t) * sourcePoint.latitude);
            double lng = (t * targetPoint.longitude) + ((1.0d - t) * sourcePoint.longitude);
            LatLng p3 = new LatLng(lat, lng);
            avatarMarker.setPosition(p3);
            if (t < 1.0d) {
                handler.postDelayed(this, 16);
            } else if (index < routePoints.size() - 2) {
                index++;
                targetPoint = getNextPoint();
                sourcePoint = getCurrentPoint();
                startTime = SystemClock.uptimeMillis();
                // updatePois may open a dialog and pause the walk, which is why the repost below
                // checks routeRunning again.
                updatePois(p3);
                if (streetViewOn) {
                    streetViewFollow = Boolean.TRUE;
                    // Street view moves to the start of the new step, facing the next route point.
                    streetViewDialog.updateUI((LatLng) routePoints.get(index),
                            computeAngle((LatLng) routePoints.get(index), (LatLng) routePoints.get(index + 1)),
                            0, streetViewFollow);

                }
                // Recentres on the new target point and keeps the user's current zoom.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(targetPoint)
                        .zoom(map.getCameraPosition().zoom)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
                if (routeStarted && routeRunning) {
                    // The step clock is restarted again after updatePois and the camera call, so
                    // time spent there is not taken from the new step.
                    startTime = SystemClock.uptimeMillis();
                    handler.postDelayed(routeWalker, 16);
                }
            } else {
                index++;
                // end() runs stop(), which resets the walk, markers and wake lock before the
                // completion dialog appears.
                end();
                AlertDialog.Builder builder = new AlertDialog.Builder(RouteDetailViewActivity.this);
                TextView text = new TextView(RouteDetailViewActivity.this);
                text.setText("Congratulations!");
                text.setBackgroundColor(Color.BLACK);
                text.setPadding(10, 10, 10, 10);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                text.setTextSize(22);
                builder.setCancelable(false)
                        .setCustomTitle(text)
                        .setMessage("You have completed an enthralling walk on one of the most-walked routes of the Macedonia. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!")
                        .setCancelable(false)
                        .setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Listener of the street view dialog: once its panorama is ready it follows the walk (run()
     * moves it at each step), and a paused walk shows the spot where it stopped.
     */
    static class StreetViewListener implements StreetViewCallback {
        /**
         * Holds the activity so the callbacks can update its street view flags and read the walk
         * state.
         */
        private final RouteDetailViewActivity activity;

        StreetViewListener(RouteDetailViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
            activity.streetViewOn = Boolean.TRUE;
            // Shows the paused spot only when the walk has started but is paused, a resume
            // position exists, and a next route point is left to compute the heading toward.
            if (activity.routeStarted && !activity.routeRunning && activity.resumePosition != null
                    && activity.resumeIndex + 1 < activity.routePoints.size()) {
                activity.streetViewDialog.updateUI(activity.resumePosition, activity.computeAngle(activity.resumePosition,
                        (LatLng) activity.routePoints.get(activity.resumeIndex + 1)), 0, Boolean.FALSE);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears both flags so run() stops sending updates to a closed dialog.
            activity.streetViewOn = Boolean.FALSE;
            activity.streetViewFollow = Boolean.FALSE;
        }
    }

    /**
     * Starts an analytics session and logs the screen view. Failures are printed and ignored, so
     * analytics cannot stop the screen from starting.
     */
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).logEvent("Route Detail View");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the action and ends the analytics session before super.onStop, mirroring onStart;
     * errors are printed and ignored.
     */
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logAction("Route Detail View");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
