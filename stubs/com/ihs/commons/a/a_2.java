package com.ihs.commons.a;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.f.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SDK's HTTP connection: b() downloads the URL into the file given by a(File)
 * on a worker thread (HttpURLConnection), then tells the listener on the main thread: finished
 * (c() = succeeded, d() = response code, e() = response message) or failed (with an error value).
 */
public class a_2 {

    public interface b_2 {
        void a(a_2 connection);

        void a(a_2 connection, d error);
    }

    private final String url;
    private File file;
    private b_2 listener;
    private volatile int responseCode;
    private volatile String responseMessage;
    private volatile boolean succeeded;

    public a_2(String url) {
        this.url = url;
    }

    public void a(File file) {
        this.file = file;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public boolean c() {
        return succeeded;
    }

    public int d() {
        return responseCode;
    }

    public String e() {
        return responseMessage;
    }

    public void b() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                d error = null;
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
                    error = new d(String.valueOf(e));
                }
                final d failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failure == null) {
                            listener.a(a_2.this);
                        } else {
                            listener.a(a_2.this, failure);
                        }
                    }
                });
            }
        }).start();
    }
}
