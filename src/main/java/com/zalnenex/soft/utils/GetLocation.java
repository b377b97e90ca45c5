package com.zalnenex.soft.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Finds the device location with the platform LocationManager and reports it once to handler as
 * message 0x64, whose data Bundle holds the doubles "lat" and "lon".
 * <p>
 * The newest last known fix of the GPS and network providers is used when there is one.
 * Otherwise a single update is requested, and if none arrives within LOCATION_TIMEOUT the report
 * goes out as 0/0. Without an enabled provider or without the location permission it reports 0/0
 * right away, so the home screen, which waits for this message, always loads.
 */
public class GetLocation {

    public static final int MSG_LOCATION = 0x64;
    private static final long LOCATION_TIMEOUT = 10 * 1000L;

    private final Context mContext;
    private final Handler mHandler;
    private LocationManager mLocationManager;
    /**
     * Set once the report is sent; the single update and the timeout both run on the handler's
     * thread, so whichever comes second sees it and does nothing.
     */
    private boolean mSent = false;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mHandler.removeCallbacks(mTimeout);
            send(location.getLatitude(), location.getLongitude());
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
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            try {
                mLocationManager.removeUpdates(mListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            send(0, 0);
        }
    };

    public GetLocation(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void getInfo() {
        mLocationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            String provider = null;
            for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!mLocationManager.isProviderEnabled(name)) {
                    continue;
                }
                // The network provider is preferred for the single update: it answers indoors
                // and much faster than a GPS cold start.
                provider = name;
                Location location = mLocationManager.getLastKnownLocation(name);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                send(best.getLatitude(), best.getLongitude());
            } else if (provider != null) {
                mLocationManager.requestSingleUpdate(provider, mListener, mHandler.getLooper());
                mHandler.postDelayed(mTimeout, LOCATION_TIMEOUT);
            } else {
                send(0, 0);
            }
        } catch (SecurityException e) {
            // The location permission is missing or was not granted at runtime.
            e.printStackTrace();
            send(0, 0);
        } catch (IllegalArgumentException e) {
            // The provider does not exist on this device.
            e.printStackTrace();
            send(0, 0);
        }
    }

    private void send(double lat, double lon) {
        if (mSent) {
            return;
        }
        mSent = true;
        Message msg = mHandler.obtainMessage(MSG_LOCATION);
        Bundle data = new Bundle();
        data.putDouble("lat", lat);
        data.putDouble("lon", lon);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
