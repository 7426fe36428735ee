/*
 * Reads the target address from remote config, turns the map into a JSON string on the caller's
 * thread, and queues the POST on one background thread so callers never wait on the network. init
 * must run before sendFeedback, because the executor exists only after it; later init calls keep
 * the first executor. Queued sends run one at a time, in the order they were submitted, and a
 * failure is only logged.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.feedback;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends feedback (a map such as "Content", "Email") as JSON by HTTP POST to the address the
 * shipped config names at Application/Feedback/Url. Fire-and-forget: nothing reads a result.
 */
public class FeedbackManager {
    private static ExecutorService executor;

    public static synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static void sendFeedback(Map<String, String> feedback) {
        // A null or empty address drops the feedback with a warning before anything is queued.
        final String address = com.ihs.commons.config.RemoteConfig.getString("Application", "Feedback", "Url");
        if (TextUtils.isEmpty(address)) {
            com.ihs.commons.utils.HSLog.w("Feedback", "no feedback address configured");
            return;
        }
        // The body becomes a plain string here, so later changes to the caller's map don't alter
        // what is sent.
        final String body = new JSONObject(feedback).toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(address, body);
            }
        });
    }

    private static void post(String address, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Both limits are 10 000 ms; without them a stalled server could hold the only worker
            // thread and leave every later send queued behind it.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's reply; the code is only logged.
            com.ihs.commons.utils.HSLog.d("Feedback", "sent, response " + connection.getResponseCode());
        } catch (IOException e) {
            com.ihs.commons.utils.HSLog.w("Feedback", "send failed: " + e);
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
