/*
 * Serves canned JSON over HTTP on loopback for the weather tests. start binds a free port, records
 * every request under its "path?query" key, and replies 200 with the body stored under that key,
 * or 404 with no body. It then writes the server's URL into the app's RemoteConfig. The static
 * helpers build city JSON, store rows in WeatherDataProvider, edit the config, and poll the main
 * looper until a condition holds.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** A weather source on loopback answering what the test writes; the config's SourceUrl points at it. */
class WeatherSource {
    /**
     * Keys are path plus raw query, such as "/weather?id=oslo". A concurrent map, because server
     * threads read it while the test thread writes.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Set<String> asked = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    WeatherSource start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start for the config
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The key keeps the raw query as sent, so "lat=48.5&lon=2.25" only matches if the
            // parameters come in that order.
            String key = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
            asked.add(key);
            String body = answers.get(key);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // For 404, length -1 means no body. For 200, the exact byte length is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Only after start is the bound port known, and every later app request follows this URL.
        pointConfigAt("http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    boolean asked(String key) {
        return asked.contains(key);
    }

    void stop() {
        server.stop(0);
    }

    /** Sets Application/Weather/SourceUrl in the config the app has read. */
    @SuppressWarnings("unchecked")
    static void pointConfigAt(String url) throws Exception {
        // Reading a value first makes RemoteConfig load its config map, which the reflection below
        // then edits in place.
        com.ihs.commons.config.RemoteConfig.getString("Application", "Weather", "SourceUrl");
        Field field = com.ihs.commons.config.RemoteConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        Map<String, Object> app = (Map<String, Object>) ((Map<String, Object>) field.get(null)).get("Application");
        ((Map<String, Object>) app.get("Weather")).put("SourceUrl", url);
    }

    /** Serves a city at /weather?id=<id> (and at the location query when given). */
    void city(String id, String name, String condition, int c, int f, String locationQuery) {
        // The same JSON is served under the id key, and under the location query too when one is
        // given.
        String json = json(id, name, condition, c, f);
        answers.put("/weather?id=" + id, json);
        if (locationQuery != null) {
            answers.put("/weather?" + locationQuery, json);
        }
    }

    /**
     * For c=21, f=70: the 12:00 hour is 21/70 and the 13:00 RAIN hour is 23/74. Monday runs from
     * 16/61 up to 24/75, Tuesday is a fixed snow day from -3/27 to 1/34, and sunrise 0 with sunset
     * 24.
     */
    static String json(String id, String name, String condition, int c, int f) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"condition\":\"" + condition
                + "\",\"c\":" + c + ",\"f\":" + f + ",\"sunrise\":0,\"sunset\":24,\"hourly\":["
                + "{\"hour\":12,\"condition\":\"" + condition + "\",\"c\":" + c + ",\"f\":" + f + "},"
                + "{\"hour\":13,\"condition\":\"RAIN\",\"c\":" + (c + 2) + ",\"f\":" + (f + 4) + "}],\"daily\":["
                + "{\"weekday\":\"Mon\",\"condition\":\"" + condition + "\",\"lowC\":" + (c - 5) + ",\"lowF\":" + (f - 9)
                + ",\"highC\":" + (c + 3) + ",\"highF\":" + (f + 5) + "},"
                + "{\"weekday\":\"Tue\",\"condition\":\"SNOW\",\"lowC\":-3,\"lowF\":27,\"highC\":1,\"highF\":34}]}";
    }

    /**
     * Stores a city row with no weather; needsUpdate is passed through as given.
     */
    static void saveCity(Context context, String id, String name, int needsUpdate) {
        ContentValues values = new ContentValues();
        values.put("queryId", id);
        values.put("displayName", name);
        values.put("needsUpdate", needsUpdate);
        context.getContentResolver().insert(WeatherDataProvider.CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper, checking, then sleeping 20 ms, which adds
        // up to about 10 s. A condition already true after the first idle returns at once.
        for (int k = 0; k < 500; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
