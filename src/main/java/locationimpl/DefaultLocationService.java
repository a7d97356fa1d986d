package locationimpl;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import locationapi.ILocationService;

/**
 * The built-in location service: once started (or bound) it takes updates from the platform
 * LocationManager, and its binder hands the last fix to a bound client.
 */
public class DefaultLocationService implements ILocationService, LocationListener {
    private LocationManager locationManager;
    private volatile Location lastLocation;
    private boolean updating;
    private final LocationBinder binder = new LocationBinder();

    /** What a bound client gets from onBind. */
    public class LocationBinder extends Binder {
        /** The last fix, or null while none has come. */
        public Location getLastLocation() {
            return lastLocation;
        }
    }

    @Override
    public void attach(Service service) {
        locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        startUpdates();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpdates();
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (updating) {
            locationManager.removeUpdates(this);
            updating = false;
        }
    }

    /** Asks every enabled provider for updates; without the location permission it does nothing. */
    @SuppressLint("MissingPermission")
    private void startUpdates() {
        if (updating || locationManager == null) {
            return;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                updating = true;
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && lastLocation == null) {
                    lastLocation = known;
                }
            }
        } catch (SecurityException ignored) {
            // no location permission: no fixes
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
