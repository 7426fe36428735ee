package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import java.io.File;
import java.io.IOException;

/**
 * Writes each download to a ".tmp" sibling and renames it onto the target when the connection
 * finishes successfully. Results go to a single listener.
 */
public class ThemeDownloader {

    private ThemeDownloader.DownloadResultListener resultListener;
    
    public void setResultListener(ThemeDownloader.DownloadResultListener listener){
        // A null listener is ignored and the previous one is kept.
        if (listener != null){
            resultListener = listener;
        }
    }

    public interface DownloadResultListener{
        void downloadSuccess(String url);
        void downloadFailed(String url, String reason);
    }

    public void download(String url, File local){
    
        if (local == null){
            // This failure is reported synchronously, before any connection exists.
            notifyFailed(url, "local is NULL");
            return;
        }
        com.ihs.commons.a.a_2 connection = new com.ihs.commons.a.a_2(url);
        final File tempFile = new File(local.getAbsolutePath() + ".tmp");
    
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(url, "temp create failed");
            return;
        }
        connection.a(tempFile);
        connection.a(new com.ihs.commons.a.a_2.b_2() {
            @Override
            public void a(com.ihs.commons.a.a_2 conn) {
                // Any other outcome reports failure, with conn.e() as the reason.
                if ( conn.c() )
                {
                    tempFile.renameTo(local);
                    notifySuccess(url);
                    com.ihs.commons.f.e.b("SharpLog", "onConnectionFinished:" + conn.e());
                }
                else
                {
                    com.ihs.commons.f.e.b("SharpLog", "Connection Response Code:" + conn.d() + " msg:"
                            + conn.e());
                    notifyFailed(url, conn.e());
                }
            }

            @Override
            public void a(com.ihs.commons.a.a_2 conn, com.ihs.commons.f.d error) {
                com.ihs.commons.f.e.b("SharpLog", "onConnectionFailed:" + error);
                notifyFailed(url, error.toString());
            }
        });
        connection.b();
    }
    
    private void notifySuccess(String url){
        if (resultListener != null){
            resultListener.downloadSuccess(url);
        }
    }
    
    private void notifyFailed(String url, String reason){
        com.ihs.commons.f.e.d("ThemeDownloader", "failed reason : " + reason);
        if (resultListener != null){
            resultListener.downloadFailed(url, reason);
        }
    }
}
