/*
 * Shows a map centred on the Lat and Lng extras and pins the delivery address once the geocoder
 * resolves it. It also keeps a driver marker in step with a Firebase node under Drivers. Each
 * change to that node moves the one driver marker, which is created on the first update that has
 * both lat and lng. The shared MAP_ACTIVITY_ZOOMED flag, cleared in onCreate, lets the camera jump
 * onto the driver once per screen. The listener is removed in onDestroy.
 */
package com.briratix;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.utils.OnGoConstants;

import java.util.List;

/**
 * Tracks a ride: a map at Lat/Lng, a marker at the geocoded deliveryLocation, and the driver's
 * marker at Firebase Drivers/did, moved as the driver's app writes new lat and lng.
 */
public class MapViewTrackActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Geocoder geocoder;
    private Marker driverMarker;
    private DatabaseReference driverReference;
    private ValueEventListener driverListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view_track);
        setTitle("Track Ride");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The flag is static and shared, so it must be cleared here, or a second tracking screen
        // would never zoom onto its driver.
        OnGoConstants.MAP_ACTIVITY_ZOOMED = false;
        geocoder = new Geocoder(this);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Lat and Lng must be present as decimal strings, because parseDouble throws on null or on
        // text it cannot parse.
        LatLng centre = new LatLng(Double.parseDouble(getIntent().getStringExtra("Lat")), Double.parseDouble(getIntent().getStringExtra("Lng")));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 12));

        final String deliveryLocation = getIntent().getStringExtra("deliveryLocation");
        if (deliveryLocation != null) {
            // Only one match is asked for. The answer is posted to the UI thread because map
            // markers may only be changed there, and an empty list adds no pin.
            geocoder.getFromLocationName(deliveryLocation, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!addresses.isEmpty()) {
                                mMap.addMarker(new MarkerOptions().position(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude())).title(deliveryLocation));
                            }
                        }
                    });
                }
            });
        }

        // Set only here, once the map exists, so onDestroy checks it for null in case the map
        // never became ready.
        driverReference = FirebaseDatabase.getInstance().getReference("Drivers").child(getIntent().getStringExtra("did"));
        driverListener = driverReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object lat = dataSnapshot.child("lat").getValue();
                Object lng = dataSnapshot.child("lng").getValue();
                if (lat == null || lng == null) {
                    return;
                }
                // Values are read through toString, so a number stored as a long, as a double or
                // as text parses the same way.
                LatLng position = new LatLng(Double.parseDouble(lat.toString()), Double.parseDouble(lng.toString()));
                // The first usable update creates the marker and later ones only move it, so at
                // most one driver marker exists.
                if (driverMarker == null) {
                    driverMarker = mMap.addMarker(new MarkerOptions().position(position).title("Driver"));
                } else {
                    driverMarker.setPosition(position);
                }
                // The camera follows the driver once; after that the rider may move the map.
                if (!OnGoConstants.MAP_ACTIVITY_ZOOMED) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                    OnGoConstants.MAP_ACTIVITY_ZOOMED = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (driverReference != null) {
            // Without this the listener would keep firing, and touching mMap, after the screen is
            // gone.
            driverReference.removeEventListener(driverListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
