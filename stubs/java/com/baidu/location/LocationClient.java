/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no location device here: the
 * fix comes from the system property anche.location, "lat,lng,province,city,district,street,address"
 * (a network fix, type 161; the address parts only when the option asks for an address). With
 * the property unset or unreadable there is no fix: the listeners get null.
 * start() and requestLocation() deliver one result each to the registered listeners,
 * asynchronously on the main looper, while the client is still started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is kept, but coorType and scanSpan are ignored: unlike the SDK, fixes are not
     * converted to the requested coordinate type and are not repeated every scanSpan milliseconds,
     * so each start() or requestLocation() gives exactly one fix.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a request was made, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        String setting = System.getProperty("anche.location");
        String[] parts = setting == null ? new String[0] : setting.split(",", 7);
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            if (!option.isNeedAddress) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude,
                        null, null, null, null, null);
            }
            return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude,
                    part(parts, 3), part(parts, 4), part(parts, 5), "", part(parts, 6));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : null;
    }
}
