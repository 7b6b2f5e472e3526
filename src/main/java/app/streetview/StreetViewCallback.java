package app.streetview;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;

/** Told by StreetViewDialogFragment when its panorama is ready and when the dialog is dismissed. */
public interface StreetViewCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);

    void onDismiss(DialogInterface dialog);
}
