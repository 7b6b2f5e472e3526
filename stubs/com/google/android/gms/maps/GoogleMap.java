// Stand-in for the Google Maps SDK's GoogleMap: keeps markers, shapes, camera and listeners, draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera changes land at once and nothing is drawn; the perform methods play the taps the real map
 * reads from its view.
 */
public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> shapes = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private InfoWindowAdapter infoWindowAdapter;
    private Marker shownInfoWindow;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    /** A map shown in the given view (its size is the projection's screen). */
    public GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return addShape(new Polyline(this, options));
    }

    public final Polygon addPolygon(PolygonOptions options) {
        return addShape(new Polygon(this, options));
    }

    public final Circle addCircle(CircleOptions options) {
        return addShape(new Circle(this, options));
    }

    private <T> T addShape(T shape) {
        shapes.add(shape);
        return shape;
    }

    public final void clear() {
        markers.clear();
        shapes.clear();
        shownInfoWindow = null;
    }

    /** The markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines, polygons and circles on the map. */
    public final List<Object> getShapes() {
        return new ArrayList<>(shapes);
    }

    public final void removeMarker(Marker marker) {
        markers.remove(marker);
        if (shownInfoWindow == marker) {
            shownInfoWindow = null;
        }
    }

    public final void removeShape(Object shape) {
        shapes.remove(shape);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        moveTo(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        moveTo(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveTo(update, callback);
    }

    /**
     * durationMs is ignored and the camera jumps at once, so onCancel is never called; the real
     * map animates over the duration and calls onCancel when another move interrupts it.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveTo(update, callback);
    }

    private void moveTo(CameraUpdate update, CancelableCallback callback) {
        camera = update.apply(camera);
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        handler.post(() -> {
            if (callback != null) {
                callback.onFinish();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    // Layers and padding: nothing is drawn, so nothing is kept.
    public final void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Always true here; the real map returns false when indoor maps cannot be turned on, such as
     * when another map already has them.
     */
    public final boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public final void setBuildingsEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the real map throws SecurityException without location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Padding is dropped, so Projection keeps the camera target at the view's centre; the real map
     * shifts it by the padding.
     */
    public final void setPadding(int left, int top, int right, int bottom) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public final Marker getShownInfoWindow() {
        return shownInfoWindow;
    }

    public final void setShownInfoWindow(Marker marker) {
        shownInfoWindow = marker;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    /** The map has nothing to render: it reports itself loaded once the caller's work is done. */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    /** A tap on the map: hides the info window and tells the click listener. */
    public final void performMapClick(LatLng point) {
        shownInfoWindow = null;
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public final void performMapLongClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** A tap on a marker: the listener may handle it, else the marker's info window shows. */
    public final void performMarkerClick(Marker marker) {
        // When the listener is absent or returns false, the real map also moves the camera to the
        // marker; here only the info window shows.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public final void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
