package com.ihs.commons.d;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's location manager. DEVICE takes the system's last known location; IP asks
 * the weather source (com.ihs.d.WeatherQuery) for the place of this machine, GET <url>/location answering
 * {"lat": 48.85, "lon": 2.35}. The listener hears the outcome on the main thread.
 */
public class LocationFetcher {

    /** Stand-in for the location source. */
    public enum LocationSource {
        DEVICE, IP
    }

    /** Stand-in for the location listener. */
    public interface LocationListener {
        void onLocationFetched(boolean ok, LocationFetcher manager);

        void onGeographyInfoFetched(boolean ok, LocationFetcher manager);
    }

    private final Context context;
    private Location location;

    public LocationFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Fetches the location from the given source. */
    public void fetchLocation(final LocationSource source, final LocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Location found = source == LocationSource.DEVICE ? lastKnown() : byIp();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            location = found;
                        }
                        listener.onLocationFetched(found != null, LocationFetcher.this);
                    }
                });
            }
        }).start();
    }

    /** The fetched location. */
    public Location getLocation() {
        return location;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            }
        } catch (SecurityException ignored) {
        }
        return best;
    }

    private Location byIp() {
        try {
            JSONObject json = new JSONObject(com.ihs.d.WeatherQuery.fetch("/location"));
            Location ip = new Location("ip");
            ip.setLatitude(json.getDouble("lat"));
            ip.setLongitude(json.getDouble("lon"));
            return ip;
        } catch (Exception ignored) {
            return null;
        }
    }
}
