/*
 * Shows a map centred on a latitude and longitude that arrive as strings, with a marker there and
 * the raw coordinates in a caption. The strings go into the parameter bundle in
 * generateParameterBundle, are read back by unpackParamBundle, are parsed in onCreate and are
 * written again in onSaveInstanceState under the same keys.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A map with a marker at the challenge's place.
 */
public class MapViewActivity extends GTDetailActivity {
    private static final String KEY_LATITUDE = "map.latitude";
    private static final String KEY_LONGITUDE = "map.longitude";
    private String latitude;
    private String longitude;

    /**
     * Adds the two coordinate strings to the base detail bundle for objectId; they stay strings
     * until onCreate parses them.
     */
    public static Bundle generateParameterBundle(String objectId, String latitude, String longitude) {
        Bundle bundle = generateParameterBundle(objectId);
        bundle.putString(KEY_LATITUDE, latitude);
        bundle.putString(KEY_LONGITUDE, longitude);
        return bundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        super.unpackParamBundle(params);
        latitude = params.getString(KEY_LATITUDE);
        longitude = params.getString(KEY_LONGITUDE);
        // False when either coordinate is missing, because both are needed to build the LatLng in
        // onCreate.
        return latitude != null && longitude != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_activity);
        ((TextView) findViewById(R.id.txtMapLocation)).setText(getString(R.string.txt_map_location, latitude, longitude));
        // Double.parseDouble throws NumberFormatException on text that is not a number, so the
        // bundle must carry numeric strings such as "52.37".
        final LatLng place = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frgMap)).getMapAsync(map -> {
            map.addMarker(new MarkerOptions().position(place));
            // Zoom level 16 is on the Google Maps scale; this runs inside the async callback, once
            // the map is ready.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_LATITUDE, latitude);
        outState.putString(KEY_LONGITUDE, longitude);
    }
}
