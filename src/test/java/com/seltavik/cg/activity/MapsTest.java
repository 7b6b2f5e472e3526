/*
 * Tests the map screens under Robolectric against the shipped places and routes, from a fixed
 * device location near central Skopje with nobody signed in. Helpers read the activity's private
 * GoogleMap field, click markers by title and advance the main looper's clock, so timed route
 * walks can be stepped in milliseconds. The tests cover the nearby map's category filter, routes
 * drawn between selected places, stored walking routes played step by step with their stops at
 * points of interest, street view and a drawn selection shape. They also check the itinerary
 * radius check, error answers from the directions service, and a place contributed by
 * long-pressing the map.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.seltavik.cg.macedonia.R;

import app.content.ShippedData;
import app.streetview.DirectionsJsonParser;
import contribute.RoutePoiDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import localserver.LocalServer;
import start.DeviceLocation;
import start.Host;
import start.Screens;

/** The nearby map, stored routes, street view and a route's point of interest on the shipped places and routes. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts signed out, online and at the same device position, so the nearby marker
     * lists come out in the same order.
     */
    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        ShippedData.install();
        FirebaseAuth.getInstance().signOut();
        Screens.network(true);
        DeviceLocation.set("41.9961,21.4316"); // Macedonia Square, Skopje
    }

    /** From the home screen, taps each word in turn on the screen the previous tap opened. */
    private Activity walk(String... words) throws Exception {
        return Screens.walk(new Intent(app, ActivityHomeNew.class), words);
    }

    /**
     * Reads the activity's private "map" field, which holds the GoogleMap the screens draw on.
     */
    private static GoogleMap map(Activity activity) {
        return ReflectionHelpers.getField(activity, "map");
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map(activity).getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    /**
     * Clicks the first marker with this title; a missing title fails the test with an
     * AssertionError instead of passing silently.
     */
    private static void tapMarker(Activity activity, String title) {
        for (Marker m : map(activity).getMarkers()) {
            if (title.equals(m.getTitle())) {
                map(activity).performMarkerClick(m);
                return;
            }
        }
        throw new AssertionError(title + " not on the map");
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, which drives the timed
     * route walk.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Row number index of the latest popup window, such as a category or radius list.
     */
    private View popupItem(int index) {
        return ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(index);
    }

    /**
     * Confirms the latest dialog with its positive button, then runs the queued work so the mode
     * it opened is active.
     */
    private static void tapGotIt() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyShowsTheShippedPlacesAroundTheLocationAndTheCategoryFilterNarrowsThem() throws Exception {
        Activity nearby = walk("@nearby");
        assertTrue(nearby instanceof NearByActivity);
        // Six shipped places lie around the set location, listed in the map's marker order.
        assertEquals("[Skopje Fortress, Stone Bridge, Vodno Mountain, Mustafa Pasha Mosque, Museum of the Macedonian Struggle, "
                + "Church of St. Saviour]", titles(nearby).toString());
        assertTrue(Screens.tap(nearby, "@select_category"));
        // Turning off the third category row removes Vodno Mountain and keeps the rest in the same
        // order.
        popupItem(2).performClick(); // Nature Nomads off
        assertEquals("[Skopje Fortress, Stone Bridge, Mustafa Pasha Mosque, Museum of the Macedonian Struggle, "
                + "Church of St. Saviour]", titles(nearby).toString());
    }

    @Test
    public void routeBetweenTwoSelectedPlacesReadsItsLegsAndDistanceFromTheDirectionsServer() throws Exception {
        Activity nearby = walk("@nearby");
        assertTrue(Screens.tap(nearby, "Select Places"));
        tapGotIt();
        tapMarker(nearby, "Stone Bridge");
        // In selection mode one selected place is not enough, so Draw Route is refused.
        assertFalse(Screens.tap(nearby, "Draw Route")); // one place is no route
        tapMarker(nearby, "Skopje Fortress");
        assertTrue(Screens.tap(nearby, "Draw Route"));
        // 41.9981,21.4325 -> 42.0006,21.4335: 290 m by great circle, 21 s at driving speed
        assertEquals("290 m - 21 sec", text(nearby, R.id.txt_pathDistance));
        // The route polyline is the first shape on the map; its first and last points are the two
        // ends the directions answer gives.
        Polyline path = (Polyline) map(nearby).getShapes().get(0);
        assertEquals(new LatLng(41.9981, 21.4325), path.getPoints().get(0));
        assertEquals(new LatLng(42.0006, 21.4335), path.getPoints().get(path.getPoints().size() - 1));
        // A drawn route shows the play button that starts the walk.
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.iv_route_play).getVisibility());
    }

    @Test
    public void storedRouteShowsItsPointsAndDistance() throws Exception {
        Activity route = walk("Routes", "Walking Tour", "Skopje Old Town Walk");
        assertTrue(route instanceof RouteDetailViewActivity);
        // One marker for each of the route's five waypoints.
        assertEquals(5, map(route).getMarkers().size());
        // the waypoints in nearest-next order: square, bridge, mosque, bazaar, fortress
        assertEquals("1.1 km - 01 min ", text(route, R.id.txt_pathDistance));
        route.findViewById(R.id.txt_pathDistance).performClick();
        // Tapping the distance switches units: 1.1 km is about 0.68 miles, shown rounded as 0.7.
        assertEquals("0.7 mile - 01 min ", text(route, R.id.txt_pathDistance));
    }

    @Test
    public void routeWalkStepsTheMarkerAlongThePathStopsAtAPointOfInterestAndOnPause() throws Exception {
        Activity route = walk("Routes", "Walking Tour", "Skopje Old Town Walk");
        route.findViewById(R.id.iv_route_play).performClick();
        // The first step reaches Macedonia Square, the route's first point of interest, and opens
        // its dialog.
        idle(3100); // one 15 m step at 1x
        Dialog poi = ShadowDialog.getLatestDialog();
        assertTrue(poi.isShowing());
        assertEquals("You are at Macedonia Square", ((TextView) poi.findViewById(R.id.tv_maintitle)).getText().toString());
        Marker avatar = ReflectionHelpers.getField(route, "avatarMarker");
        LatLng stopped = avatar.getPosition();
        idle(3000);
        // While the dialog shows, the avatar stays put even with more time passing.
        assertEquals(stopped, avatar.getPosition()); // the point of interest holds the walk

        poi.dismiss();
        idle(4000);
        LatLng walked = avatar.getPosition();
        // Dismissing the dialog resumes the walk, so the avatar has moved after 4 seconds.
        assertNotEquals(stopped, walked);
        route.findViewById(R.id.iv_route_play).performClick(); // pause
        idle(4000);
        // A second tap on the play button pauses the walk, and the avatar stays at the same
        // position.
        assertEquals(walked, avatar.getPosition());
    }

    @Test
    public void streetViewOpensForThePointTheWalkReaches() throws Exception {
        Activity route = walk("Routes", "Walking Tour", "Skopje Old Town Walk");
        route.findViewById(R.id.iv_route_play).performClick();
        idle(3100);
        ShadowDialog.getLatestDialog().dismiss(); // Macedonia Square
        assertTrue(Screens.tap(route, "@iv_streetview"));
        Object dialog = ((FragmentActivity) route).getSupportFragmentManager().findFragmentByTag("TAG_STREETVIEW_DIALOG");
        StreetViewPanorama panorama = ReflectionHelpers.getField(dialog, "streetViewPanorama");
        List<?> path = ReflectionHelpers.getField(route, "routePoints");
        int index = ReflectionHelpers.getField(ReflectionHelpers.getField(route, "routeWalker"), "index");
        // The street view panorama opens at the route point with the walker's current index, the
        // point the walk has reached.
        assertEquals(path.get(index), panorama.getPosition());
    }

    @Test
    public void directionsErrorStatusGivesNoRoute() throws Exception {
        // A query without a destination gets INVALID_REQUEST and an unknown origin gets NOT_FOUND;
        // in both cases the parser returns no route.
        for (String query : new String[]{"origin=41.99,21.43", "origin=nowhere&destination=41.99,21.43"}) {
            try (InputStream in = new URL("https://maps.googleapis.com/maps/api/directions/json?" + query).openStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                assertEquals(query.contains("nowhere") ? "NOT_FOUND" : "INVALID_REQUEST", answer.getString("status"));
                assertTrue(new DirectionsJsonParser().parse(answer).isEmpty());
            }
        }
    }

    @Test
    public void drawnShapeKeepsThePlacesInsideIt() throws Exception {
        Activity nearby = walk("@nearby");
        assertTrue(Screens.tap(nearby, "Draw Shape"));
        tapGotIt();
        View frame = nearby.findViewById(R.id.frame_map);
        // The rectangle's corners in drawing order; the loop runs to corners.length and wraps with
        // i % 4, so the stroke ends back on the first corner.
        double[][] corners = {{42.005, 21.425}, {42.005, 21.44}, {41.99, 21.44}, {41.99, 21.425}};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= corners.length; i++) {
            Point p = map(nearby).getProjection().toScreenLocation(new LatLng(corners[i % 4][0], corners[i % 4][1]));
            // DOWN on the first point, MOVE on the next three, UP on the closing point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == corners.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
        }
        List<String> inside = titles(nearby);
        assertTrue(inside.toString(), inside.contains("Stone Bridge") && inside.contains("Skopje Fortress"));
        // Stone Bridge and Skopje Fortress lie inside the rectangle and stay on the map, while
        // Vodno Mountain lies outside and is dropped.
        assertFalse(inside.toString(), inside.contains("Vodno Mountain"));
    }

    @Test
    public void itineraryNeedsTwoPlacesInItsRadius() throws Exception {
        DeviceLocation.set("41.7358,22.1914"); // Štip: no shipped place within 5.5 km
        Activity nearby = walk("@nearby");
        assertTrue(Screens.tap(nearby, "@btnSelectItinerary"));
        tapGotIt();
        // The first radius row is 5.5 km; with no shipped place that close, the itinerary is
        // refused with a toast and no markers are drawn.
        popupItem(0).performClick(); // within 5.5 km
        assertEquals(nearby.getString(R.string.routePathNeedTwoPointMgs), ShadowToast.getTextOfLatestToast());
        assertTrue(map(nearby).getMarkers().isEmpty());
    }

    @Test
    public void pointOfInterestWithoutANameClosesItselfAndResumesTheWalk() throws Exception {
        Activity route = walk("Routes", "Walking Tour", "Skopje Old Town Walk");
        route.findViewById(R.id.iv_route_play).performClick();
        idle(3100); // Macedonia Square holds the walk
        // The stop at Macedonia Square has cleared routeRunning.
        assertFalse(ReflectionHelpers.<Boolean>getField(route, "routeRunning"));
        RoutePoiDialog dialog = new RoutePoiDialog();
        dialog.setArguments(new Bundle());
        dialog.show(((FragmentActivity) route).getSupportFragmentManager(), "poi");
        idle(100);
        // A dialog given no place name removes itself once shown and sets routeRunning again, so
        // the walk goes on.
        assertFalse(dialog.isAdded());
        assertTrue(ReflectionHelpers.<Boolean>getField(route, "routeRunning"));
    }

    @Test
    public void placeLongPressedOnTheMapIsContributed() throws Exception {
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        Activity nearby = walk("@nearby");
        // A long press far enough from the shipped places offers an "Add place" marker there.
        map(nearby).performMapLongClick(new LatLng(41.95, 21.50)); // over 1 km from any shipped place
        tapMarker(nearby, "Add place");
        map(nearby).performInfoWindowClick(map(nearby).getShownInfoWindow());
        ((TextView) nearby.findViewById(R.id.contribute_name)).setText("Kitka Peak");
        nearby.findViewById(R.id.contribute_now).performClick();
        // Host.run and settle let the contribution reach Firestore before the toast and the saved
        // document are checked.
        Host.run();
        Screens.settle();
        assertEquals(nearby.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
        QuerySnapshot saved = FirebaseFirestore.getInstance().collection("user_contribution/android/Places/Macedonia_992/users/"
                + uid + "/contributions").get().getResult();
        assertEquals(1, saved.size());
        assertEquals("Kitka Peak", saved.iterator().next().get("name"));
        // The position is stored as "lat,lng" text; 21.50 comes out as "21.5" because the number
        // is printed as a double.
        assertEquals("41.95,21.5", saved.iterator().next().get("lat_lng"));
    }
}
