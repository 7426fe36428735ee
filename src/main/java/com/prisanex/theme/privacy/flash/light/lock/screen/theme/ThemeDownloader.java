/*
 * Downloads one URL at a time to a local file, asynchronously, through an HTTP connection class.
 * Data is written to a sibling .tmp file, which is renamed to the target only after a successful
 * response, so the target path appears only once complete. Outcomes go to one
 * DownloadResultListener together with the URL. Failures before the connection starts (no target
 * file, temp file not created) are reported synchronously from inside download.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import java.io.File;
import java.io.IOException;

public class ThemeDownloader {

    private ThemeDownloader.DownloadResultListener resultListener;
    
    /**
     * Null is ignored, so once a listener is set it cannot be cleared.
     */
    public void setResultListener(ThemeDownloader.DownloadResultListener listener){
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
            notifyFailed(url, "local is NULL");
            return;
        }
        com.ihs.commons.a.HttpConnection connection = new com.ihs.commons.a.HttpConnection(url);
        // For example, a target of /x/font.ttf downloads into /x/font.ttf.tmp.
        final File tempFile = new File(local.getAbsolutePath() + ".tmp");
    
        try {
            // createNewFile returns false without throwing when the file already exists, so a
            // leftover temp file is simply written over.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(url, "temp create failed");
            return;
        }
        connection.setDownloadFile(tempFile);
        connection.setConnectionListener(new com.ihs.commons.a.HttpConnection.ConnectionListener() {
            @Override
            public void onConnectionFinished(com.ihs.commons.a.HttpConnection conn) {
                if ( conn.isSucceeded() )
                {
                    // A failed or interrupted download never reaches this rename and leaves only
                    // the .tmp file.
                    tempFile.renameTo(local);
                    notifySuccess(url);
                    com.ihs.commons.utils.HSLog.d("SharpLog", "onConnectionFinished:" + conn.getResponseMessage());
                }
                else
                {
                    com.ihs.commons.utils.HSLog.d("SharpLog", "Connection Response Code:" + conn.getResponseCode() + " msg:"
                            + conn.getResponseMessage());
                    // A non-success response is reported with its response message as the reason.
                    notifyFailed(url, conn.getResponseMessage());
                }
            }

            @Override
            public void onConnectionFailed(com.ihs.commons.a.HttpConnection conn, com.ihs.commons.utils.ConnectionError error) {
                com.ihs.commons.utils.HSLog.d("SharpLog", "onConnectionFailed:" + error);
                notifyFailed(url, error.toString());
            }
        });
        connection.startAsync();
    }
    
    private void notifySuccess(String url){
        if (resultListener != null){
            resultListener.downloadSuccess(url);
        }
    }
    
    /**
     * Every failure is logged, even when no listener is set.
     */
    private void notifyFailed(String url, String reason){
        com.ihs.commons.utils.HSLog.w("ThemeDownloader", "failed reason : " + reason);
        if (resultListener != null){
            resultListener.downloadFailed(url, reason);
        }
    }
}
