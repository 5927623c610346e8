package id.co.bralerio.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. While started it listens to the device's location providers and
 * keeps the newest fix in lastBestLocation, which nearly every request needs. onConnected is
 * called once the first fix is there.
 */
public class GABasicActivity extends AppCompatActivity implements LocationListener {

    private static final int REQ_LOCATION_PERMISSION = 7001;
    private static final long UPDATE_INTERVAL = 60 * 1000;
    private static final float UPDATE_DISTANCE = 100;

    protected android.location.Location lastBestLocation;

    @Override
    protected void onStart() {
        super.onStart();
        if (hasLocationPermission()) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_LOCATION_PERMISSION);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_LOCATION_PERMISSION && hasLocationPermission()) {
            startLocationUpdates();
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            try {
                android.location.Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastBestLocation == null || location.getTime() > lastBestLocation.getTime())) {
                    lastBestLocation = location;
                }
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this);
            } catch (SecurityException e) {
                // Only coarse location is granted, so the providers that need fine location are left out.
            }
        }
        if (lastBestLocation != null) {
            onConnected(null);
        }
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        boolean first = lastBestLocation == null;
        lastBestLocation = location;
        if (first) {
            onConnected(null);
        }
    }

    /**
     * Called when a location fix is available. Subclasses that wait for one hook in here.
     */
    public void onConnected(@Nullable Bundle bundle) {
    }

    public android.location.Location getLastBestLocation() {
        return lastBestLocation;
    }
}
