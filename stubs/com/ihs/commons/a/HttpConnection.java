/*
 * Downloads the URL into the set file on a new thread, with 15 s connect and read timeouts, then
 * posts the result to the listener on the main thread. A response code outside 200..299 still
 * reports finished, with isSucceeded false and nothing written. Only a thrown exception reports
 * failure.
 */
package com.ihs.commons.a;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.utils.ConnectionError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SDK's HTTP connection: startAsync() downloads the URL into the file given by setDownloadFile
 * on a worker thread (HttpURLConnection), then tells the listener on the main thread: finished
 * (isSucceeded, getResponseCode, getResponseMessage) or failed (with an error value).
 */
public class HttpConnection {

    public interface ConnectionListener {
        void onConnectionFinished(HttpConnection connection);

        void onConnectionFailed(HttpConnection connection, ConnectionError error);
    }

    private final String url;
    private File file;
    private ConnectionListener listener;
    private volatile int responseCode;
    private volatile String responseMessage;
    private volatile boolean succeeded;

    public HttpConnection(String url) {
        this.url = url;
    }

    public void setDownloadFile(File file) {
        this.file = file;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void startAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        responseCode = connection.getResponseCode();
                        responseMessage = connection.getResponseMessage();
                        if (responseCode >= 200 && responseCode < 300) {
                            InputStream in = connection.getInputStream();
                            OutputStream out = new FileOutputStream(file);
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                            out.close();
                            in.close();
                            succeeded = true;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = new ConnectionError(String.valueOf(e));
                }
                final ConnectionError failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failure == null) {
                            listener.onConnectionFinished(HttpConnection.this);
                        } else {
                            listener.onConnectionFailed(HttpConnection.this, failure);
                        }
                    }
                });
            }
        }).start();
    }
}
