/*
 * File locations under the app's storage, plus stream helpers. rootDir picks the folder,
 * getRootDir makes sure it exists, and getFile and openFile resolve relative paths under it,
 * reporting missing folders or files as FileNotFoundException. saveBitmap and copy write through
 * streams and always close them through close, logging failures instead of throwing. The image
 * cache lives apart, under the cache dir.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file root: external files dir, else internal. It holds /wallpaper.jpg,
 * /blurwallpaper.jpg, /local/<name> and /fonts/<name>.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static File rootDir() {
        Context context = com.ihs.app.framework.HSApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        // The external files dir is null when shared storage is unavailable, so the internal files
        // dir is the fallback. Neither is created here.
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getRootDir() throws FileNotFoundException {
        File dir = rootDir();
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, which would otherwise read as a failure.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getPath());
        }
        return dir;
    }

    // The file must already exist.
    public static File getFile(String relativePath) throws FileNotFoundException {
        return openFile(relativePath, false);
    }

    // With create, makes the file and its folders; without, the file must already exist.
    public static File openFile(String relativePath, boolean create) throws FileNotFoundException {
        // getRootDir runs first, so a root that cannot be created fails before the relative path
        // is used.
        File file = new File(getRootDir(), relativePath);
        if (create) {
            // The result of mkdirs is ignored here. If the parent still cannot be made,
            // createNewFile throws, and that becomes a FileNotFoundException.
            file.getParentFile().mkdirs();
            try {
                // createNewFile returns false and leaves an existing file as it is, so opening
                // with create never truncates.
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(file.getPath() + ": " + e.getMessage());
            }
        } else if (!file.isFile()) {
            // Without create, a directory at the path also fails, because isFile is false for a
            // directory.
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The bitmap is written as JPEG at quality 90, and JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "saveBitmap failed", e);
        } finally {
            // The finally block also runs when the FileOutputStream constructor failed. out is
            // then still null, and close does nothing.
            close(out);
        }
    }

    public static void copy(InputStream in, OutputStream out) {
        // Data moves in 8 KB chunks. read may return fewer bytes than the buffer holds, so only n
        // bytes are written, and -1 ends the loop.
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "copy failed", e);
        } finally {
            // Both streams are closed even after a failure, so the caller hands over in and out on
            // every call.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    public static File getImageCacheDir() throws FileNotFoundException {
        File dir = new File(com.ihs.app.framework.HSApplication.getContext().getCacheDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getPath());
        }
        return dir;
    }

    // Where a downloaded font lives: a URL and its bare file name give the same file.
    public static File fileForUrl(String url) {
        File dir = new File(rootDir(), "fonts");
        dir.mkdirs();
        // Everything after the last '/' is the file name, so ".../fonts/a.ttf" and "a.ttf" both
        // map to fonts/a.ttf. With no '/', lastIndexOf gives -1 and the whole string is used.
        return new File(dir, url.substring(url.lastIndexOf('/') + 1));
    }

    public static boolean isValidFile(File file) {
        // A zero-length file counts as invalid, such as a file that was created but never written
        // to.
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }
}
