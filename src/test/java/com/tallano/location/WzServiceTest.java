/*
 * Runs WzService under Robolectric and reads locations through the binder that onBind returns. No
 * location is expected before any fix, and a simulated GPS fix must then show up in
 * getLastLocation. Fine-location permission is granted before the service is created. The main
 * looper is idled after the fix is simulated, so any update queued on it is delivered before the
 * asserts read it.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import locationimpl.DefaultLocationService;

@RunWith(RobolectricTestRunner.class)
public class WzServiceTest {

    @Test
    public void boundClientReadsTheLastFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, WzService.class);
        // create() and startCommand(0, 1) take the service through onCreate and then
        // onStartCommand, with flags 0 and start id 1, before onBind is called.
        ServiceController<WzService> controller = Robolectric.buildService(WzService.class, intent).create().startCommand(0, 1);
        // This cast throws ClassCastException if onBind returns any other binder type.
        DefaultLocationService.LocationBinder binder = (DefaultLocationService.LocationBinder) controller.get().onBind(intent);
        assertNull(binder.getLastLocation());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(31.23, binder.getLastLocation().getLatitude(), 1e-6);
        assertEquals(121.47, binder.getLastLocation().getLongitude(), 1e-6);
        controller.unbind().destroy();
    }
}
