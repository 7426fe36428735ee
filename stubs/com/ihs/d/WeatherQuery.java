package com.ihs.d;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the weather SDK's query: asks the weather source at the address the config names
 * (Application/Weather/SourceUrl), GET <url>/weather?lat=..&lon=.. or <url>/weather?id=<city>,
 * and hands the answer (the JSON text WeatherResult reads) to the listener on the main thread. A source that
 * does not answer, or answers anything else, is reported as a failure (false, null).
 */
public class WeatherQuery {

    private final String query;
    private final WeatherQueryListener listener;

    public WeatherQuery(double latitude, double longitude, WeatherQueryListener listener) {
        this.query = "lat=" + latitude + "&lon=" + longitude;
        this.listener = listener;
    }

    public WeatherQuery(String queryId, WeatherQueryListener listener) {
        String id;
        try {
            id = URLEncoder.encode(queryId, "UTF-8");
        } catch (Exception e) {
            id = queryId;
        }
        this.query = "id=" + id;
        this.listener = listener;
    }

    /** Starts the query. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WeatherResult result = WeatherResult.fromText(fetch("/weather?" + query));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQueryFinished(result != null, result);
                        }
                    }
                });
            }
        }).start();
    }

    /** GET of a path on the weather source; null when it does not answer with 200. */
    public static String fetch(String path) {
        String base = com.ihs.commons.config.RemoteConfig.getString("Application", "Weather", "SourceUrl");
        if (base == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
