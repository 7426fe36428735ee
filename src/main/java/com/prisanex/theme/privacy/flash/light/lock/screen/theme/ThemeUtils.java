/*
 * Static helpers for building theme content from other installed packages and for calling methods
 * by name through reflection. Layout inflation uses a package context that is created only when
 * the package's signature matches this app's, while wallpaper loading reads a fixed asset file
 * with no such check. Failures are printed and turned into a null return rather than thrown, so
 * callers must test for null.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThemeUtils {

    /**
     * Inflates a layout, by resource name, from another installed package. Returns null if that
     * package is not found, its signature does not match or it has no layout by that name.
     */
    public static View inflatePackageLayout(String packageName, String layoutName, ViewGroup parent) {
        Context packageContext = null;
        try {
            if (hasMatchingSignature(packageName)) {
                // Including code lets the inflater load the other package's own view classes named
                // in its layout.
                packageContext = com.ihs.app.framework.HSApplication.getContext().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageContext != null) {
            int layoutId = packageContext.getResources().getIdentifier(layoutName, "layout", packageName);
            // getIdentifier returns 0 when the package has no layout of that name.
            if (layoutId == 0) {
                return null;
            }
            // Inflating through the package context resolves the layout's resources in that
            // package; with attachToRoot false, parent only supplies layout params and the view is
            // returned unattached.
            return LayoutInflater.from(packageContext).inflate(layoutId, parent, false);
        } else {
            return null;
        }
    }

    private static boolean hasMatchingSignature(String packageName) {
        PackageManager pm = com.ihs.app.framework.HSApplication.getContext().getPackageManager();
        // Only an exact SIGNATURE_MATCH counts; every other result, including an unknown package,
        // gives false.
        return pm.checkSignatures(com.ihs.app.framework.HSApplication.getContext().getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public static Bitmap loadPackageWallpaper(String packageName) {
        Bitmap ret = null;
        Context packageContext = null;
        try {
            packageContext = com.ihs.app.framework.HSApplication.getContext().createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageContext != null) {
            try {
                // A package without this asset makes open throw an IOException, which is caught
                // and leaves ret null.
                InputStream is = packageContext.getAssets().open("wallpaper.jpg");
                if (is != null) {
                    Drawable d = Drawable.createFromStream(is, null);
                    is.close();
                    ret = BitmapUtils.drawableToBitmap(d);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void setReportHandler(Object view, Handler reportHandler) {
        // Calls setReportHandler(Handler) by reflection, so any object with a public method of
        // that signature works without sharing a type; if the method is missing, the error is
        // printed and the call is skipped.
        invokeMethod(view, "setReportHandler", new Class[]{Handler.class}, new Object[]{reportHandler});
    }

    public static Object invokeMethod(Object object, String methodName) {
        if (object == null) {
            return null;
        }
        try {
            // getMethod sees only public methods, inherited ones included; a missing method, an
            // access failure or an exception thrown inside the method all end in null.
            Method m = object.getClass().getMethod(methodName);
            return m.invoke(object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeMethod(Object object, String methodName, Class[] args, Object[] values) {
        Object ret = null;
        try {
            Method method = object.getClass().getMethod(methodName, args);
            ret = method.invoke(object, values);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
