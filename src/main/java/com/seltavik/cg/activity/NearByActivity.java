package com.seltavik.cg.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import adapters.EntityCardAdapter2;
import adapters.MarkerInfoAdapter;
import adapters.QuizListAdapter2;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;

import callback.ContributionCallback;
import callback.InterstitialCallback;

import app.config.BundleConfig;

import app.content.AppUtils;
import app.content.GuideDatabase;

import contribute.RoutePoiDialog;

import geo.GeoUtils;
import geo.PolygonUtils;

import model.AppInfo;
import model.CategoryItem;
import model.CategoryItem2;
import model.ContributionData;
import model.RoutePoint;
import model.UserProfile;

import popup.CheckListPopup;
import popup.FilterItem;
import popup.SelectorPopup;

import app.streetview.DirectionsJsonParser;
import app.streetview.StreetViewCallback;
import app.streetview.StreetViewDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that is also the Maps SDK renderer callback, the connection listener for apiClient and
 * the map-ready callback, so all of these arrive on this instance. Most state lives in fields
 * shared with the inner RouteAnimator, DownloadTask and ParserTask classes, which read and write
 * them directly rather than through parameters.
 */
public class NearByActivity extends NavigationDrawerActivity
        implements OnMapsSdkInitializedCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback {

    /**
     * Preferences file "myPref", read for the Places and server keys, one-time help-dialog flags,
     * the distance unit, premium flags, the interstitial counter and the stored screen width that
     * picks markersFolder.
     */
    private SharedPreferences prefs10;
    /**
     * Segment index captured by pauseRoute and restored by startAnimation; the street view
     * callback also uses it to aim the panorama at the next dense route point.
     */
    private int savedSegmentIndex;
    /**
     * Display height in pixels, filled in onCreate; drawNearbyMarkers projects the midpoints of
     * the screen edges through it and screenWidth to get the map bounds it queries.
     */
    private int screenHeight;
    /**
     * Playback speed picker; its item index is mapped to animationDuration by the select listener
     * set up in onCreate.
     */
    private SelectorPopup speedSelector;
    private int screenWidth;
    /**
     * Picker for the three itinerary sizes; a selection sets itineraryRadius and
     * itineraryPointCount and runs planItinerary.
     */
    private SelectorPopup itinerarySelector;
    /**
     * Assigned only in onMapReady; setupMap and every handler it installs assume it is non-null.
     */
    private GoogleMap map;

    private ProgressBar progressBar;
    /**
     * Places chosen for the route as RoutePoint objects. The first entry is the Directions origin,
     * the last the destination and the rest become waypoints; after drawRoute, entry i matches
     * routeMarkers entry i, which checkPoiProximity and stopRoute rely on.
     */
    private List selectedPlaces;
    /**
     * Options for the avatar marker, positioned by ParserTask at the first point of the returned
     * path and passed to RouteAnimator when playback starts.
     */
    private MarkerOptions routeStartMarker;
    /**
     * Dense route points about routeStepMeters apart, built by ParserTask; the avatar walks
     * segment i from entry i to entry i+1, so playback needs at least two entries.
     */
    private ArrayList routePoints;
    /**
     * Location API client created in onCreate, connected in onStart and disconnected in onStop;
     * its onConnected callback can trigger moveToCurrentLocation.
     */
    private GoogleApiClient apiClient;

    /**
     * Runnable reposted about every 16 ms while playing. Each run interpolates the avatar between
     * the two ends of the current dense segment over animationDuration milliseconds; at a segment
     * end it advances, checks points of interest, updates street view and the camera, and after
     * the last segment resets the route and shows a completion dialog. Pause and resume go through
     * savedElapsed, savedSegmentIndex and avatarPosition.
     */
    public class RouteAnimator implements Runnable {
        /**
         * Copy of segmentStartTime taken in pauseRoute; it is an uptime timestamp, not a duration,
         * and startAnimation puts it back as the segment start.
         */
        private long savedElapsed;
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Index of the current dense segment; valid values run from 0 to routePoints.size() - 2 so
         * that segmentEnd has a point to read.
         */
        int segmentIndex = 0;
        float defaultTilt = 90;
        float defaultZoom = 15.5f;
        /**
         * Uptime in milliseconds at which the current segment began; run computes progress as the
         * time since this value.
         */
        long segmentStartTime = SystemClock.uptimeMillis();
        /**
         * The names are swapped relative to their use: resetSegment and run store the segment's
         * end here and its start in segmentTo. With run's formula t * segmentFrom + (1 - t) *
         * segmentTo, t = 0 puts the avatar at the start and t = 1 at the end, so the motion still
         * runs forward.
         */
        LatLng segmentFrom = null;
        LatLng segmentTo = null;
        boolean finished = false;

        /**
         * Start point of the current segment; throws if segmentIndex is outside routePoints.
         */
        private LatLng segmentStart() {
            return (LatLng) routePoints.get(segmentIndex);
        }

        /**
         * End point of the current segment, one entry after segmentStart; needs segmentIndex + 1
         * to be a valid index.
         */
        private LatLng segmentEnd() {
            return (LatLng) routePoints.get(segmentIndex + 1);
        }

        /**
         * Called at each segment boundary with the avatar's position. Every route marker closer
         * than 30 metres is tinted; for each one whose matching selectedPlaces entry is not yet
         * visited, a RoutePoiDialog with the place's name and descriptions opens, playback pauses,
         * and the place is marked visited. Index i is used for both routeMarkers and
         * selectedPlaces, so the two lists must stay aligned as drawRoute builds them.
         */
        private void checkPoiProximity(LatLng currentPos) {
            final float POI_ALERT_METERS = 30; // show dialog if closer than this

            // Two Location objects are reused for distanceTo and the provider strings are only
            // labels; the avatar position is set once and only the second object changes per
            // marker.
            Location loc1 = new Location("Avatar");
            loc1.setLatitude(currentPos.latitude);
            loc1.setLongitude(currentPos.longitude);
            Location loc2 = new Location("Pois");

            for (int i = 0; i < routeMarkers.size(); i++) {
                loc2.setLatitude(((Marker) routeMarkers.get(i)).getPosition().latitude);
                loc2.setLongitude(((Marker) routeMarkers.get(i)).getPosition().longitude);
                float distance = loc1.distanceTo(loc2);
                // Example: a marker 12.4 m from the avatar passes the test and one 30.0 m away
                // does not; distanceTo gives metres.
                if (distance >= 0 && distance < POI_ALERT_METERS) {

                    // Swaps the marker's asset icon for a default pin of hue 330 on the 0 to 360
                    // colour wheel, so places the avatar has reached look different; stopRoute
                    // restores the asset icon.
                    try {
                        ((Marker) routeMarkers.get(i)).setIcon(BitmapDescriptorFactory.defaultMarker(330.0f));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Show details in dialog if this place was not shown yet
                    Bundle bundle = new Bundle();
                    // The bundle is built on every hit, but it only reaches a dialog when the
                    // place has not been visited yet.
                    bundle.putString("rt_poiName", ((RoutePoint) selectedPlaces.get(i)).getPoiName());
                    bundle.putString("rt_poiLongDesc", ((RoutePoint) selectedPlaces.get(i)).getLongDescription());
                    bundle.putString("rt_poiShortDesc", ((RoutePoint) selectedPlaces.get(i)).getShortDescription());
                    // The visited flag limits the dialog to once per place per run; stopRoute
                    // clears all the flags, so a replay shows them again.
                    if (!((RoutePoint) selectedPlaces.get(i)).isVisited()) {
                        poiInfoDialog = new RoutePoiDialog();
                        poiInfoDialog.setArguments(bundle);
                        try {
                            // Showing a fragment after the activity has saved its state throws
                            // IllegalStateException, which the catch below swallows; isFinishing
                            // skips the dialog while the activity is closing.
                            if (!isFinishing()) {
                                poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }

                        // Pause animation while dialog is showing
                        if (routeStarted && animationRunning) {
                            // Pausing here clears animationRunning, so run schedules no next frame
                            // and the avatar waits while the dialog is open; the user resumes with
                            // the play button.
                            routePlayButton.setImageResource(R.drawable.ic_routeplay);
                            routeAnimator.pauseRoute();
                        }

                        ((RoutePoint) selectedPlaces.get(i)).setVisited(true);
                    }
                }
            }
        }

        /**
         * Resumes playback after pauseRoute: restores the saved segment timestamp and index, puts
         * the avatar back on its saved position, schedules a frame after 16 ms and takes the wake
         * lock. It does not call resetSegment, so it continues from the segment that was active
         * when playback paused.
         */
        private void startAnimation() {
            segmentStartTime = savedElapsed;

            // Continue from the paused position
            segmentIndex = savedSegmentIndex;
            // avatarPosition stays null when the route was never paused, so the marker's current
            // position is used instead.
            if (avatarPosition == null) {
                avatarPosition = avatarMarker.getPosition();
            }

            avatarMarker.setPosition(avatarPosition);

            // The first frame of a resumed run is posted on a new Handler bound to the calling
            // thread's looper; later frames are reposted by run through animationHandler.
            Handler handler = new Handler();
            handler.postDelayed(this, 16);

            // Acquire a wake lock during animation
            animationRunning = true;
            // Holds a screen-bright wake lock so the display stays on while the avatar moves;
            // pauseRoute and stopRoute release it.
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        /**
         * Places the avatar at the route start and flies the camera there in 500 ms, tilted 45
         * degrees and turned 20 degrees past the first segment's bearing. Only when that camera
         * move finishes does it reset the segment clock and post the first frame; if the move is
         * cancelled nothing is posted and the avatar stays at the start.
         */
        private void startFirstSegment(LatLng from, LatLng to, MarkerOptions routeStartMarker) {
            float bearing = bearingBetween(from, to);

            // MarkerOptions.icon changes and returns the same options object, so routeStartMarker
            // itself now carries the running icon.
            avatarMarker = map.addMarker(routeStartMarker.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarkerRunning.png")));
            try {
                avatarMarker.setIcon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarkerRunning.png"));
            } catch (Exception e) {
                avatarMarker.setIcon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarkerRunning.png"));
            }

            // The zoom keeps the current value when already at 16 or closer, otherwise zooms to
            // 16; for example 14.2 becomes 16 and 17.5 stays 17.5.
            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(from)
                    .bearing(bearing + 20)
                    .tilt(45)
                    .zoom(map.getCameraPosition().zoom >= 16 ? map.getCameraPosition().zoom : 16)
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 500, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Resetting in onFinish starts the segment clock after the 500 ms camera move;
                    // resetting earlier would make the first segment begin partly elapsed.
                    routeAnimator.resetSegment();
                    Handler handler = new Handler();
                    handler.post(routeAnimator);
                }

                @Override
                public void onCancel() {}
            });
        }

        /**
         * Starts a fresh run from the first dense point; the caller must ensure routePoints has at
         * least two entries, as startRouteIfReady does.
         */
        public void startRoute(final MarkerOptions routeStartMarker) {
            resetSegment();
            startFirstSegment((LatLng) routePoints.get(0), (LatLng) routePoints.get(1), routeStartMarker);
        }

        /**
         * Stops frame scheduling and records where the avatar is: segment timestamp, marker
         * position and segment index, then releases the wake lock. routeRunning is left as it is,
         * so the caller decides whether playback should resume later.
         */
        public void pauseRoute() {
            animationRunning = false;
            animationHandler.removeCallbacks(routeAnimator);

            savedElapsed = segmentStartTime;
            avatarPosition = avatarMarker.getPosition();
            savedSegmentIndex = segmentIndex;

            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        /**
         * Returns the animator to the first segment with a new start time. Example with points P0
         * and P1: segmentFrom becomes P1 and segmentTo P0, so run moves the avatar from P0 toward
         * P1.
         */
        public void resetSegment() {
            segmentStartTime = SystemClock.uptimeMillis();
            segmentIndex = 0;
            segmentFrom = segmentEnd();
            segmentTo = segmentStart();
        }

        /**
         * Entry point used by the play button; it calls through the routeAnimator field, which is
         * this same instance.
         */
        public void startRouteIfReady(final MarkerOptions routeStartMarker) {
            // Needs at least two dense points, one segment for the avatar to walk.
            if (routePoints.size() >= 2) {
                routeAnimator.startRoute(routeStartMarker);
            }
        }

        /**
         * Ends a run completely: removes the avatar marker, cancels pending frames, resets the
         * segment, releases the wake lock if held, clears the started and running flags, hides the
         * speed button, shows the play icon, and puts every route marker back to the selected icon
         * with its visited flag cleared. The loop reads routeMarkers with the indexes of
         * selectedPlaces, so both must have the same size.
         */
        public void stopRoute() {
            avatarMarker.remove();
            avatarMarker.setPosition((LatLng) routePoints.get(0));
            animationHandler.removeCallbacks(routeAnimator);
            resetSegment();
            routeStarted = false;
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            animationRunning = false;
            popupButton.setVisibility(View.GONE);
            routeRunning = false;
            routePlayButton.setImageResource(R.drawable.ic_routeplay);

            for (int i = 0; i < selectedPlaces.size(); i++) {
                ((RoutePoint) selectedPlaces.get(i)).setVisited(false);
                ((Marker) routeMarkers.get(i)).setIcon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarker.png"));
            }
        }

        /**
         * Same as stopRoute; callers outside the animator use this name.
         */
        public void resetRoute() {
            routeAnimator.stopRoute();
        }

        /**
         * One animation frame. Example: with animationDuration 3000 and 1500 ms since
         * segmentStartTime, t is 0.5 and the avatar sits halfway along the segment. While t is
         * below 1 the next frame is posted; once it reaches 1 the animator either moves to the
         * next segment or finishes the route.
         */
        @Override
        public void run() {
            // Calculate progress using interpolator
            long elapsed = SystemClock.uptimeMillis() - segmentStartTime;
            // LinearInterpolator returns its input unchanged, so t equals elapsed /
            // animationDuration and is not capped at 1.
            double t = interpolator.getInterpolation((float) elapsed / animationDuration);

            double lat = t * segmentFrom.latitude + (1 - t) * segmentTo.latitude;
            double lng = t * segmentFrom.longitude + (1 - t) * segmentTo.longitude;
            LatLng pos = new LatLng(lat, lng);
            avatarMarker.setPosition(pos);

            // If not done
            if (t < 1.0) {
                // 16 ms between frames gives roughly 60 frames per second.
                animationHandler.postDelayed(this, 16);
            } else {

                // True while another segment follows. Example: with 5 dense points there are
                // segments 0 to 3; at index 3, which equals size - 2, the route is complete.
                if (segmentIndex < routePoints.size() - 2) {

                    // Start a new segment using next point
                    segmentIndex++;
                    // Same swapped storage as in resetSegment: the new segment's end goes in
                    // segmentFrom and its start in segmentTo.
                    segmentFrom = segmentEnd();
                    segmentTo = segmentStart();
                    // The new segment's clock starts now. pos, checked below, is this frame's
                    // position at or just past the end of the finished segment, so proximity is
                    // tested once per dense point rather than on every frame.
                    segmentStartTime = SystemClock.uptimeMillis();

                    // Check if avatar is near to a POI
                    checkPoiProximity(pos);

                    // While the street view dialog is open, its panorama follows the avatar,
                    // facing from the new segment's start toward its end; an index error near the
                    // route end is caught and printed.
                    if (streetViewReady) {
                        streetViewRouteMode = true;
                        try {
                            streetViewDialog.updateUI((LatLng) routePoints.get(segmentIndex), bearingDegrees((LatLng) routePoints.get(segmentIndex), (LatLng) routePoints.get(segmentIndex + 1)), 0.0f, streetViewRouteMode);
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Move the camera along with the avatar
                    CameraPosition currentPlace = new CameraPosition.Builder()
                            .target(segmentFrom)
                            .zoom(map.getCameraPosition().zoom)
                            .build();

                    // Only target and zoom are set, so bearing and tilt fall back to the builder's
                    // defaults and the tilted view from startFirstSegment flattens after the first
                    // segment. The camera centres on the new segment's end point.
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 500, null);

                    // If checkPoiProximity has just paused playback, animationRunning is false
                    // here and no further frame is posted, which is how the point-of-interest
                    // dialog halts the avatar.
                    if (routeStarted && animationRunning) {
                        segmentStartTime = SystemClock.uptimeMillis();
                        animationHandler.postDelayed(routeAnimator, 16);
                    }
                } else {
                    // Route finished
                    ++segmentIndex;
                    // Last segment done: resetRoute removes the avatar and clears the run state,
                    // then a non-cancelable dialog invites a replay and the buttons go back to
                    // their idle state.
                    resetRoute();

                    // Notify the user to replay route
                    AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                    TextView customTitle = new TextView(NearByActivity.this);
                    customTitle.setText("Congratulations!");
                    customTitle.setBackgroundColor(Color.BLACK);
                    customTitle.setPadding(10, 10, 10, 10);
                    customTitle.setGravity(Gravity.CENTER);
                    customTitle.setTextColor(Color.WHITE);
                    customTitle.setTextSize(22);
                    builder.setCancelable(false)
                            .setCustomTitle(customTitle)
                            .setMessage("You have completed an enthralling walk on one of the most-walked routes of the Macedonia. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();

                    // Street view and speed buttons hide because nothing is playing; the play
                    // button stays so the same routePoints can be replayed.
                    streetViewButton.setVisibility(View.GONE);
                    popupButton.setVisibility(View.GONE);
                    routePlayButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Flat-earth distance: one degree of latitude counts as 111 km and a degree of longitude as
     * 111 km times the cosine of p2's latitude. Example: from (41.00, 21.00) to (41.01, 21.01)
     * gives 1.11 km north-south and about 0.84 km east-west, so about 1.39 km. planItinerary
     * multiplies the result by 1000 to compare it with a radius in metres.
     */
    private double distanceInKm(LatLng p1, LatLng p2) {
        double deltaLat, deltaLong;
        deltaLong = Math.abs(p2.longitude - p1.longitude);
        deltaLong *= (Math.cos(p2.latitude * Math.PI / 180) * 111); // convert to km
        deltaLat = Math.abs(p2.latitude - p1.latitude) * 111;

        return Math.sqrt(deltaLat * deltaLat + deltaLong * deltaLong);
    }
    /**
     * Single animator for the activity's lifetime; being an inner class, it reads and writes the
     * activity's fields directly.
     */
    private RouteAnimator routeAnimator = new RouteAnimator();

    private TextView pathDistanceText;
    private RoutePoiDialog poiInfoDialog;

    /**
     * Places currently drawn as markers, rebuilt by drawNearbyMarkers and extended with
     * userPlaces. The marker click and info window handlers find a marker's place by comparing its
     * coordinates with these entries.
     */
    private ArrayList nearbyPlaces;
    /**
     * Map coordinates of the freehand shape while drawing; planItinerary also refills it with the
     * places it picks.
     */
    private ArrayList drawnPoints;

    /**
     * All home categories from GuideDatabase; loadCategoryPicker builds one picker row per entry.
     */
    private ArrayList categories;
    /**
     * Categories used to filter the marker query: all categories when the intent gives none,
     * changed by the category picker. When empty, only a "Your Location" item is shown.
     */
    private ArrayList selectedCategories;
    /**
     * Places behind a numbered marker, loaded when it is tapped; the list dialog's click handler
     * indexes into it.
     */
    private ArrayList markerPlaces;
    private MarkerInfoAdapter infoWindowAdapter;

    private int defaultRadiusMeters = 800;

    /**
     * When true, marker taps select or deselect route points instead of opening details.
     */
    private boolean markerSelectionMode = false;
    /**
     * True once at least two places are selected; the next press of the draw-route button then
     * draws the route.
     */
    private boolean routeReady = false;
    /**
     * True while a drawn route or itinerary is on the map; together with routeReady,
     * markerSelectionMode and shapeDrawing it stops camera idle events from wiping the map.
     */
    private boolean searchDone = false;
    /**
     * True from the draw-shape press until the finger lifts; touches on the map frame then add
     * shape points instead of moving the map.
     */
    private boolean shapeDrawing = false;

    /**
     * Centre used for the "Your Location" item and marker redraws; null until
     * moveToCurrentLocation sets it from termLocation or the last known location.
     */
    private LatLng currentLocation;
    /**
     * Location of the place this screen was opened for, read from the intent extra "term_lat_lng";
     * when set it takes priority over the device location.
     */
    private LatLng termLocation;

    /**
     * Top-level Firestore collection holding one document per signed-in user.
     */
    private String userDetailKey;

    private PlacesClient placesClient;
    /**
     * At most one place picked by search or long press; it is cleared before each new pick and
     * re-added by drawNearbyMarkers so the pick survives map redraws.
     */
    private ArrayList userPlaces;
    private EntityCardAdapter2.OnItemClickListener placeItemClickListener;
    private ImageView categoryButton;
    private CheckListPopup categoryPopup;
    private ArrayList categoryChoices;
    /**
     * Set when playback first starts and cleared by stopRoute; tells a paused run apart from no
     * run.
     */
    private boolean routeStarted = false;
    /**
     * Whether the user wants playback on. pauseRoute leaves it alone, so a pause from onPause is
     * undone by resumeRouteIfRunning in onResume; the pause button clears it.
     */
    private boolean routeRunning = false;
    /**
     * Created with the activity on the main thread, so frames posted to it run on the UI thread
     * where markers can be moved.
     */
    private Handler animationHandler = new Handler();
    /**
     * True while frames are being scheduled; pauseRoute and stopRoute clear it.
     */
    private boolean animationRunning = false;
    /**
     * Markers added by drawRoute, one per entry of selectedPlaces and in the same order.
     */
    private List routeMarkers = new ArrayList<>();
    /**
     * Milliseconds to cross one dense segment. With 15 m segments, 3000 ms is 5 m/s; the speed
     * picker also offers 2000, 1000, 500 and 250 ms, that is 7.5, 15, 30 and 60 m/s.
     */
    private int animationDuration = 3000;
    private Bundle intentExtras;
    /**
     * True while a street view panorama is ready, so run keeps it in step with the avatar.
     */
    private boolean streetViewReady = false;
    private boolean streetViewRouteMode = false;
    private StreetViewDialogFragment streetViewDialog;
    /**
     * Spacing in metres of the dense points ParserTask inserts along the path.
     */
    private int routeStepMeters = 15;
    /**
     * Itinerary search radius in metres; replaced by the itinerary picker together with the place
     * count below.
     */
    private double itineraryRadius = 5000;
    private int itineraryPointCount = 4;
    /**
     * Lets marker selection relabel the draw button as "Draw Route"; DownloadTask turns it off
     * once a route is requested and resetRouteUi turns it back on.
     */
    private boolean drawRouteLabelEnabled = true;
    private FrameLayout mapFrame;
    private Button resetButton;
    private Button drawShapeButton;
    private Button drawRouteButton;
    private ImageView contributeNowButton;
    private ImageView contributeCancelButton;
    private Circle radiusCircle;
    /**
     * Set once location settings pass or a location is known; marker redraws wait for it.
     */
    private boolean locationReady = false;
    private CircleButton itineraryButton;
    private CircleButton offlineMapButton;
    private CircleButton streetViewButton;
    private CircleButton popupButton;
    private CircleButton routePlayButton;
    /**
     * Duration and distance strings taken from the parsed path points, the last point's values
     * winning; updateDistanceLabel reads them as whole seconds and metres.
     */
    private String routeDuration = null;
    private String routeDistance = null;
    /**
     * Distance unit for the label, kilometres or miles, toggled by tapping it and stored as
     * "showPathInKM".
     */
    private boolean showDistanceInKm = true;
    private int iteration = 0;
    private String logTag = "MapAutoComplete";
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Marker for the searched or long-pressed place; only one exists at a time because the old one
     * is removed first.
     */
    private Marker searchMarker = null;
    private LinearLayout contributeLayout;
    private EditText contributeNameInput;
    private EditText contributeDetailInput;

    // Contribution keys
    private String contributionKey;

    /**
     * Set by showContributeForm; mapViewName, a dataset code from GuideDatabase, becomes the
     * contribution's table name.
     */
    private String contributeAction;
    private String mapViewName;
    private String contributeSource;
    private Toolbar toolbar;

    /**
     * Second location API client built when the map finishes loading; its callbacks only print.
     */
    private GoogleApiClient locationClient;

    /**
     * Map point of the place being contributed, copied into the contribution as text.
     */
    private LatLng contributeLocation;
    /**
     * Route download or parse failures; ParserTask retries up to three times before giving up and
     * resetting it.
     */
    private int routeRetryCount = 0;

    /**
     * Set by planItinerary so ParserTask shows the itinerary button again once the route has been
     * handled.
     */
    private boolean routeRefreshPending = false;

    /**
     * Set when the camera starts moving and consumed on idle, so idle events that follow no
     * movement do not reload markers.
     */
    private boolean cameraMoved = false;
    /**
     * Screen-bright wake lock created in onCreate and held while the avatar moves.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Avatar marker added by startFirstSegment; its position is saved by pauseRoute into
     * avatarPosition.
     */
    private Marker avatarMarker;
    private LatLng avatarPosition;
    /**
     * Back presses counted toward an exit interstitial; loaded from "nearbyInterstitial" only when
     * maybeShowInterstitial finds a network and no premium flag, otherwise it starts at zero.
     */
    private int interstitialCount;
    private boolean isPremiumAd = false;
    /**
     * Asset folder for marker images, chosen in onCreate from the stored screen width.
     */
    private String markersFolder = "markers";

    /**
     * Contribution being prepared; defaults are set in onCreate and restored by initContribution
     * after each submission.
     */
    ContributionData contribution;

    private LocationManager locationManager;

    /**
     * Formats a duration in seconds. Examples: 45 gives "45 sec", 125 gives "02 min " with the
     * seconds dropped, and 3725 is 62 minutes, so "01 h 02 min ". Values of a minute or more keep
     * a trailing space.
     */
    private static String formatDuration(int i) {
        if (i < 60) {
            return i + " sec";
        }
        int mins = i / 60;
        if (mins < 60) {
            return (mins < 10 ? "0" : "") + mins + " min ";
        }
        int hours = mins / 60;
        int remMins = mins - hours * 60;
        return (hours < 10 ? "0" : "") + hours + " h " + (remMins < 10 ? "0" : "") + remMins + " min ";
    }

    /**
     * Wraps a LatLng in a Location so Location's distance and bearing methods can be used; the
     * provider name is only a label.
     */
    private Location toLocation(LatLng place) {
        Location loc = new Location("someLoc");
        loc.setLatitude(place.latitude);
        loc.setLongitude(place.longitude);
        return loc;
    }

    /**
     * Initial bearing from Location.bearingTo, in degrees east of true north in the range -180 to
     * 180; startFirstSegment uses it to turn the camera.
     */
    private float bearingBetween(LatLng startPlace, LatLng endPlace) {
        return toLocation(startPlace).bearingTo(toLocation(endPlace));
    }

    /**
     * Compass bearing from 0 to 360 based on flat coordinate deltas, with longitude not scaled by
     * latitude. Each branch handles one quadrant: a destination one degree north and one east
     * gives 45, south-east 135, south-west 225, north-west 315; due north gives 360 and due east
     * 90. The four conditions cover every pair of comparisons, so -1 comes back only when
     * comparisons fail everywhere, as with NaN coordinates; identical points divide 0 by 0 and
     * return NaN.
     */
    private float bearingDegrees(LatLng source, LatLng dest) {
        double deltaLat = Math.abs(source.latitude - dest.latitude);
        double deltaLng = Math.abs(source.longitude - dest.longitude);
        if(source.latitude < dest.latitude && source.longitude < dest.longitude)
            return (float) Math.toDegrees(Math.atan(deltaLng / deltaLat));

        else if(source.latitude >= dest.latitude && source.longitude < dest.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(deltaLng / deltaLat))) + 90);

        else if(source.latitude >= dest.latitude && source.longitude >= dest.longitude)
            return (float) (Math.toDegrees(Math.atan(deltaLng / deltaLat)) + 180);

        else if(source.latitude < dest.latitude && source.longitude >= dest.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(deltaLng / deltaLat))) + 270);

        return -1;
    }

    /**
     * Builds the Directions request URL. Origin and destination come from the first and last
     * selectedPlaces entries, waypoints from entries 1 to size - 2 of the argument, each followed
     * by "|", and the API key from prefs10 "app_server_key". Example: four places give origin,
     * destination and two waypoints; two places give no waypoints and the parameters end with "&".
     */
    private String buildDirectionsUrl(List places) {
        LatLng origin = ((RoutePoint) selectedPlaces.get(0)).getLatLng();
        LatLng dest = ((RoutePoint) selectedPlaces.get(selectedPlaces.size()-1)).getLatLng();

        String str_origin = "origin="+origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        String waypoints = "";
        // The loop breaks once i exceeds 10, so at most indexes 1 to 10 become waypoints; marker
        // selection allows ten places, which yields at most eight.
        for (int i = 1; i < places.size()-1; i++) {
            if (i > 10) break;
            LatLng place = new LatLng(((RoutePoint) places.get(i)).getLatitude(),
                    ((RoutePoint) places.get(i)).getLongitude());
            if (i == 1) {
                waypoints = "waypoints=";
            }

            waypoints += place.latitude + "," + place.longitude + "|";
        }

        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false&" + waypoints;
        String key = "&key="+prefs10.getString("app_server_key", "");
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/"
                + output + "?" + parameters + key;

        return url;
    }

    private Drawable getDrawableById(int id) {
        return ContextCompat.getDrawable(this, id);
    }

    /**
     * Projects a screen pixel to a map coordinate using the map's current projection; x and y are
     * rounded to whole pixels first.
     */
    private LatLng screenToLatLng(float x, float y) {
        int newX = Integer.parseInt(String.valueOf(Math.round(x)));
        int newY = Integer.parseInt(String.valueOf(Math.round(y)));
        Point p = new Point(newX, newY);
        return map.getProjection().fromScreenLocation(p);
    }

    /**
     * Checks whether Build.MODEL contains the literal below; a true result keeps the street view
     * button hidden when playback starts or resumes.
     */
    public boolean isPixelDevice() {
        String deviceName = Build.MODEL;
        boolean valu;
        if (deviceName.contains("Pixel")) {
            valu = true;
            System.out.println("Device name : Yes Its a pixel device");
        } else {
            valu = false;
        }
        return valu;
    }

    /**
     * True when the GPS or network provider is enabled; also stores the LocationManager in its
     * field.
     */
    public boolean isLocationEnabled() {
        locationManager = (LocationManager)
                getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Restarts frames when a run exists and playback was wanted, as after onPause or after the
     * back-press dialog is answered "Not Now"; a run paused with the pause button stays paused
     * because routeRunning is false then.
     */
    public void resumeRouteIfRunning() {
        if (routeStarted && routeRunning) {
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
            if (routeAnimator != null) routeAnimator.startAnimation();
        }
    }

    /**
     * Queries GuideDatabase for places of the selected categories inside the visible map and adds
     * up to 200 markers. The bounds come from screen-edge midpoints despite the variable names:
     * topLeft from the top centre gives the north latitude, topRight from the bottom centre the
     * south latitude, bottomRight from the right centre the east longitude and bottomLeft from the
     * left centre the west longitude. The map is not cleared here, so callers clear it first.
     */
    public void drawNearbyMarkers() {
        LatLng topLeft = screenToLatLng(screenWidth/2, 0),
                topRight = screenToLatLng(screenWidth/2, screenHeight),
                bottomRight = screenToLatLng(screenWidth, screenHeight/2),
                bottomLeft = screenToLatLng(0, screenHeight/2);

       // With no category selected, the marker list holds just a "Your Location" item at
       // currentLocation, which must be set by then.
       if(selectedCategories.size()!=0 && selectedCategories !=null){
           if (selectedCategories!=null&& selectedCategories.size() > 0) {
               nearbyPlaces = GuideDatabase.getInstance().getNearbyPlaces(selectedCategories,
                       (float) topLeft.latitude, (float) topRight.latitude,
                       (float) bottomRight.longitude, (float) bottomLeft.longitude);

           }
       }
       else {
           this.nearbyPlaces = new ArrayList<>();
           CategoryItem2 categoryItem = new CategoryItem2(0,
                   "Your Location",
                   0,
                   Double.toString(currentLocation.latitude),
                   Double.toString(currentLocation.longitude),"","",0,0);
           this.nearbyPlaces.add(categoryItem);
       }
       // User places are appended so they get markers and can be matched by the click handlers.
       if(userPlaces!=null && userPlaces.size()>0){
           nearbyPlaces.addAll(userPlaces);
       }
        // Only the first 200 places are drawn; the rest stay in nearbyPlaces and can still match
        // clicks and the itinerary search.
        for (int i = 0; i < nearbyPlaces.size() && i < 200; i++) {
            MarkerOptions mp = new MarkerOptions();
            mp.position(new LatLng(((CategoryItem2) nearbyPlaces.get(i)).getLatitude(),
                    ((CategoryItem2) nearbyPlaces.get(i)).getLongitude()));
            // Icon rules, checked in order: a user place, a place at exactly currentLocation, a
            // place with a count above 1, then an ordinary place.
            if(((CategoryItem2) nearbyPlaces.get(i)).isUserPlace()){
                if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 1) // Multiple numbered marker
                {
                    int count = ((CategoryItem2) nearbyPlaces.get(i)).getCount();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View marker = inflater.inflate(R.layout.custom_marker_current, null);
                    TextView numTxt = (TextView) marker.findViewById(R.id.markerTxt);
                    if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 99) {
                        numTxt.setText("99+");
                    } else {
                        numTxt.setText("" + ((CategoryItem2) nearbyPlaces.get(i)).getCount());
                    }
                    numTxt.setTextSize(15);
                } else {
                    // A single user place uses the user-position icon, the same one the search and
                    // long-press handlers use.
                    mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/user_position.png"));
                    mp.title(((CategoryItem2) nearbyPlaces.get(i)).getName());
                }

            }
                else if (Double.compare(currentLocation.latitude, ((CategoryItem2) nearbyPlaces.get(i)).getLatitude()) == 0 &&
                        Double.compare(currentLocation.longitude, ((CategoryItem2) nearbyPlaces.get(i)).getLongitude()) == 0) {
                    // A place exactly at currentLocation uses the current-location icons;
                    // Double.compare returns 0 only for identical values, so a place a few metres
                    // away falls to the later branches.
                    if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 1) // Multiple numbered marker
                    {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View marker = inflater.inflate(R.layout.custom_marker_current, null);
                        TextView numTxt = (TextView) marker.findViewById(R.id.markerTxt);
                        if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 99) {
                            numTxt.setText("99+");
                            numTxt.setTextSize(12);
                        } else {
                            numTxt.setText("" + ((CategoryItem2) nearbyPlaces.get(i)).getCount());
                            numTxt.setTextSize(15);
                        }
                        // If loading the numbered icon throws, the plain multiple-marker icon is
                        // used instead.
                        try {
                            mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMultipleMarker1.png"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMultipleMarker.png"));
                        }
                    } else {
                        mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMarker.png"));
                        mp.title(((CategoryItem2) nearbyPlaces.get(i)).getName());
                    }
                }

            else if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 1) // Multiple numbered marker
            {
                // A place with a count above 1 stands for several places at one point and gets the
                // multiple-marker icon; tapping it opens the list dialog from onMarkerClick.
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.custom_marker, null);
                TextView numTxt = (TextView) marker.findViewById(R.id.markerTxt);
                if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 99) {
                    numTxt.setText("99+");
                    numTxt.setTextSize(12);
                } else {
                    numTxt.setText("" + ((CategoryItem2) nearbyPlaces.get(i)).getCount());
                    numTxt.setTextSize(15);
                }
                try {
                    mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMultipleMarker1.png"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/Marker.png"));
                }
            } else {
                // The icon asset is named after the place's table: a table name T loads
                // markersFolder + "/TMarker.png".
                mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/" + ((CategoryItem2) nearbyPlaces.get(i)).getTableName() + "Marker.png"));
                mp.title(((CategoryItem2) nearbyPlaces.get(i)).getName());
            }
            map.addMarker(mp);
        }
    }

    /**
     * Opens the email sign-in screen; the result arrives in onActivityResult under request code
     * 990, which stores the user and submits the pending contribution. Errors starting the screen
     * are only printed.
     */
    public void startSignInFlow() {
        List providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.EmailBuilder().build());

        try {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls("http://www.studio.example/terms.php", "http://www.studio.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 the fine location permission is asked for at runtime with request code 5,
     * answered in onRequestPermissionsResult; earlier versions grant it at install, so setupMap
     * runs at once.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
            } else {
                setupMap();
            }
        }
        else {
            setupMap();
        }
    }

    /**
     * Answers request code 5. A grant runs setupMap. A denial on API 29 or later is counted in
     * prefs, and from the second denial a dialog points to app settings instead, since the system
     * may stop showing the prompt after repeated denials. Other denials show a toast and close the
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setupMap();

                } else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        int count = prefs.getInt("location_permission_deny_count", 0);
                        count++;
                        prefsEditor.putInt("location_permission_deny_count", count).apply();

                        System.out.println("Contribute update : fragment : place : denied");
                        // Example: the first denial stores 1 and closes the screen; a denial on a
                        // later visit stores 2 and opens the settings dialog.
                        if (count >= 2) {
                            showPermissionDialog(false);
                            return;
                        }
                    }
                    AppUtils.showToast(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
                    finish();
                }
                return;
            }

        }
    }

    /**
     * Handles results by request code: 555 from the location settings resolution, 990 from
     * sign-in, 12345 from the app settings screen. Codes that do not return early fall through to
     * finish, so the screen closes when location is still off or permission is still missing.
     * Unknown codes return without action.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 555:
                // The result code is not consulted; the provider state is checked directly, and a
                // location is fetched only when none is known yet.
                if (isLocationEnabled()) {
                    if(currentLocation == null) {
                        moveToCurrentLocation();
                    }
                    return;
                }
                break;
            case 990: {
                // Only RESULT_OK does anything; a cancelled sign-in leaves the form as it is and
                // the screen open.
                if (resultCode == RESULT_OK) {
                    IdpResponse response = IdpResponse.fromResultIntent(data);
                    if (response != null) {
                        response.getError();
                    }

                    if (firebaseAuth != null) {
                        if (currentUser == null) {
                            currentUser = firebaseAuth.getCurrentUser();
                        }
                        if (currentUser != null) {
                            // A non-cancelable progress dialog covers the saving;
                            // submitContribution dismisses it.
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setMessage(getResources().getString(R.string.processing_data));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            prefsEditor.putString("userEmailId", currentUser.getEmail());
                            prefsEditor.apply();

                            prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();

                            // App information stored for this user
                            AppInfo appInfo = new AppInfo("992", "Macedonia", "com.studio.cg.macedonia", null);
                            FirebaseFirestore db = FirebaseFirestore.getInstance();
                            // Both writes go into one batch so the app record and the profile are
                            // committed together, at userDetailKey/uid/app_collection/<app id> and
                            // userDetailKey/uid/profile/login_info.
                            WriteBatch writeBatch = db.batch();
                            Map appInfoMap = appInfo.toMap();
                            writeBatch.set(db.collection(userDetailKey)
                                    .document(currentUser.getUid())
                                    .collection("app_collection")
                                    .document("992"), appInfoMap);

                            // Profile information stored for this user
                            Map profileMap = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl())).toMap();
                            writeBatch.set(db.collection(userDetailKey)
                                    .document(currentUser.getUid())
                                    .collection("profile")
                                    .document("login_info"), profileMap);

                            try {
                                // The listener is tied to this activity and stores whether the
                                // batch succeeded as "is_firebase_login".
                                writeBatch.commit().addOnCompleteListener(this, new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        if (task.isSuccessful()) {
                                            prefsEditor.putBoolean("is_firebase_login", true).apply();
                                        } else {
                                            prefsEditor.putBoolean("is_firebase_login", false).apply();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The contribution is submitted right away without waiting for the
                            // batch, using the name and detail still in the form.
                            submitContribution();

                            reloadPlaces();
                        }
                    }
                }
                return;
            }
            case 12345: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    setupMap();
                    return;
                }
                AppUtils.showToast(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
                break;
            }
            default:
                return;
        }
        // Reached only by code 555 with location still disabled and by 12345 without the
        // permission.
        finish();
    }

    /**
     * Opens this app's system settings page; returning from it arrives as request code 12345,
     * which checks the permission again.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent,12345);
    }

    /**
     * Negative choice of the permission dialog: the screen cannot work without location, so it
     * closes.
     */
    private void finishOnPermissionDenied(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.showToast(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Non-cancelable dialog that explains which permission to grant; the message is HTML so the
     * bold names render. After show, the buttons' transformation methods are cleared so their text
     * is not capitalised, and the message is centred.
     */
    private void showPermissionDialog(boolean isMedia) {
        String message;
        if (isMedia) message = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        else message = "Please give permission to access location of your device by allowing <b>Location</b> permission";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView customTitle = new TextView(this);
        customTitle.setText("Permission required");
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(20);
        builder.setCancelable(false).setCustomTitle(customTitle)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("Open Settings", (dialog, which) -> openAppSettings(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> finishOnPermissionDenied(dialog, which));
        Dialog dialog = builder.show();
        ((Button) dialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) dialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Counts the back press toward an exit interstitial. During playback the route is paused and
     * the user confirms: "Yes" leaves, "Not Now" resumes. Leaving shows the interstitial when the
     * count has reached 5 and a network is up; otherwise the count is stored and the screen
     * closes. Example: stored count 4, online, not premium: this press makes 5 and the ad is
     * shown.
     */
    @Override
    public void onBackPressed() {
        // Count for interstitial
        System.out.println("Street View Check : NearByActivity : onBackPressed");
        interstitialCount = interstitialCount + 1;
        if (routeStarted && animationRunning) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routeAnimator != null) routeAnimator.pauseRoute();
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (interstitialCount >= 5 && AppUtils.isNetworkConnected(NearByActivity.this)) {
                                System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
                                showExitInterstitial();
                            } else {
                                // Storing the count lets back presses add up across visits until
                                // one reaches 5.
                                prefsEditor.putInt("nearbyInterstitial", interstitialCount).apply();
                                System.out.println("SubCat Interstitial : count : else : " + interstitialCount);
                                NearByActivity.this.finish();
                            }
                        }
                    })
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resumeRouteIfRunning();
                            dialog.dismiss();
                        }
                    })
                    .setMessage(getResources().getString(R.string.routeRunningWhileBackMsg))
                    .show();
        } else {
            if (interstitialCount >= 5 && AppUtils.isNetworkConnected(NearByActivity.this)) {
                System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
                showExitInterstitial();
            } else {
                prefsEditor.putInt("nearbyInterstitial", interstitialCount).apply();
                System.out.println("SubCat Interstitial : count : else : " + interstitialCount);
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds the screen: reads preferences and intent extras, starts the SDKs, finds views,
     * creates the wake lock and location client, and installs every button and picker listener.
     * The map arrives later through onMapReady, which starts the location chain; the category
     * picker is built last because it needs the category lists set up just before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_view);
        drawerToggleEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs10 = this.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        contribution = new ContributionData();
        // Read before maybeShowInterstitial, which skips loading an ad when this flag is set.
        isPremiumAd = prefs10.getBoolean("is_premium_ad", false);
        maybeShowInterstitial();
        setupBannerAd();

        intentExtras = getIntent().getExtras();
        // Initialize the SDK
        if( !Places.isInitialized() ) {
            // Places must be initialised once per process before a client or autocomplete fragment
            // is used; the key comes from preferences.
            Places.initialize(this, prefs10.getString("app_api_key", ""));
        }
        // Requests the legacy renderer; the renderer actually used is reported to
        // onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);
        drawRouteButton = findViewById(R.id.selectDrawMarker);
        // Map controls stay disabled until setupMap or the map-loaded callback enables them.
        drawRouteButton.setEnabled(false);
        resetButton = findViewById(R.id.map_reset);
        resetButton.setEnabled(false);
        routePlayButton = findViewById(R.id.iv_route_play);
        routePlayButton.setVisibility(View.INVISIBLE);
        mapFrame = findViewById(R.id.frame_map);

        drawShapeButton = findViewById(R.id.btn_draw_shape);
        drawShapeButton.setEnabled(false);

        itineraryButton = findViewById(R.id.btnSelectItinerary);

        offlineMapButton = findViewById(R.id.btnOfflineMap);
        offlineMapButton.setVisibility(View.GONE);
        streetViewButton = findViewById(R.id.iv_streetview);
        popupButton = findViewById(R.id.btn_popup);
        progressBar = findViewById(R.id.nearByProgressbar);
        progressBar.setVisibility(View.VISIBLE);

        contributeLayout = findViewById(R.id.contribute_layout);
        contributeNameInput = findViewById(R.id.contribute_name);
        contributeDetailInput = findViewById(R.id.contribute_detail);
        contributeNowButton = findViewById(R.id.contribute_now);
        contributeCancelButton = findViewById(R.id.contribute_cancel);
        contributeLayout.setVisibility(View.GONE);
        categoryButton = findViewById(R.id.select_category);
        pathDistanceText = findViewById(R.id.txt_pathDistance);
        pathDistanceText.setVisibility(View.GONE);
        // The wake lock is only created here; playback acquires and releases it.
        wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

        // Get device screen height and width
        Point size = new Point();
        WindowManager w = getWindowManager();
        screenHeight = screenWidth = 0;
        // Display size in pixels, used by drawNearbyMarkers to turn screen edges into map bounds.
        w.getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        itineraryButton.setVisibility(View.GONE);
        categoryButton.setVisibility(View.GONE);
        resetButton.setEnabled(false);
        drawShapeButton.setEnabled(false);
        drawRouteButton.setEnabled(false);

        setToolbarTitle(getResources().getString(R.string.nearby_subtitle_text));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns before the map exists; onMapReady sets map and calls
        // checkLocationPermission, so the check below runs only if map was already set.
        mapFragment.getMapAsync(this);
        if(map!=null) {
            checkLocationPermission();
        }

        if (intentExtras != null) {
            // Parcelable LatLng of the place this screen was opened for, or null.
            termLocation = intentExtras.getParcelable("term_lat_lng");
        }

        contributionKey = "user_contribution";

        userDetailKey = "user_detail";

        showDistanceInKm = prefs10.getBoolean("showPathInKM", true);
        // Tapping the distance label flips between metric and miles, stores the choice and redraws
        // the label from the saved route values.
        pathDistanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistanceInKm = !showDistanceInKm;
                prefsEditor.putBoolean("showPathInKM", showDistanceInKm).apply();
                updateDistanceLabel();
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // categoryPopup is built by loadCategoryPicker at
                                                  // the end of onCreate.
                                                  categoryPopup.show(v);
                                              }
                                          }
        );

        // Items are added from 1x to 5x, so list index 0 is the slowest speed and 4 the fastest.
        speedSelector = new SelectorPopup(this, 0);
        speedSelector.setSelectedIndex(2);
        FilterItem item1 = new FilterItem(1, getDrawableById(R.drawable.ic_fivex));
        FilterItem item2 = new FilterItem(2, getDrawableById(R.drawable.ic_fourx));
        FilterItem item3 = new FilterItem(3, getDrawableById(R.drawable.ic_threex));
        FilterItem item4 = new FilterItem(4, getDrawableById(R.drawable.ic_twox));
        FilterItem item5 = new FilterItem(5, getDrawableById(R.drawable.ic_onex));

        speedSelector.addItem(item5);
        speedSelector.addItem(item4);
        speedSelector.addItem(item3);
        speedSelector.addItem(item2);
        speedSelector.addItem(item1);
        speedSelector.setItemSelectListener(new SelectorPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(SelectorPopup selector, int index, int width) {
                // Index to per-segment duration: 0 gives 3000 ms, 1 gives 2000, 2 gives 1000, 3
                // gives 500, 4 gives 250. run reads animationDuration on each frame, so a change
                // applies at once.
                switch(index) {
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
                // Choosing a speed also shows the speed button again and enables street view.
                popupButton.setVisibility(View.VISIBLE);
                streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
                streetViewButton.setEnabled(true);
            }
        });
        speedSelector.setDismissListener(new SelectorPopup.DismissListener() {
            @Override
            public void onDismiss() {
                popupButton.setVisibility(View.VISIBLE);
            }
        });
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed button hides while the picker is open; the dismiss listener above
                // shows it again.
                popupButton.setVisibility(View.GONE);
                speedSelector.show(v);
            }
        });

        // Three size choices; each sets the search radius, the number of places and the zoom used
        // by planItinerary.
        itinerarySelector = new SelectorPopup(this, 0);
        itinerarySelector.setSelectedIndex(5);
        FilterItem iti1 = new FilterItem(1, getDrawableById(R.drawable.ic_map_itinerary1));
        FilterItem iti2 = new FilterItem(2, getDrawableById(R.drawable.ic_map_itinerary2));
        FilterItem iti3 = new FilterItem(3, getDrawableById(R.drawable.ic_map_itinerary3));
        itinerarySelector.addItem(iti1);
        itinerarySelector.addItem(iti2);
        itinerarySelector.addItem(iti3);
        itinerarySelector.setItemSelectListener(new SelectorPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(SelectorPopup selector, int index, int width) {
                // Default zoom, kept by the largest size. Example: index 1 searches 10 000 m
                // around the map centre for up to 8 places and zooms to 11.1; index 2 uses 20 000
                // m and zoom 10, with 9 or 10 places depending on the app_name string.
                float zoom = 10f;
                switch(index) {
                    case 0:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary1);
                        itineraryRadius = 5500;
                        itineraryPointCount = 6;
                        zoom = 11.7f;
                        break;
                    case 1:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary2);
                        itineraryRadius = 10000;
                        itineraryPointCount = 8;
                        zoom = 11.1f;
                        break;
                    case 2:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary3);
                        itineraryRadius = 20000;
                        if (getResources().getString(R.string.app_name).equalsIgnoreCase("Macau"))
                            itineraryPointCount = 9;
                        else
                            itineraryPointCount = 10;
                        break;
                    default:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary1);
                        itineraryRadius = 6000;
                        itineraryPointCount = 6;
                        break;
                }

                // The boolean resource show_iternary decides whether this build shows the
                // itinerary button at all.
                if(getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                }else {
                    itineraryButton.setVisibility(View.GONE);
                }

                // A running or paused animation is stopped first, since planItinerary clears the
                // map and a new route will replace routePoints.
                if (routeStarted || animationRunning) routeAnimator.resetRoute();
                planItinerary(itineraryRadius, itineraryPointCount, zoom,false);
            }
        });
        itinerarySelector.setDismissListener(new SelectorPopup.DismissListener() {
            @Override
            public void onDismiss() {
                if(getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                }else {
                    itineraryButton.setVisibility(View.GONE);
                }
            }
        });
        itineraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // On first use an explanation dialog appears and the picker opens only after "Got
                // it!"; later presses open the picker directly. prefsEditor is replaced by an
                // editor of prefs10 so the flag lands in the file it is read from.
                if (!prefs10.getBoolean("sp_one_time_itinerary_dialog", false)) {
                    prefsEditor = prefs10.edit();
                    AlertDialog alertDialog = new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.itineraryDialogTitle))
                            .setMessage(getString(R.string.itineraryDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_itinerary_dialog", true);
                                    prefsEditor.apply();
                                    itineraryButton.setVisibility(View.GONE);
                                    itinerarySelector.show(v);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                else {
                    itineraryButton.setVisibility(View.GONE);
                    itinerarySelector.show(v);
                }
            }
        });
        routePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts, pauses or resumes playback; the itinerary button hides once playback is
                // touched.
                toggleRoutePlayback();
                itineraryButton.setVisibility(View.GONE);
            }
        });

        markersFolder = "markers";
        // Example: a stored width of 380 selects markers360, 411 selects markers410, and 320 or
        // 720 keep the default folder.
        if (prefs10.getInt("screenWidth", 0) >= 360 && prefs10.getInt("screenWidth", 0) < 400)
            markersFolder = "markers360";
        else if (prefs10.getInt("screenWidth", 0) >= 400 && prefs10.getInt("screenWidth", 0) < 600)
            markersFolder = "markers410";

        enable3D = false;
        // Each press opens a new street view dialog. When the panorama is ready during playback,
        // run keeps it in step; otherwise it shows the saved avatar position, when one exists,
        // facing the next dense point. Closing the dialog clears streetViewReady so run stops
        // updating it.
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Street View Check : street view button clicked.");
                streetViewDialog = new StreetViewDialogFragment();
                streetViewDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_STREETVIEW_DIALOG");
                streetViewDialog.setListener(new StreetViewCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady");
                        streetViewReady = true;
                        if (routeStarted && animationRunning) {
                            streetViewRouteMode = true;
                        } else {
                            System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : else");
                            streetViewRouteMode = false;
                            // Needs a saved avatar position and a route; savedSegmentIndex + 1 can
                            // pass the route end, which the catch below absorbs.
                            if (avatarPosition != null && routePoints !=null && routePoints.size() >= 2) {
                                try {
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : try");
                                    streetViewDialog.updateUI(avatarPosition, bearingDegrees(avatarPosition, (LatLng) routePoints.get(savedSegmentIndex + 1)), 0.0f, streetViewRouteMode);
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : catch");
                                }
                            }
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : on Dismiss");
                        streetViewReady = false;
                    }
                });
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search text as well as every route, shape and selection.
                autocompleteFragment.setText("");
                resetRouteUi();
            }
        });

        // Tints the reset button while pressed; returning false lets the click listener still
        // fire.
        resetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(ContextCompat.getColor(NearByActivity.this, R.color.title_bg), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;

                }
                return false;
            }
        });

        // Three jobs on one button: with two or more places selected it draws the route; otherwise
        // it enters selection mode and locks out shape drawing. If a route or itinerary is already
        // shown, the whole UI is then reset, leaving selection mode off, so a new selection can
        // start.
        drawRouteButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                // First use shows a help dialog; the rest of the handler runs at once whatever the
                // user answers.
                if(!prefs10.getBoolean("sp_one_time_routedraw_dialog",false)){
                    prefsEditor = prefs10.edit();
                    AlertDialog alertDialog = new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.routeDrawDialogTitle))
                            .setMessage(getString(R.string.routeDrawDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_routedraw_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                categoryButton.setVisibility(View.INVISIBLE);
                if (routeReady) {
                    drawRoute();
                    markerSelectionMode = false;
                    drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawRouteButton.setText(getString(R.string.nearbySelectMarker));
                } else {
                    drawRouteButton.setBackgroundColor(Color.LTGRAY);
                    markerSelectionMode = true;
                    drawShapeButton.setEnabled(false);
                    itineraryButton.setVisibility(View.GONE);
                    drawShapeButton.setText(getString(R.string.drawShape));
                    drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
                if (searchDone) {
                    drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawRouteButton.setText(getString(R.string.nearbySelectMarker));
                    resetRouteUi();
                    searchDone = false;
                    drawShapeButton.setEnabled(true);
                    if(getResources().getBoolean(R.bool.show_iternary)) {
                        itineraryButton.setVisibility(View.VISIBLE);
                    }else {
                        itineraryButton.setVisibility(View.GONE);
                    }
                    drawShapeButton.setText(getString(R.string.drawShape));
                    drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
                                               }
                                           }
        );

        // Starts freehand drawing: clears previous points, the map and the selections, then greys
        // out route selection until the shape is finished. A press while already drawing changes
        // nothing beyond the first-use help dialog.
        drawShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!prefs10.getBoolean("sp_one_time_drawshape_dialog",false)){
                    prefsEditor = prefs10.edit();
                    AlertDialog alertDialog = new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.drawShapeDialogTitle))
                            .setMessage(getString(R.string.drawShapeDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_drawshape_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                if (!shapeDrawing) {
                    drawnPoints.clear();
                    clearMapState();
                    searchDone = false;
                    shapeDrawing = true;
                    drawShapeButton.setBackgroundColor(Color.LTGRAY);
                    drawRouteButton.setTextColor(Color.LTGRAY);
                    drawRouteButton.setEnabled(false);
                    itineraryButton.setVisibility(View.GONE);
                }
            }
        });

        drawnPoints = new ArrayList<>();

        mapFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                    // While drawing, every down and move event appends a point and redraws the
                    // line; lifting the finger closes the shape as a polygon and shows only the
                    // markers inside it.
                    if (shapeDrawing) {
                    Point point = new Point();
                    point.set(Integer.parseInt(String.valueOf(Math.round(motionEvent.getX()))),
                            Integer.parseInt(String.valueOf(Math.round(motionEvent.getY()))));
                    LatLng c =  map.getProjection().fromScreenLocation(point);
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            drawnPoints.add(c);
                            // Each call adds a new polyline with all points so far; earlier ones
                            // stay until the map is cleared, which happens when the polygon is
                            // finished.
                            drawPolyline(drawnPoints);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            drawnPoints.add(c);
                            drawPolyline(drawnPoints);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (drawnPoints.size() > 0) {
                                drawPolygon(drawnPoints);
                            }
                            break;
                    }
                }

                // While a shape is being drawn the map must not scroll
                if (shapeDrawing)
                    return true;
                else
                    return false;
            }
        });

        offlineMapButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });

        // Select original selection, if any
        ArrayList selectedCategoryList;
        if (intentExtras != null) {
            // With a term name, the toolbar shows the subtitle followed by that name; without one
            // it falls back to "Nearby".
            setToolbarTitle(intentExtras.getString("term_name") != null ?
                    getResources().getString(R.string.nearby_subtitle_text)+" - "+intentExtras.getString("term_name") :
                    "Nearby");
            // Categories chosen on the calling screen, if any; otherwise every home category is
            // selected below.
            selectedCategoryList = intentExtras.getParcelableArrayList("intent_selected_category_list");
        } else{
            selectedCategoryList = null;
        }
        selectedPlaces = new ArrayList<>();
        selectedCategories = new ArrayList<>();
        categoryChoices = new ArrayList<>();
        categories = GuideDatabase.getInstance().getPlaceHomeCategories();
        if(selectedCategoryList!=null) {
            selectedCategories = selectedCategoryList;
        } else{
           for(int i=0;i<categories.size();i++){
               selectedCategories.add((CategoryItem)categories.get(i));
           }
        }


        // Same defaults as initContribution; the date is captured when the screen opens, in local
        // time with a 24-hour clock.
        contribution.setAppName("Macedonia");
        contribution.setAppId("992");
        String date =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        contribution.setDate(date);

        // Build flags decide where the region name goes: nowhere for the secondary build, the city
        // for the default build, and the country otherwise.
        if (!BundleConfig.SECONDARY_FLAG) {
            if (BundleConfig.DEFAULT_FLAG) {
                contribution.setCity("Macedonia");
            } else {
                contribution.setCountry("Macedonia");
            }
        }

        loadCategoryPicker();
    }

    /**
     * Called once location permission is granted. Enables the controls and basic map settings,
     * then, if fine or coarse location is granted, turns on the my-location layer and installs the
     * search, long-press, map-loaded, marker, camera and info window listeners. Calling it again
     * replaces the listeners rather than adding more.
     */
    private void setupMap() {
        resetButton.setEnabled(true);
        drawShapeButton.setEnabled(true);
        drawRouteButton.setEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Either fine or coarse permission is enough to continue; with neither, the map stays
        // usable without location features.
        if (ContextCompat.checkSelfPermission(NearByActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(NearByActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        userPlaces = new ArrayList<>();
        placesClient = Places.createClient(this);
        // Initialize the AutocompleteSupportFragment.
        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.search_place_autocomplete);

        // Specify the types of place data to return.
        List fields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME);

        // Only id, coordinates and name are requested, which is all the selection handler reads.
        autocompleteFragment.setPlaceFields(fields);


        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Replaces any previous pick: the old marker goes, and userPlaces is emptied so it
                // holds only the new place.
                if (searchMarker != null)
                    searchMarker.remove();
                userPlaces.clear();
                if(nearbyPlaces!=null){
                    for(int i=0;i<nearbyPlaces.size();i++){
                        if(((CategoryItem2)nearbyPlaces.get(i)).isUserPlace()){
                            nearbyPlaces.remove(i);
                        }
                    }
                }

                Log.i(logTag, "Place: " + place.getName());
                Log.i(logTag, "Coordinate: " + place.getLatLng());
                CategoryItem2 categoryItem2 = new CategoryItem2();
                categoryItem2.setId(0);
                categoryItem2.setName(place.getName().toString());
                categoryItem2.setLatitude(String.valueOf(place.getLatLng().latitude));
                categoryItem2.setLongitude(String.valueOf(place.getLatLng().longitude));
                categoryItem2.setUserPlace(true);
                userPlaces.add(categoryItem2);
                // Zoom 11 centres the picked place; the marker is added afterwards and kept in
                // searchMarker for the next pick.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 11f));
                MarkerOptions mp = new MarkerOptions().icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/user_position.png"))
                        .title(place.getName().toString())
                        .position(place.getLatLng());
                searchMarker = map.addMarker(mp);
            }


            @Override
            public void onError(Status status) {
                Log.i(logTag, "An error occurred: " + status);
            }
        });
        // Long press creates a "Your place" entry with id 0, and an entry with id 0 sends
        // openPlaceDetail to the contribute form instead of a detail screen. It is appended to
        // nearbyPlaces only when that list exists, so marker taps can match it.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (searchMarker != null)
                    searchMarker.remove();
                userPlaces.clear();
                if(nearbyPlaces!=null){
                    for(int i=0;i<nearbyPlaces.size();i++){
                        if(((CategoryItem2)nearbyPlaces.get(i)).isUserPlace()){
                            nearbyPlaces.remove(i);
                        }
                    }
                }
                CategoryItem2 categoryItem2 = new CategoryItem2();
                categoryItem2.setId(0);
                categoryItem2.setName("Your place");
                categoryItem2.setLatitude(String.valueOf(latLng.latitude));
                categoryItem2.setLongitude(String.valueOf(latLng.longitude));
                categoryItem2.setUserPlace(true);
                userPlaces.add(categoryItem2);

                if(nearbyPlaces==null)
                    nearbyPlaces = new ArrayList<>();
                else
                    nearbyPlaces.addAll(userPlaces);

                MarkerOptions mp = new MarkerOptions().icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/user_position.png"))
                        .title("Add place")
                        .position(latLng);
                searchMarker = map.addMarker(mp);
            }
        });
        // Runs once the map has drawn: hides the spinner, shows and enables the controls, connects
        // a second location client and checks location settings for high-accuracy use. Satisfied
        // settings mark location ready and move to the current location; settings that need a
        // change open the system dialog with request code 555; other failures are ignored.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                progressBar.setVisibility(View.GONE);
                if(getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                }else {
                    itineraryButton.setVisibility(View.GONE);
                }

                if (!BundleConfig.SECONDARY_FLAG)
                    categoryButton.setVisibility(View.VISIBLE);
                drawShapeButton.setEnabled(true);
                resetButton.setEnabled(true);
                drawRouteButton.setEnabled(true);
                locationClient = new GoogleApiClient.Builder(NearByActivity.this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                System.out.print("Connected google api client");

                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                System.out.print("Connection Suspended google api client");

                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                System.out.print("Connection Failed google api client");

                            }
                        }).build();
                locationClient.connect();
                // This request only feeds the settings check; no location updates are requested
                // with it.
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(30*1000);
                mLocationRequest.setFastestInterval(5*1000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

                // Marks location as required to continue, which changes how the system settings
                // dialog is presented.
                builder.setAlwaysShow(true);

                SettingsClient settingsClient = LocationServices.getSettingsClient(NearByActivity.this);
                Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
                task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            // All location settings are satisfied.
                            locationReady = true;
                            if(currentLocation == null) {
                                moveToCurrentLocation();
                            }

                        } catch (ApiException exception) {
                            if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                // Location settings can be fixed by showing the user a dialog.
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    // The result is checked in onActivityResult().
                                    resolvable.startResolutionForResult(
                                            NearByActivity.this,
                                            555);
                                } catch (IntentSender.SendIntentException | ClassCastException e) {
                                    // Ignore the error.
                                }
                            }
                        }
                    }
                });
            }
        });

        // Outside selection mode, a tap on a numbered marker lists the places at that point and a
        // tap on any other matched marker shows its info window. In selection mode a tap toggles
        // the place in selectedPlaces, up to ten, and redraws the marker with the selected or
        // normal icon. Either way the draw button then reflects whether two or more places are
        // selected, and returning true stops the map's default marker handling.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (markerSelectionMode != true) {
                        // Markers are matched to places by exact coordinate equality, so a marker
                        // drawn from nearbyPlaces finds its entry.
                        for (int j = 0; j < nearbyPlaces.size(); j++) {
                            if (marker.getPosition().latitude == ((CategoryItem2) nearbyPlaces.get(j)).getLatitude() && marker.getPosition().longitude == ((CategoryItem2) nearbyPlaces.get(j)).getLongitude()) {
                                if(((CategoryItem2) nearbyPlaces.get(j)).getCount()>1){
                                    placeItemClickListener = new EntityCardAdapter2.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            openPlaceDetail(((CategoryItem2) markerPlaces.get(position)).getId(), ((CategoryItem2) markerPlaces.get(position)).getTableName(), ((CategoryItem2) markerPlaces.get(position)).getName(), ((CategoryItem2) markerPlaces.get(position)).getLatLng());
                                        }
                                    };
                                    ArrayList categories = new ArrayList<>();
                                    // With no category filter, the search uses a category built
                                    // from the first nearby item's table name.
                                    if(selectedCategories.size()==0) {
                                        categories.add(new CategoryItem("",
                                                ((CategoryItem2) nearbyPlaces.get(0)).getTableName()));
                                        markerPlaces = GuideDatabase.getInstance().findNearbyPlaces((CategoryItem2) nearbyPlaces.get(j), categories);
                                    }else {
                                        // Loads the places sharing this point for the selected
                                        // categories; the list dialog and placeItemClickListener
                                        // index into markerPlaces.
                                        markerPlaces = GuideDatabase.getInstance().findNearbyPlaces((CategoryItem2) nearbyPlaces.get(j), selectedCategories);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                                    TextView customTitle = new TextView(NearByActivity.this);
                                    customTitle.setText("Select Location");
                                    customTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                                    customTitle.setPadding(10, 10, 10, 10);
                                    customTitle.setGravity(Gravity.CENTER);
                                    customTitle.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.title_bg));
                                    customTitle.setTextSize(20);

                                    QuizListAdapter2 quizListAdapter = new QuizListAdapter2(NearByActivity.this, markerPlaces,
                                            intentExtras != null ? intentExtras.getString("term_name") : null, markersFolder);

                                    builder.setCancelable(true)
                                            .setCustomTitle(customTitle)
                                            .setAdapter(quizListAdapter, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Tapping a row opens that place; an id of 0 opens
                                                    // the contribute form instead.
                                                    openPlaceDetail(((CategoryItem2) markerPlaces.get(which)).getId(), ((CategoryItem2) markerPlaces.get(which)).getTableName(), ((CategoryItem2) markerPlaces.get(which)).getName(), ((CategoryItem2) markerPlaces.get(which)).getLatLng());
                                                }
                                            });

                                    builder.show().show();

                                }else{
                                    // A new MarkerInfoAdapter is set on every such tap before the
                                    // info window shows.
                                    infoWindowAdapter = new MarkerInfoAdapter(NearByActivity.this);
                                    map.setInfoWindowAdapter(infoWindowAdapter);
                                    marker.showInfoWindow();
                                }
                            }
                        }
                }
                else {
                    for (int i = 0; i < nearbyPlaces.size(); i++) {
                        MarkerOptions mp;
                        mp = new MarkerOptions();
                        if (Double.compare(marker.getPosition().latitude, ((CategoryItem2) nearbyPlaces.get(i)).getLatitude()) == 0 &&
                                Double.compare(marker.getPosition().longitude, ((CategoryItem2) nearbyPlaces.get(i)).getLongitude()) == 0) {

                            // The empty-list case further below adds the first place straight
                            // away; this branch checks for an existing selection first.
                            if (selectedPlaces.size() != 0) {
                                boolean markerAlreadySelected = false;
                                int j;
                                for (j = 0; j < selectedPlaces.size(); j++) {
                                    if (Double.compare(marker.getPosition().latitude, ((RoutePoint) selectedPlaces.get(j)).getLatitude()) == 0 &&
                                            Double.compare(marker.getPosition().longitude, ((RoutePoint) selectedPlaces.get(j)).getLongitude()) == 0) {
                                        markerAlreadySelected = true;
                                        break;
                                    }
                                }
                                if (markerAlreadySelected) {
                                    // Deselect marker if already selected
                                    selectedPlaces.remove(j);
                                    // A marker's icon is changed by removing it and adding a new
                                    // one at the same spot with the category icon.
                                    marker.remove();
                                    mp.position(((CategoryItem2) nearbyPlaces.get(i)).getLatLng())
                                            .title(((CategoryItem2) nearbyPlaces.get(i)).getName());
                                    if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 1) // Multiple numbered marker
                                    {
                                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View markerimage = inflater.inflate(R.layout.custom_marker, null);
                                        TextView numTxt = (TextView) markerimage.findViewById(R.id.markerTxt);
                                        if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 99) {
                                            numTxt.setText("99+");
                                            numTxt.setTextSize(12);
                                        } else {
                                            numTxt.setText("" + ((CategoryItem2) nearbyPlaces.get(i)).getCount());
                                            numTxt.setTextSize(15);
                                        }
                                        try {
                                            mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMultipleMarker1.png"));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/" + ((CategoryItem2) nearbyPlaces.get(i)).getTableName() + "Marker.png"));
                                        }
                                    } else
                                        mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/" + ((CategoryItem2) nearbyPlaces.get(i)).getTableName() + "Marker.png"));

                                    map.addMarker(mp);
                                } else if (selectedPlaces.size() < 10){
                                    // Select marker
                                    selectedPlaces.add(new RoutePoint(
                                            ((CategoryItem2) nearbyPlaces.get(i)).getName(),
                                            ((CategoryItem2) nearbyPlaces.get(i)).getDescription(),
                                            ((CategoryItem2) nearbyPlaces.get(i)).getLatitude(),
                                            ((CategoryItem2) nearbyPlaces.get(i)).getLongitude(),
                                            true));
                                    marker.remove();
                                    mp.position(((CategoryItem2) nearbyPlaces.get(i)).getLatLng())
                                            .title(((CategoryItem2) nearbyPlaces.get(i)).getName());
                                    mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarker.png"));
                                    map.addMarker(mp);
                                } else {
                                   // Reached when ten places are already selected; ten gives
                                   // origin, destination and eight waypoints, within what
                                   // buildDirectionsUrl sends.
                                   AppUtils.showToast(NearByActivity.this, getString(R.string.maxPoiAddMsg), Toast.LENGTH_SHORT);
                                }
                            } else {
                                // First selection: clears the contribute name field and swaps the
                                // marker for the selected icon.
                                contributeNameInput.setText("");
                                marker.remove();

                                mp.position(((CategoryItem2) nearbyPlaces.get(i)).getLatLng())
                                        .title(((CategoryItem2) nearbyPlaces.get(i)).getName());
                                mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarker.png"));
                                map.addMarker(mp);
                                selectedPlaces.add(new RoutePoint(
                                        ((CategoryItem2) nearbyPlaces.get(i)).getName(),
                                        ((CategoryItem2) nearbyPlaces.get(i)).getDescription(),
                                        ((CategoryItem2) nearbyPlaces.get(i)).getLatitude(),
                                        ((CategoryItem2) nearbyPlaces.get(i)).getLongitude(),
                                        true));
                            }
                            // Stops at the first match, so one tap changes one place even if
                            // several entries share the coordinates.
                            break;
                        }
                    }
                    // Selecting places means no route is shown yet.
                    searchDone = false;
                }

                if (selectedPlaces.size() >= 2) {
                    // After a route has been requested the label stays unchanged until
                    // resetRouteUi re-enables it.
                    if (drawRouteLabelEnabled) {
                        drawRouteButton.setText("Draw Route");
                        drawRouteButton.setTextColor(Color.BLUE);
                    }
                    routeReady = true;
                } else {
                    drawRouteButton.setText(getString(R.string.nearbySelectMarker));
                    drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    routeReady = false;
                }

                return true;
            }
        });

        // Cleared before the listeners are attached so a stale value does not trigger a reload.
        cameraMoved = false;
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

            @Override
            public void onCameraMoveStarted(int reason) {
                cameraMoved = true;
            }
        });
        // After a real camera move, and only when no route, selection, search result or shape is
        // on the map, reloads markers for the new view: the map is cleared and drawNearbyMarkers
        // queries the visible bounds. Zoom below 10 is pushed back to 10.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (map != null) {
                    if (cameraMoved == true) {
                        cameraMoved = false;
                        if (!routeReady && !markerSelectionMode && !searchDone && !shapeDrawing) {
                            // Do not allow zooming out below city level
                            float zoomLevel = map.getCameraPosition().zoom;

                            if (zoomLevel < 10) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(10));
                            }

                            // Clear existing markers
                            map.clear();

                            // Get nearby places from the center of the map
                            if (locationReady) {
                                drawNearbyMarkers();
                            }
                        }
                    }
                }
            }
        });
        // Opens the first nearby place whose GeoUtils.distanceBetween value from the marker is
        // below 1000, so when several are that close the list order decides.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int i = 0; i < nearbyPlaces.size(); i++) {
                    if (GeoUtils.distanceBetween(marker.getPosition(), ((CategoryItem2) nearbyPlaces.get(i)).getLatLng()) < 1000.0) {
                        openPlaceDetail(((CategoryItem2) nearbyPlaces.get(i)).getId(), ((CategoryItem2) nearbyPlaces.get(i)).getTableName(), ((CategoryItem2) nearbyPlaces.get(i)).getName(), ((CategoryItem2) nearbyPlaces.get(i)).getLatLng());
                        return;
                    }
                }
            }
        });
    }

    /**
     * Needs a location permission. A term location from the intent wins: camera to it at zoom 11,
     * location ready, markers drawn. Otherwise the fused provider's last known location is used
     * the same way; when the device has none, the screen closes.
     */
    private void moveToCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
           ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(termLocation != null) {
                currentLocation = termLocation;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(termLocation, 11));
                locationReady = true;
                if (currentLocation != null) {
                    drawNearbyMarkers();
                }
            } else {
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Last known location can be null
                                if (location != null) {
                                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 11));
                                    locationReady = true;
                                    if (currentLocation != null) {
                                        drawNearbyMarkers();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        });
            }
        }
    }


    /**
     * Empties the map, the route selection and the user pick, then redraws nearby markers when a
     * location is known and shows the category button except in the secondary build.
     */
    private void clearMapState() {
        map.clear();
        selectedPlaces.clear();
        userPlaces.clear();
        if (locationReady && currentLocation != null)
            drawNearbyMarkers();
        if (!BundleConfig.SECONDARY_FLAG)
            categoryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the screen to its idle state: clears the map and selections, recentres on the term
     * location at zoom 10 or zooms to 11, restores button labels, colours and visibility, clears
     * all mode flags and form fields, sets speed back to 1x and stops any route animation.
     */
    private void resetRouteUi() {
        clearMapState();
        if(termLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(termLocation, 10));
        }
        else {
            map.animateCamera(CameraUpdateFactory.zoomTo(11));
        }
        drawRouteButton.setText(getString(R.string.nearbySelectMarker));
        drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
        drawShapeButton.setText(getString(R.string.drawShape));
        drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
        if(getResources().getBoolean(R.bool.show_iternary)) {
            itineraryButton.setVisibility(View.VISIBLE);
            itineraryButton.setImageResource(R.drawable.ic_map_itinerary);
        }else {
            itineraryButton.setVisibility(View.GONE);
        }

        drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
        drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
        routeReady = false;
        markerSelectionMode = false;
        searchDone = false;
        shapeDrawing = false;
        drawRouteLabelEnabled = true;
        contributeNameInput.setText("");
        contributeDetailInput.setText("");
        drawnPoints.clear();
        drawShapeButton.setEnabled(true);
        drawRouteButton.setEnabled(true);
        animationDuration = 3000;
        popupButton.setImageResource(R.drawable.ic_onex);
        selectedPlaces.clear();
        routePlayButton.setVisibility(View.GONE);
        streetViewButton.setVisibility(View.GONE);
        popupButton.setVisibility(View.GONE);
        pathDistanceText.setVisibility(View.GONE);
        if (routeStarted || animationRunning) {
            routeAnimator.resetRoute();
        }
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }


    /**
     * Id 0 marks a place the user picked on the map, which opens the contribute form; any other id
     * opens the detail screen for that id and table.
     */
    private void openPlaceDetail(int placeId, String tableName, String placeName, LatLng latLng) {
        if (placeId == 0) {
            showContributeForm(placeName, latLng);
        } else {
            boolean isFreeTerm = GuideDatabase.getInstance().isFree(placeId, tableName);
            boolean isPaid = !isFreeTerm && !(prefs10.getBoolean("is_premium_all", false));
            if (isPaid) isPaid = !prefs10.getBoolean("is_premium_place", false);

            Intent intent = new Intent(NearByActivity.this, MapViewDetailActivityNew.class);
            intent.putExtra("term_id", placeId);
            intent.putExtra("table_name", tableName);
            intent.putExtra("intentFromNearby", true);
            startActivity(intent);
        }
    }


    /**
     * Three states on one button: no run yet starts the route from its beginning, a running
     * animation pauses, and a paused run resumes from where it stopped. Nothing happens until
     * ParserTask has built at least two dense points.
     */
    private void toggleRoutePlayback() {
        if (routePoints == null || routePoints.size() < 2) return;
        if (!routeStarted) {
            routeRunning = true;
            routeAnimator.startRouteIfReady(routeStartMarker);
            routeStarted = true;
            animationRunning = true;
            popupButton.setVisibility(View.VISIBLE);
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            // Street view is offered only when isPixelDevice is false.
            if (!isPixelDevice())
                streetViewButton.setVisibility(View.VISIBLE);
            // Acquire a wake lock during animation
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } else if (animationRunning) {
            routeRunning = false;
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            popupButton.setVisibility(View.GONE);
            streetViewButton.setVisibility(View.GONE);
            routeAnimator.pauseRoute();
        } else {
            routeRunning = true;
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
            if (!isPixelDevice())
                streetViewButton.setVisibility(View.VISIBLE);
            routeAnimator.startAnimation();
        }
    }

    /**
     * Delegates to onGuestLogin with both flags true after a sign-in.
     */
    private void reloadPlaces() {
        onGuestLogin(true, true);
    }

    /**
     * Fresh contribution with the app name, app id, current date and region fields, as set in
     * onCreate.
     */
    private void initContribution() {
        contribution = new ContributionData();
        contribution.setAppName("Macedonia");
        contribution.setAppId("992");
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        contribution.setDate(date);

        if (!BundleConfig.SECONDARY_FLAG) {
            if (BundleConfig.DEFAULT_FLAG) {
                contribution.setCity("Macedonia");
            } else {
                contribution.setCountry("Macedonia");
            }
        }
    }

    /**
     * Fills the contribution from the form, names the contributor with the display name or the
     * guest text, sets status 0 and source "nearby", and hands it to
     * SaveContributionToFirebaseService with the current time. The service callbacks switch to the
     * UI thread before touching views, and failure also ends with the submitted toast. The
     * progress dialog and the form close right after enqueuing, without waiting for the save.
     */
    private void submitContribution() {
        fillContributionFields();
        if (firebaseAuth.getCurrentUser() != null) {
            contribution.setContributorName(AppUtils.getUserDisplayNameOrFallback(NearByActivity.this));
        } else {
            contribution.setContributorName(getResources().getString(R.string.sign_in_guest_text));
        }
        contribution.setStatus(0);
        contribution.setSource("nearby");
        try {
            Intent intent = new Intent(this, SaveContributionToFirebaseService.class);
            SaveContributionToFirebaseService.enqueue(this,
                    System.currentTimeMillis(),
                    AppUtils.getCollectionName("Places"), intent, new ContributionCallback() {
                        @Override
                        public void onStart() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    contributeDetailInput.setText("");
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    showContributionSubmitted();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    contributeNameInput.setText("");
                                    contributeDetailInput.setText("");
                                    // On failure the form is cleared and the name and description
                                    // are set to "NA" before initContribution replaces the object.
                                    contribution.setName("NA");
                                    contribution.setDescription("NA");
                                    showContributionSubmitted();
                                }
                            });
                        }
                    }, contribution);
        } catch (Exception ex) {
            // If enqueuing throws, the user still sees the submitted message.
            ex.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showContributionSubmitted();
        }
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        contributeLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the form into contribution: table name from mapViewName, the trimmed name, the detail
     * or "NA" when empty, and the location as "lat,lng". Example: a LatLng printed as "lat/lng:
     * (41.99,21.43)" is stored as "41.99,21.43".
     */
    private void fillContributionFields() {
        contribution.setDescription("NA");
        contribution.setTableName(mapViewName);
        String name = contributeNameInput.getText().toString().trim();
        String detail = contributeDetailInput.getText().toString().trim();
        System.out.println("contri check : data : " + detail);
        if (name != null || name != "") {
            contribution.setName(name);
        }
        if (detail != null && detail != "" && detail.length() != 0) {
            contribution.setDescription(detail);
        } else {
            contribution.setDescription("NA");
        }
        if (contributeLocation != null && !contributeLocation.toString().trim().equalsIgnoreCase("")) {
            String location = contributeLocation.toString().replace("(", "").replace(")", "").replace("lat/lng: ", "").trim();
            contribution.setLatLng(location);
        }
    }

    /**
     * Resets contribution so the next submission starts from defaults, then confirms to the user.
     */
    private void showContributionSubmitted() {
        initContribution();
        AppUtils.showToast(this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the contribution form for a picked place with empty fields and records its location.
     * The submit button needs a non-empty name; a signed-in user submits at once, otherwise the
     * login dialog opens when the network is up, and sign-in later submits the same form. The
     * listeners are set anew on each call.
     */
    private void showContributeForm(String placeName, LatLng placeLocation) {
        contributeLayout.setVisibility(View.VISIBLE);
        contributeNameInput.setText("");
        contributeLocation = placeLocation;
        contributeDetailInput.setText("");
        System.out.println("contri check : " + contributeDetailInput.getText().toString());
        contributeAction = "contribute";
        mapViewName = GuideDatabase.getInstance().getDatasetCode("map_view");
        contributeSource = "contribute";

        contributeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = contributeNameInput.getText().toString().trim();
                if (name != null && !name.equalsIgnoreCase("")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (firebaseAuth.getCurrentUser() != null) {
                        submitContribution();
                    } else {
                        if (AppUtils.checkNetworkAndToast(NearByActivity.this, true, null))
                            showLoginDialog();
                    }
                } else {
                    AppUtils.showFieldError(NearByActivity.this, "Enter place name first!", 1, contributeNameInput);
                }
            }
        });

        contributeCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contributeLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Shows the interstitial, then decides how to leave. If the upsell dialog was answered within
     * the last 24 hours, the counter resets and the screen closes. Otherwise a non-cancelable
     * dialog offers premium: declining stores the time, resets the counter and closes; accepting
     * stores the time, resets the counter and opens PremiumActivity while this screen stays.
     */
    private void showExitInterstitial() {
        showInterstitial(new InterstitialCallback() {
            @Override
            public void onFinished(final boolean shown) {
                long interstitialNotShownSince = prefs10.getLong("interstitialCloseDialogHitTime", -1);
                // 24 hours is 86 400 000 ms, which fits in an int before it is widened to long.
                long twentyfourHoursInMilliseconds = 1000 * 60 * 60 * 24;
                if (interstitialNotShownSince != -1 && System.currentTimeMillis() < interstitialNotShownSince + twentyfourHoursInMilliseconds) {
                    prefsEditor.putInt("nearbyInterstitial", 0).apply();
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                    builder.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial))
                            .setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences.Editor editor10 = prefs10.edit();
                                            editor10.putInt("nearbyInterstitial", 0).apply();
                                            editor10.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                            editor10.apply();

                                            NearByActivity.this.finish();
                                        }
                                    })
                            .setPositiveButton(getResources().getString(R.string.inapp_dialog_positive_on_interstitial),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            SharedPreferences.Editor editor10 = prefs10.edit();
                                            editor10.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                            editor10.putInt("nearbyInterstitial", 0).apply();
                                            editor10.apply();
                                            startActivity(new Intent().setClass(NearByActivity.this, PremiumActivity.class).putExtra("intentPremiumCallOnInterstitial", true));
                                        }
                                    }
                            );
                    if (NearByActivity.this != null) {
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Builds the category check list: one row per category with its icon, ticked when its name
     * matches a selected category ignoring case. Toggling a row adds or removes that category by
     * table name, then clears the map and selections and redraws markers for the new filter. A row
     * whose icon cannot be loaded is skipped by the catch.
     */
    private void loadCategoryPicker() {
        categoryPopup = new CheckListPopup(this, 1);
        for(int i=0;i<categories.size();i++) {
            try {
                // Icons here always come from the base markers folder, whatever markersFolder was
                // chosen.
                Drawable drawable = Drawable
                        .createFromStream(
                                getAssets()
                                        .open("markers/" + ((CategoryItem)categories.get(i)).getTableName() + "Marker.png"), null);
                categoryPopup.addItem(new FilterItem(1, ((CategoryItem)categories.get(i)).getName(), drawable));
                categoryChoices.add((CategoryItem)categories.get(i));
                boolean categoryAlreadySelected = false;
                for(int j=0;j<selectedCategories.size();j++){
                    if(((CategoryItem)categories.get(i)).getName().equalsIgnoreCase(((CategoryItem)selectedCategories.get(j)).getName())){
                       categoryAlreadySelected = true;
                    }
                }
                ImageView imageView = categoryPopup.getItemView(i).findViewById(R.id.chk_icon);
                if (categoryAlreadySelected)
                    imageView.setImageResource(R.drawable.selected_tick);
                else
                    imageView.setImageResource(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        categoryPopup.setItemToggleListener(new CheckListPopup.ItemToggleListener() {
            @Override
            public void onItemToggled(CheckListPopup checkListPopup, int position, int bitMask) {
                // The popup's own toggle runs first; the tick icon is then set by hand to match
                // the new selection.
                checkListPopup.toggleItem(position);
                boolean large;
                if(selectedCategories.size()>0){
                    large = false;
                    for(int j=0;j<selectedCategories.size();j++){
                        // Matching is by table name ignoring case; a matched category is removed
                        // and no add follows.
                        if(((CategoryItem) selectedCategories.get(j)).getTableName().equalsIgnoreCase(((CategoryItem) categoryChoices.get(position)).getTableName())){
                            selectedCategories.remove(j);
                            ImageView imageView = checkListPopup.getItemView(position).findViewById(R.id.chk_icon);
                            imageView.setImageResource(0);
                            large = true;
                        }
                    }
                    if(!large) {
                        selectedCategories.add((CategoryItem) categoryChoices.get(position));
                        ImageView imageView = checkListPopup.getItemView(position).findViewById(R.id.chk_icon);
                        imageView.setImageResource(R.drawable.selected_tick);
                    }

                }else{
                    selectedCategories.add((CategoryItem) categoryChoices.get(position));
                    ImageView imageView = checkListPopup.getItemView(position).findViewById(R.id.chk_icon);
                    imageView.setImageResource(R.drawable.selected_tick);
                }


                // Clearing the route selection keeps selectedPlaces consistent with the markers
                // redrawn below.
                map.clear();
                selectedPlaces.clear();
                // Get nearby places from the center of the map
                if (locationReady && currentLocation!=null) {
                    drawNearbyMarkers();
                }
            }
        }, false);
    }

    /**
     * Offers email sign-in, guest sign-in or later, only when no user is signed in; the dialog is
     * not cancelable, so it closes only through these choices.
     */
    private void showLoginDialog() {
        String signInAlertMessage = getResources().getString(R.string.contribute_recipe_login_dialog_message);
        // check if user is signed in (non-null)
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            final Dialog firebaseLoginDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));

            firebaseLoginDialog.setContentView(R.layout.dialog_firebase_login);

            TextView loginTitle = firebaseLoginDialog.findViewById(R.id.login_title);
            loginTitle.setText(R.string.user_login_text);

            TextView loginMessage = firebaseLoginDialog.findViewById(R.id.login_msg);
            loginMessage.setText(signInAlertMessage == null ? getString(R.string.edubank_login_advantage_alert) : signInAlertMessage);

            LinearLayout llLoginEmail = firebaseLoginDialog.findViewById(R.id.ll_login_email);
            TextView loginEmail = firebaseLoginDialog.findViewById(R.id.login_email);
            loginEmail.setText(R.string.sign_in);

            LinearLayout llLoginGuest = firebaseLoginDialog.findViewById(R.id.ll_login_guest);
            TextView loginGuest = firebaseLoginDialog.findViewById(R.id.login_guest);
            loginGuest.setText(R.string.sign_in_guest_login_text);

            LinearLayout llLater = firebaseLoginDialog.findViewById(R.id.ll_later);
            TextView loginLater = firebaseLoginDialog.findViewById(R.id.login_later);
            loginLater.setText(getString(R.string.later));

            llLoginEmail.setOnClickListener(v -> signInWithEmail(firebaseLoginDialog, v));

            llLoginGuest.setOnClickListener(v -> signInAsGuest(firebaseLoginDialog, v));

            llLater.setOnClickListener(v -> dismissLoginDialog(firebaseLoginDialog, v));

            firebaseLoginDialog.setCancelable(false);
            firebaseLoginDialog.show();
        }
    }

    /**
     * Guest sign-in needs a network; on success the pending contribution is submitted and places
     * reload, on failure nothing happens.
     */
    private void signInAnonymously() {
        if (AppUtils.checkNetworkAndToast(this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        submitContribution();
                        reloadPlaces();
                    }
                }
            });
        }
    }

    private void signInAsGuest(Dialog firebaseLoginDialog, View v) {
        signInAnonymously();
        firebaseLoginDialog.dismiss();
    }

    private void signInWithEmail(Dialog firebaseLoginDialog, View v) {
        startSignInFlow();
        firebaseLoginDialog.dismiss();
    }

    private static void dismissLoginDialog(Dialog firebaseLoginDialog, View v) {
        firebaseLoginDialog.dismiss();
    }

    /**
     * Needs two or more selected places. Clears the map, adds one marker per place in
     * selectedPlaces order into routeMarkers, with the term location getting the current icon, and
     * starts downloading directions when online. Selection mode stays on, so taps after this still
     * toggle places, and routeReady drops until the selection changes.
     */
    private void drawRoute() {
        if (selectedPlaces.size() >= 2) {
            pathDistanceText.setVisibility(View.GONE);
            routeMarkers = new ArrayList<>();
            map.clear();
            for (int i = 0; i < selectedPlaces.size(); i++) {
                MarkerOptions mp = new MarkerOptions();
                if(termLocation!=null && Double.compare(termLocation.latitude, ((RoutePoint) selectedPlaces.get(i)).getLatitude()) == 0 &&
                        Double.compare(termLocation.longitude, ((RoutePoint) selectedPlaces.get(i)).getLongitude()) == 0) {
                    mp.position(((RoutePoint) selectedPlaces.get(i)).getLatLng())
                            .title(((RoutePoint) selectedPlaces.get(i)).getPoiName());
                    mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMarker.png"));
                } else {
                    mp.position(((RoutePoint) selectedPlaces.get(i)).getLatLng())
                            .title(((RoutePoint) selectedPlaces.get(i)).getPoiName())
                            .icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/selectedMarker.png"));
                }
                routeMarkers.add(map.addMarker(mp));
            }

            try {
                // Start downloading json data from Google Directions API
                String url = buildDirectionsUrl(selectedPlaces);
                DownloadTask downloadTask = new DownloadTask();
                if(AppUtils.checkNetworkAndToast(this, true, null)) {
                    downloadTask.execute(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            markerSelectionMode = true;
            routeReady = false;
        }
    }

    /**
     * Reads the whole response body as one string, dropping line breaks, which JSON does not need;
     * the connection is instrumented for Firebase Performance. If reading fails the body is never
     * assigned, so the result stays empty.
     */
    private String fetchUrlContent(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Plans an itinerary of nearby places within the given radius around the map center
     */
    private void planItinerary(final double radius, int pointCount, float zoomLevel, boolean isContribute){
        // Starts with new lists, so earlier selections and shape points do not carry over.
        selectedPlaces = new ArrayList<>();
        selectedPlaces.clear();
        drawnPoints = new ArrayList<>();
        drawnPoints.clear();

        searchDone = false;
        // Tells ParserTask to bring the itinerary button back once the route is handled.
        routeRefreshPending = true;
        itineraryButton.setVisibility(View.GONE);
        // The centre is taken before the camera moves; the radius test and the drawn circle both
        // use it.
        LatLng mapCenter = map.getCameraPosition().target;
        if (locationReady) {
            map.clear();
            // Moves the camera to a point 0.000001 degrees off the centre, about 0.1 m, at the
            // chosen zoom.
            LatLng shiftedCenter = new LatLng(mapCenter.latitude + 0.000001, mapCenter.longitude + 0.000001);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(shiftedCenter, zoomLevel));
        }

        // Set before the search so camera idle events from the move above do not clear the map.
        searchDone = true;
        // The term location goes first when inside the radius. Example: with a 5500 m radius, a
        // term 3.2 km from the centre is 3200 m and is included.
        if (termLocation!=null && distanceInKm(termLocation, mapCenter) * 1000 <= radius) {
            drawnPoints.add(termLocation);
            selectedPlaces.add(new RoutePoint(intentExtras.getString("term_name"), "", termLocation.latitude, termLocation.longitude, true));
        }


        // Places are taken in list order, not by distance, until pointCount is reached; a place
        // already picked at the same coordinates is skipped.
        for (int i = 0; i < nearbyPlaces.size(); i++) {
            if (distanceInKm(((CategoryItem2) nearbyPlaces.get(i)).getLatLng(), mapCenter) * 1000 <= radius) {
                boolean markerAlreadySelected = false;
                if (selectedPlaces != null && selectedPlaces.size() > 0) {
                    for (int j = 0; j < selectedPlaces.size(); j++) {
                        if (Double.compare(((RoutePoint) selectedPlaces.get(j)).getLatitude(), ((CategoryItem2) nearbyPlaces.get(i)).getLatitude()) == 0
                                && Double.compare(((RoutePoint) selectedPlaces.get(j)).getLongitude(), ((CategoryItem2) nearbyPlaces.get(i)).getLongitude()) == 0) {
                            markerAlreadySelected = true;
                        }
                    }
                    if (!markerAlreadySelected) {
                        drawnPoints.add(((CategoryItem2) nearbyPlaces.get(i)).getLatLng());
                        selectedPlaces.add(new RoutePoint(
                                ((CategoryItem2) nearbyPlaces.get(i)).getName(),
                                ((CategoryItem2) nearbyPlaces.get(i)).getDescription(),
                                ((CategoryItem2) nearbyPlaces.get(i)).getLatitude(),
                                ((CategoryItem2) nearbyPlaces.get(i)).getLongitude(),
                                true));
                    }
                } else {
                    drawnPoints.add(((CategoryItem2) nearbyPlaces.get(i)).getLatLng());
                    selectedPlaces.add(new RoutePoint(
                            ((CategoryItem2) nearbyPlaces.get(i)).getName(),
                            ((CategoryItem2) nearbyPlaces.get(i)).getDescription(),
                            ((CategoryItem2) nearbyPlaces.get(i)).getLatitude(),
                            ((CategoryItem2) nearbyPlaces.get(i)).getLongitude(),
                            true));
                }
                if (selectedPlaces.size() >= pointCount) break;
            }
        }

        // Fewer than two places cannot form a route, so the UI is reset and a toast explains;
        // otherwise the places are sorted, the route is drawn and both drawing buttons are locked.
        if (selectedPlaces.size() >= 2) {
            // isContribute is false from the itinerary picker, so LocationComparator sorts
            // ascending.
            Collections.sort(selectedPlaces, new LocationComparator(isContribute));
            map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 300, null);
            drawRoute();
            markerSelectionMode = false;
            drawShapeButton.setEnabled(false);
            drawShapeButton.setTextColor(Color.LTGRAY);
            drawRouteButton.setEnabled(false);
            drawRouteButton.setTextColor(Color.LTGRAY);

            int planItineraryCount = prefs10.getInt("appirater_plan_iternary_count", 0);
            planItineraryCount++;
            System.out.println("contribute count : " + planItineraryCount);
            // Every fifth planned itinerary asks for an in-app review: the counter goes from 1 to
            // 5, the request fires and it restarts from 0.
            if (planItineraryCount == 5) {
                AppUtils.requestInAppReview(NearByActivity.this);
                planItineraryCount = 0;
            }
            prefsEditor.putInt("appirater_plan_iternary_count", planItineraryCount).apply();
        } else {
            resetRouteUi();
            AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.routePathNeedTwoPointMgs), Toast.LENGTH_LONG);
        }
        // The radius circle is drawn in both outcomes, after the map clears above.
        CircleOptions circleOptions = new CircleOptions()
                .center(mapCenter)
                .radius(radius)
                .strokeColor(ContextCompat.getColor(this, R.color.shape_lineColor))
                .strokeWidth(3f);
        radiusCircle = map.addCircle(circleOptions);
    }

    /**
     * Adds a polyline through all points; errors from the options or the map are printed.
     */
    private void drawPolyline(ArrayList drawnPoints){
        try {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(drawnPoints)
                    .width(3)
                    .color(ContextCompat.getColor(this, R.color.shape_lineColor));
            map.addPolyline(polylineOptions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Clears the map, including the shape just added, then adds markers for those of the first 200
     * nearby places that lie inside the polygon, using the same icon rules as drawNearbyMarkers
     * for numbered and ordinary places.
     */
    private void addMarkersInPolygon(Polygon polygon) {
        map.clear();
        // Draw only the markers that lie inside the polygon
        for (int i = 0; i < nearbyPlaces.size() && i < 200; i++) {
            MarkerOptions mp = new MarkerOptions();

            if (PolygonUtils.containsPoint(((CategoryItem2) nearbyPlaces.get(i)).getLatLng(), polygon.getPoints(), true)){
                mp.position(((CategoryItem2) nearbyPlaces.get(i)).getLatLng());
                if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 1) // Multiple numbered marker
                {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View markerView = inflater.inflate(R.layout.custom_marker, null);
                    TextView numTxt = markerView.findViewById(R.id.markerTxt);
                    if (((CategoryItem2) nearbyPlaces.get(i)).getCount() > 99) {
                        numTxt.setText("99+");
                        numTxt.setTextSize(12);
                    } else {
                        numTxt.setText("" + ((CategoryItem2) nearbyPlaces.get(i)).getCount());
                        numTxt.setTextSize(15);
                    }
                    try {
                        mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/currentMultipleMarker1.png"));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/Marker.png"));
                    }
                } else {
                    mp.icon(BitmapDescriptorFactory.fromAsset(markersFolder + "/" + ((CategoryItem2) nearbyPlaces.get(i)).getTableName() + "Marker.png"))
                            .title(((CategoryItem2) nearbyPlaces.get(i)).getName());
                }
                map.addMarker(mp);
            }
        }
    }

    /**
     * Finishes freehand drawing: builds a filled polygon from the points, shows only the markers
     * inside it, relabels the shape button for redrawing and re-enables route selection.
     */
    private void drawPolygon(ArrayList drawnPoints) {
        try {
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(drawnPoints);
            polygonOptions.strokeColor(ContextCompat.getColor(this, R.color.shape_lineColor));
            polygonOptions.strokeWidth(3);
            polygonOptions.fillColor(ContextCompat.getColor(this, R.color.shape_bg));
            addMarkersInPolygon(map.addPolygon(polygonOptions));
            drawShapeButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_black_white));
            drawShapeButton.setText(getString(R.string.reDrawShape));
            drawShapeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.nearby_button_bg_light));
            drawRouteButton.setTextColor(ContextCompat.getColor(this, R.color.text_color_black_white));
            drawRouteButton.setEnabled(true);

            // addMarkersInPolygon cleared the map, removing the first polygon, so it is added
            // again here to stay visible.
            map.addPolygon(polygonOptions);

            // Ends drawing mode so map touches pan and zoom again.
            shapeDrawing = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Async task to download json directions from Google Directions API
     */
    private class DownloadTask extends AsyncTask{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The spinner shows until ParserTask hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        // Downloading data in non-ui thread
        @Override
        protected Object doInBackground(Object[] objects) {
            String data;
            try {
                // Runs off the UI thread; on any error the result is an empty string, never null.
                data = fetchUrlContent((String) objects[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            String route = (String) result;

            // doInBackground never returns null, so parsing always runs; an empty body makes
            // ParserTask's JSON parse fail and leads to its retry path.
            if (route != null) {
                ParserTask parserTask = new ParserTask();

                // Invokes the thread for parsing the JSON data
                parserTask.execute(route);
            }

            // Once a route has been requested the draw button is disabled and greyed, playback
            // controls hide until parsing succeeds, and marker selection no longer relabels the
            // button.
            drawRouteLabelEnabled = false;
            drawRouteButton.setEnabled(false);
            drawRouteButton.setText(getString(R.string.nearbySelectMarker));
            drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));

            drawRouteButton.setTextColor(Color.LTGRAY);
            routePlayButton.setVisibility(View.GONE);
            streetViewButton.setVisibility(View.GONE);
            popupButton.setVisibility(View.GONE);
            categoryButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Async task to parse the data from Google Direction API
     */
    private class ParserTask extends AsyncTask {

        /**
         * Index into pathPoints of the avatar start; it stays 0, the first path point.
         */
        protected int firstPointIndex = 0;

        /**
         * Working fields for densifying the path in onPostExecute.
         */
        private ArrayList pathPoints;
        private float segmentLength;
        private LatLng segmentOrigin;
        private double segmentBearing;

        // Parsing the data in non-ui thread
        @Override
        protected Object doInBackground(Object[] objects) {

            JSONObject jObject;
            List routes;

            try{
                // Any failure, including an empty body, leaves routes null and sends onPostExecute
                // to its retry branch.
                jObject = new JSONObject((String) objects[0]);

                DirectionsJsonParser parser = new DirectionsJsonParser();

                routes = parser.parse(jObject);
            }catch(Exception e){
                e.printStackTrace();
                routes = null;
            }
            return routes;
        }

        @Override
        protected void onPostExecute(Object result) {
            // For each route, collects its points into pathPoints and a blue polyline; when
            // several routes come back, only the last one is kept. Duration and distance are read
            // from every point, so the last point's values remain.
            List routes = (List) result;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for(int i=0; routes != null && i<routes.size(); i++){
                pathPoints = new ArrayList<>();
                lineOptions = new PolylineOptions();

                List path = (List) routes.get(i);

                for(int j=0;j<path.size();j++){
                    HashMap point = (HashMap) path.get(j);

                    double lat = Double.parseDouble((String) point.get("lat"));
                    double lng = Double.parseDouble((String) point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    try {
                        routeDuration = (String) point.get("duration");
                        routeDistance = (String) point.get("distance");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    pathPoints.add(position);
                }

                lineOptions.addAll(pathPoints);
                lineOptions.width(4);
                lineOptions.color(Color.BLUE);
            }

            // pathPoints stays null when no route was parsed; a new task is used per download, so
            // an old path never carries over.
            if (pathPoints != null) {
                routePlayButton.setVisibility(View.VISIBLE);
                map.addPolyline(lineOptions);

                // Route start marker
                routeStartMarker = new MarkerOptions();
                // The avatar starts at the first path point of the drawn route.
                routeStartMarker.position((LatLng) pathPoints.get(firstPointIndex));
                routeStartMarker.draggable(true);

                // Recalculate points for dense placement
                routePoints = new ArrayList<>();
                // Densifies the path into points about routeStepMeters apart. Each path segment A
                // to B of length L gets ceil(L / 15) steps; while 15 * j is below L the next
                // offset point is added, with A itself before the first, and the last step adds B.
                // Example: L = 40 gives A, A+15, A+30, B; L = 10 gives only B; L = 0 adds nothing.
                int i = 0;
                while (i < pathPoints.size() - 1) {
                    LatLng segmentA = (LatLng) pathPoints.get(i);
                    i++;
                    LatLng segmentB = (LatLng) pathPoints.get(i);

                    segmentLength = toLocation(segmentA).distanceTo(toLocation(segmentB));
                    int segmentSteps = (int) Math.ceil(segmentLength / routeStepMeters);

                    LatLng nextPoint = null;
                    for (int j = 1; j <= segmentSteps; j++) {
                        segmentOrigin = segmentA;
                        segmentBearing = GeoUtils.bearing(segmentA, segmentB);

                        if (routeStepMeters * j < segmentLength) {
                            try {
                                if (nextPoint == null) {
                                    // A is added only when the segment has at least one inner
                                    // point; a short segment relies on the previous segment's end
                                    // being the same point.
                                    routePoints.add(segmentOrigin);
                                    nextPoint = GeoUtils.offsetPoint(segmentOrigin, routeStepMeters, segmentBearing);
                                } else {
                                    nextPoint = GeoUtils.offsetPoint(nextPoint, routeStepMeters, segmentBearing);
                                }
                                routePoints.add(nextPoint);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            routePoints.add(segmentB);
                        }
                    }
                }

                // Shows distance and duration from the last parsed point.
                updateDistanceLabel();
            } else {
                // Retry by moving the map a bit
                routeRetryCount++;
                // Up to three retries: each nudges the camera 0.00001 degrees at zoom 13, reloads
                // markers and calls drawRoute again with the same selection. The fourth failure
                // since the last reset clears the counter, hides playback, shows a toast and
                // resets the UI.
                if (routeRetryCount <= 3) {
                    LatLng mapCenter = map.getCameraPosition().target;
                    mapCenter = new LatLng(mapCenter.latitude + 0.00001, mapCenter.longitude + 0.00001);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 13));
                    if (locationReady) {
                        map.clear();
                        drawNearbyMarkers();
                    }
                    drawRoute();
                } else {
                    routeRetryCount = 0;
                    routePlayButton.setVisibility(View.GONE);
                    AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.routePathNotDrawMgs), Toast.LENGTH_LONG);
                    resetRouteUi();
                }
            }
            // Itinerary planning hid its button; it comes back whether or not the route succeeded.
            if (routeRefreshPending) {
                routeRefreshPending = false;
                if(getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                }else {
                    itineraryButton.setVisibility(View.GONE);
                }
            }
            // A shown route blocks marker reloads on camera idle; routeReady drops until the
            // selection changes.
            searchDone = true;
            routeReady = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows distance and duration only when both strings are present and the distance is above
     * zero, otherwise hides the label. Example: distance "2345" and duration "1820" give "2.3 km -
     * 30 min "; in miles 2345 * 0.000621371192 gives "1.5 mile"; 850 gives "850 m". Formatting
     * uses the default locale, so the decimal mark can be a comma. Unparsable values hide the
     * label.
     */
    private void updateDistanceLabel() {
        pathDistanceText.setVisibility(View.GONE);
        try {
            if (routeDistance != null && !routeDistance.trim().equalsIgnoreCase("")
                    && routeDuration != null && !routeDuration.trim().equalsIgnoreCase("")) {
                String duration = NearByActivity.formatDuration(Integer.parseInt(routeDuration));
                double distanceMeters = Double.parseDouble(routeDistance);
                if (distanceMeters > 0.0) {
                    String distance;
                    if (showDistanceInKm) {
                        if (distanceMeters < 1000.0) {
                            distance = String.format("%.0f", distanceMeters) + " m";
                        } else {
                            distance = String.format("%.1f", distanceMeters / 1000.0) + " km";
                        }
                    } else {
                        distance = String.format("%.1f", distanceMeters * 0.000621371192) + " mile";
                    }
                    pathDistanceText.setVisibility(View.VISIBLE);
                    pathDistanceText.setText(distance + " - " + duration);
                    return;
                }
                pathDistanceText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        }
    }

    private boolean enable3DUnusedGuard() {
        return false;
    }

    /**
     * Orders route points by the text of their LatLng, that is by latitude digits and then
     * longitude, compared as text rather than numbers: 41.12 sorts before 41.5, and 9.5 after
     * 10.2. shortPathEnabled reverses the order.
     */
    class LocationComparator implements Comparator {
        boolean shortPathEnabled;

        public LocationComparator(boolean shortPathEnabled) {
            this.shortPathEnabled = shortPathEnabled;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareLocations((RoutePoint) o1, (RoutePoint) o2);
        }

        public int compareLocations(RoutePoint location1, RoutePoint location2) {
            if (shortPathEnabled) {
                return String.valueOf(location2.getLatLng()).compareTo(String.valueOf(location1.getLatLng()));
            }
            return String.valueOf(location1.getLatLng()).compareTo(String.valueOf(location2.getLatLng()));
        }
    }

    /**
     * Stores the map and starts the permission check, the first step of the location chain.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        checkLocationPermission();
    }

    /**
     * Only logs which renderer the Maps SDK chose.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Pauses a playing route when the screen leaves the foreground; routeRunning is kept, so
     * onResume picks it up again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (routeStarted && animationRunning) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routeAnimator != null) routeAnimator.pauseRoute();
        }
    }

    /**
     * Connects the location client before super.onStart and starts the analytics session and
     * screen-view log; failures are printed and do not stop the screen.
     */
    @Override
    public void onStart(){
        try {
            apiClient.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            AppUtils.getInstance(this).startSession(this);
            AppUtils.getInstance(this).logScreenView("Near by View");
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Mirror of onStart: disconnects the client and ends the analytics session.
     */
    @Override
    public void onStop(){
        try {
            apiClient.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            AppUtils.getInstance(this).logAction("Near by View");
            AppUtils.getInstance(this).endSession(this);
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }
    /**
     * Resumes playback paused by onPause when the user had it running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeRouteIfRunning();
    }

    /**
     * Location client connected: if location services are on and no location is known yet, fetch
     * it. The map-loaded settings check and request code 555 use the same null test before
     * fetching.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(isLocationEnabled()) {
            if(currentLocation == null) {
                 moveToCurrentLocation();
            }

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("Connection Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("Connection failed");
    }

    /**
     * Loads the stored back-press count when online and not premium, and preloads an interstitial
     * once it is 4 or more so the ad is ready for the press that brings it to 5.
     */
    private void maybeShowInterstitial() {
        if (AppUtils.isNetworkConnected(this) && !isPremiumAd) {
            interstitialCount = prefs10.getInt("nearbyInterstitial",0);
            if (interstitialCount>=4) {
                if (!isPremiumAd)
                    loadInterstitialAd();
            }
        }
    }
}
