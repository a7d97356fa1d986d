/*
 * Android service that hands its lifecycle to an ILocationService. onCreate obtains one from a
 * class loaded by name through reflection, falls back to a DefaultLocationService when that fails,
 * attaches it to this service, then asks an update manager class to check for updates. The other
 * callbacks forward to the delegate and catch every Throwable, returning null, START_NOT_STICKY or
 * false instead.
 */
package com.tallano.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class WzService extends Service {
    private locationapi.ILocationService service;

    public WzService() {
    }

    /**
     * Any exception from the reflective lookup, such as the class being absent, selects the
     * default implementation.
     */
    private locationapi.ILocationService resolveService() {
        locationapi.ILocationService service;
        try {
            service = this.loadLocationService();
        } catch (Exception e) {
            service = new locationimpl.DefaultLocationService();
        }

        return service;
    }

    /**
     * Update failures are ignored, so onCreate still completes.
     */
    private void checkUpdate() {
        try {
            this.updateService();
        } catch (Exception ignored) {
            ;
        }

    }

    /** Loads the location service from the dynamically loaded module via reflection. */
    private locationapi.ILocationService loadLocationService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class service = Class.forName("com.tallano.location.dynamic.ServiceManager");
        Method selfService = service.getMethod("getManager");
        Method loadService = service.getMethod("getILocationService", Context.class);
        // getManager is called as a static method; for static methods the receiver argument is
        // ignored.
        Object object = selfService.invoke(service);
        // The service passes itself as the Context argument.
        return (locationapi.ILocationService)loadService.invoke(object, this);
    }

    private void updateService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class serviceClz = Class.forName("com.tallano.location.dynamic.UpdateManager");
        Method loadManager = serviceClz.getMethod("checkUpdate", Context.class);
        loadManager.invoke(serviceClz, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            return this.service != null ? this.service.onBind(intent) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate() {
        try {
            this.getApplicationContext();
            this.service = this.resolveService();
            this.service.attach(this);
            // Runs only after attach; if resolving or attaching throws, the update check is
            // skipped.
            this.checkUpdate();
        } catch (Throwable ignored) {
            ;
        }

    }

    @Override
    public void onDestroy() {
        try {
            // If onCreate failed before service was set, this throws a NullPointerException that
            // the catch absorbs.
            this.service.onDestroy();
        } catch (Throwable ignored) {
            ;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_NOT_STICKY also when no service exists or it throws.
            return this.service != null ? this.service.onStartCommand(intent, flags, startId) : START_NOT_STICKY;
        } catch (Throwable e) {
            return START_NOT_STICKY;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // With no delegate the result is true; otherwise it mirrors the delegate's onUnbind,
            // and an exception gives false.
            return this.service != null && !this.service.onUnbind(intent) ? false : true;
        } catch (Throwable e) {
            return false;
        }
    }
}
