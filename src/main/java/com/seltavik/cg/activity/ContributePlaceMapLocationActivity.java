/*
 * Lets the user pick one point on a map for the place form. The map loads asynchronously and opens
 * on COUNTRY_CENTRE; each tap replaces the marker, formats the point and enables Done, which
 * returns the last tapped point.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltavik.cg.macedonia.R;

import java.util.Locale;

/**
 * The place form's location picker: a tap on the map marks the point, "Done" returns it as
 * "lat,lng" in the extra "result" (the form's request 505).
 */
public class ContributePlaceMapLocationActivity extends NavigationDrawerActivity {
    /**
     * Where the camera starts, at zoom 7, before any tap.
     */
    private static final LatLng COUNTRY_CENTRE = new LatLng(41.6086, 21.7453);

    private GoogleMap map;
    private String pickedLocation;
    private TextView locationText;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_place_map_location);
        setupToolbar(true, (Toolbar) findViewById(R.id.custom_toolbar));
        setToolbarTitle(getString(R.string.contribute_pick_location_title));
        locationText = findViewById(R.id.picked_location);
        doneButton = findViewById(R.id.location_done);
        // Done stays disabled until the first tap, so it never returns a null pickedLocation.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("result", pickedLocation));
            finish();
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
            map = googleMap;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(COUNTRY_CENTRE, 7f));
            map.setOnMapClickListener(this::pickLocation);
        });
    }

    private void pickLocation(LatLng point) {
        // Removes the previous marker, so only the latest point shows.
        map.clear();
        map.addMarker(new MarkerOptions().position(point));
        // Locale.US keeps a dot as the decimal separator, so the comma only separates latitude
        // from longitude; for example, 41.6086, 21.7453 becomes "41.608600,21.745300".
        pickedLocation = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
        locationText.setText(pickedLocation);
        doneButton.setEnabled(true);
    }
}
