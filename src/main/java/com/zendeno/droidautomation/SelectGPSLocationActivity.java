/*
 * Lets the user choose a point on a map, and optionally a radius with a unit, and returns them to
 * the caller. onCreate reads the starting values from intent extras and wires up the radius field
 * and unit spinner when a radius is enabled. It then goes through checkLocationPermissions to
 * initMap, which loads the map asynchronously. onMapReady turns on the my-location layer and
 * registers the tap and my-location handlers. Every change to position, radius or unit ends in
 * updateMapMarker, and onValidateButtonClick returns the values under the same extra keys.
 */
package com.zendeno.droidautomation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.zendeno.libs.commons.PermissionHelper;
import com.zendeno.libs.core.WDCore;

public class SelectGPSLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private TextView latitudeView;
    private TextView longitudeView;
    private EditText radiusEdit;
    private Spinner radiusUnitSpinner;

    private GoogleMap map;
    private Marker marker;
    private Circle circle;

    /**
     * Defaults used when the intent carries no value. updateMapMarker compares against these same
     * numbers to decide whether to move the camera.
     */
    private double latitude = 47.321472;
    private double longitude = 5.041382;
    private int radius = 200;
    /**
     * With 0 the radius is drawn as it is; with 1 it is multiplied by 1000 when the circle is
     * drawn.
     */
    private int radiusUnit = 0;
    /**
     * When false, the radius UI is hidden and neither a circle nor radius extras are produced.
     */
    private boolean radiusEnabled = false;

    /**
     * Request code that links onRequestPermissionsResult to the request made from
     * checkLocationPermissions.
     */
    private static int locationRequestCode = 44;
    /**
     * Either of these two permissions is enough, both in onRequestPermissionsResult and in
     * onMapReady.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private void checkLocationPermissions() {
        if (PermissionHelper.checkPermissions(locationPermissions)) {
            initMap();
        } else {
            // The dialog cannot be cancelled, so its only way out is OK, which always issues the
            // permission request.
            new AlertDialog.Builder(this).
                    setMessage(getString(R.string.perm_gps_position)).
                    setNegativeButton(getString(android.R.string.ok), (dialog, which) -> ActivityCompat.requestPermissions(SelectGPSLocationActivity.this, locationPermissions, locationRequestCode)).
                    setIcon(R.drawable.police_icon).
                    setCancelable(false).
                    setTitle(getString(R.string.perm_default_title)).show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_gps_location_activity);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        WDCore.logDebug("DroidAutomation", "onCreate");

        Intent activityIntent = getIntent();
        double initLat = 47.321472;
        double initLng = 5.041382;

        // Missing extras fall back to the defaults, so a caller may open the screen with no extras
        // at all.
        this.latitude = activityIntent.getDoubleExtra("GPSLocationLat", initLat);
        this.longitude = activityIntent.getDoubleExtra("GPSLocationLng", initLng);

        this.radius = activityIntent.getIntExtra("GPSLocationRadius", 200);
        this.radiusUnit = activityIntent.getIntExtra("GPSLocationRadiusUnit", 0);
        this.radiusEnabled = activityIntent.getBooleanExtra("GPSLocationRadiusEnabled", false);

        latitudeView = (TextView) findViewById(R.id.myTextviewLat);
        longitudeView = (TextView) findViewById(R.id.myTextviewLng);
        radiusEdit = (EditText) findViewById(R.id.textEditRadius);
        radiusUnitSpinner = (Spinner) findViewById(R.id.radius_unit_spinner);

        if (!radiusEnabled) {
            LinearLayout radiusLayout = (LinearLayout) findViewById(R.id.myLayoutRadius);
            radiusLayout.setVisibility(View.GONE);
        } else {
            radiusEdit.setText(String.valueOf(radius));

            // Setup spinner
            switch (radiusUnit) {
                case 0:
                case 1:
                    // Only units 0 and 1 are applied to the spinner. Any other stored value leaves
                    // the spinner untouched.
                    radiusUnitSpinner.setSelection(radiusUnit);
                    break;
            }

            radiusEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // -1 stays when parsing fails, so empty or non-numeric text, and also zero or
                    // negative numbers, leave radius unchanged. Typing 350 sets radius to 350 and
                    // redraws.
                    int newValue = -1;

                    try {
                        newValue = Integer.valueOf(radiusEdit.getText().toString());
                    } catch (Exception e) {
                    }

                    if (newValue >= 1) {
                        radius = newValue;
                        updateMapMarker();
                    }
                }
            });

            radiusUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position is stored directly as the unit, so position 1 selects
                    // the ×1000 scale.
                    radiusUnit = position;
                    updateMapMarker();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Runs last, so every field that updateMapMarker reads is set before the map can become
        // ready.
        checkLocationPermissions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onValidateButtonClick(View myButton) {
        Intent output = new Intent();
        output.putExtra("GPSLocationLat", latitude);
        output.putExtra("GPSLocationLng", longitude);

        // Radius extras are sent only when a radius was enabled for this launch.
        if (radiusEnabled) {
            output.putExtra("GPSLocationRadius", radius);
            output.putExtra("GPSLocationRadiusUnit", radiusUnit);
        }
        setResult(RESULT_OK, output);
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private void initMap() {
        FragmentManager myFragmentManager = getFragmentManager();
        MapFragment myMapFragment = (MapFragment) myFragmentManager.findFragmentById(R.id.myGoogleMap);
        // Once the map is available it is passed back to onMapReady on this activity.
        myMapFragment.getMapAsync(this);
    }

    private void updateMapMarker() {
        // Text or spinner changes made before the map is ready return here. Their values are still
        // stored and get drawn when onMapReady calls updateMapMarker.
        if (map == null) {
            return;
        }

        latitudeView.setText(getString(R.string.gps_location_lat) + " " + String.valueOf(latitude));
        longitudeView.setText(getString(R.string.gps_location_lng) + " " + String.valueOf(longitude));

        LatLng latLng = new LatLng(latitude, longitude);

        // Marker and circle are removed and added again rather than moved, so at most one of each
        // is on the map.
        if (marker != null) {
            marker.remove();
        }

        marker = map.addMarker(new MarkerOptions().position(latLng));

        if (radiusEnabled) {
            if (circle != null) {
                circle.remove();
            }

            // Circle radii are in metres. Radius 5 with unit 1 draws 5000 m; with unit 0 it draws
            // 5 m.
            int radius2 = (this.radiusUnit == 1) ? this.radius * 1000 : this.radius;

            circle = map.addCircle(new CircleOptions().center(latLng)
                    .radius(radius2).strokeColor(Color.BLACK)
                    .fillColor(Color.argb(80, 0, 0, 0)));
            // Si besoin on zoom
            if (200 != this.radius || 47.321472 != latitude || 5.041382 != longitude) {
                // The camera moves only once the radius or position differs from the defaults. The
                // bounds reach radius2 to the north, east, south and west of the centre and are
                // framed with 100 px of padding.
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(SphericalUtil.computeOffset(latLng, radius2, 0))
                        .include(SphericalUtil.computeOffset(latLng, radius2, 90))
                        .include(SphericalUtil.computeOffset(latLng, radius2, 180))
                        .include(SphericalUtil.computeOffset(latLng, radius2, 270))
                        .build();

                try {
                    // An exception from animateCamera is ignored and leaves the camera where it
                    // was.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } catch (Exception e) {
                }
            }
        } else { // Si besoin on zoom
            // Without a radius, the camera pans to the point over 1000 ms, again skipping the
            // default position.
            if (47.321472 != latitude || 5.041382 != longitude) {
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 1000, null);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        try {
            // Either location permission enables the my-location layer. With neither, the
            // permission flow starts again and no listeners are set, so taps do nothing until
            // initMap runs again.
            if (ActivityCompat.checkSelfPermission(SelectGPSLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(SelectGPSLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            } else {
                checkLocationPermissions();
                return;
            }
        } catch (Exception e) {
            // The exception is logged and setup carries on without the my-location layer.
            WDCore.logException(e);
        }

        UiSettings mySettings = map.getUiSettings();
        mySettings.setZoomControlsEnabled(true);
        mySettings.setMyLocationButtonEnabled(true);
        mySettings.setMapToolbarEnabled(false);

        // Kept for the dialog builder inside the anonymous listener, where this would refer to the
        // listener instead.
        SelectGPSLocationActivity activity = this;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                updateMapMarker();
            }
        });

        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                LocationManager locationManager = (LocationManager)
                        getSystemService(Context.LOCATION_SERVICE);

                // The settings dialog is offered only when the GPS provider is off. The code below
                // runs either way, using whatever location the map already has.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.gps_location_use_location_content)).
                            setPositiveButton(getString(R.string.yes), dialogClickListener).
                            setNegativeButton(getString(R.string.no), dialogClickListener).
                            setIcon(R.drawable.icon_cross).
                            setTitle(getString(R.string.gps_location_use_location_title)).
                            show();
                }

                // getMyLocation can be null when the map has no fix yet, and then nothing changes.
                Location myLocation = map.getMyLocation();

                if (myLocation != null) {
                    latitude = myLocation.getLatitude();
                    longitude = myLocation.getLongitude();

                    LatLng pos = new LatLng(latitude, longitude);
                    // Jumps straight to zoom level 15, after which updateMapMarker may animate
                    // again to fit the radius.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));

                    updateMapMarker();
                }

                // Returning true consumes the click, so the map's own centring on the user does
                // not run as well.
                return true;
            }
        });

        // Draws the starting marker from the intent values or the defaults.
        updateMapMarker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationRequestCode) {
            // Either one is enough; denying both leads to the error dialog.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                // initMap requests the map again, and onMapReady checks the permissions once more
                // itself.
                initMap();
            } else {
                PermissionHelper.showConfirmDialog(SelectGPSLocationActivity.this, R.drawable.police_icon,
                        getString(R.string.perm_req_error_default_title),
                        getString(R.string.perm_req_error_default_message),
                        getString(R.string.perm_req_error_default_cancel_button),
                        getString(R.string.perm_req_error_default_go_button),
                        getPackageName());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
