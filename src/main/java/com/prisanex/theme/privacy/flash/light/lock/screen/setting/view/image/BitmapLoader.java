/*
 * Loads images from file paths, content URIs or http(s) URLs and turns them into bitmaps scaled
 * and rotated to a requested size. loadScaledBitmap first opens the source only to read its
 * dimensions and rotation angle, then closes it and chooses a subsampling factor. It then has
 * decodeWithRetry reopen the source for the real decode, because the first stream has already been
 * consumed. After an OutOfMemoryError, decodeWithRetry raises the sample size and tries again.
 * openStream picks a reader by URI scheme, and every opener returns null instead of throwing when
 * the source cannot be opened.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.BitmapUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader
{

    /**
     * Loads a scaled image from the supplied URI.
     * 
     * @param uri
     *            network url, content uri or local file uri
     * @return Bitmap the bitmap created
     */
    public static Bitmap loadScaledBitmap( Context context, Uri uri, int requestedWidth, int requestedHeight )
    {
        InputStream stream = openStream( context, uri );
        Bitmap retBitmap = null;
        if ( stream == null )
        {
            return retBitmap;
        }

        // The angle is read before decoding so that computeSampleSize can swap the image's sides
        // and scaleAndRotate can turn the result.
        int angle = ImageRotation.getDegrees( context, uri );

        int[] size = new int[2];
        // Reading the bounds consumes the stream, which is why it is closed here and never reused
        // for decoding.
        boolean hasSize = readImageBounds( stream, size );
        int sampleSize = 1;
        StreamUtils.close( stream );

        if ( hasSize )
        {
            // The 20% margin keeps the sampled image a little larger than requested before the
            // final exact scale. Example: a 4000x3000 image requested at 1000x750 gives a target
            // of 1200x900; both ratios are 3.33, ceil gives 4, and the decode comes out at
            // 1000x750.
            int detectWidth = (int) ( requestedWidth * 1.2 );
            int detectHeight = (int) ( requestedHeight * 1.2 );
            // A zero or negative requested dimension keeps inSampleSize at 1, so the image decodes at
            // full size.
            if ( requestedWidth > 0 && requestedHeight > 0 )
            {
                sampleSize = computeSampleSize( size[0], size[1], detectWidth, detectHeight, angle );
            }

            Options options = createDecodeOptions();
            options.inSampleSize = sampleSize;
            retBitmap = decodeWithRetry( context, uri, options, requestedWidth, requestedHeight, angle, 0 );
        }
        // Null when the source could not be opened or its bounds could not be read.
        return retBitmap;
    }

    /**
     * Each OutOfMemoryError adds one to inSampleSize on the same Options object and recurses with
     * retry + 1. Retries 0 through 20 are tried, so there are at most 21 attempts before null is
     * returned. The caller's options are changed in place.
     */
    static Bitmap decodeWithRetry( Context context, Uri uri, Options options, int requestedWidth, int requestedHeight, int angle, int retry )
    {
        Bitmap retBitmap = null;
        if ( retry > 20 )
        {
            return null;
        }
        InputStream stream = openStream( context, uri );
        if ( stream == null )
        {
            return null;
        }
        try
        {
            retBitmap = BitmapFactory.decodeStream( stream, null, options );
            StreamUtils.close( stream );
            // Scaling and rotation happen only when both requested sides are positive. Otherwise
            // the decoded bitmap is returned as the decoder produced it.
            if ( null != retBitmap && requestedWidth > 0 && requestedHeight > 0 )
            {
                Bitmap scaledBitmap = BitmapUtils.scaleAndRotate( retBitmap, requestedWidth, requestedHeight, angle );
                // scaleAndRotate may hand back its input unchanged. Recycling only when a
                // different bitmap came back keeps the returned bitmap usable.
                if ( retBitmap != scaledBitmap )
                {
                    retBitmap.recycle();
                    retBitmap = scaledBitmap;
                }
            }
        }
        catch ( OutOfMemoryError e )
        {
            // If memory ran out inside decodeStream, retBitmap is still null here. If it ran out
            // inside scaleAndRotate, retBitmap holds the full decode, and that is freed before the
            // retry.
            System.gc();
            StreamUtils.close( stream );
            if ( retBitmap != null )
            {
                retBitmap.recycle();
            }
            options.inSampleSize++;
            retBitmap = decodeWithRetry( context, uri, options, requestedWidth, requestedHeight, angle, retry + 1 );
        }
        return retBitmap;
    }

    public static InputStream openStream( Context context, Uri uri )
    {
        if ( uri == null )
        {
            return null;
        }
        InputStream result = null;
        String scheme = uri.getScheme();

        // A URI without a scheme is treated as a plain file path. Schemes not listed here give
        // null.
        if ( scheme == null || "file".equals( scheme ) )
        {
            result = openFileStream( uri.getPath() );
        }
        else if ( "content".equals( scheme ) )
        {
            result = openContentStream( context, uri );
        }
        else if ( "http".equals( scheme ) || "https".equals( scheme ) )
        {
            result = openHttpStream( uri );
        }
        return result;
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. When either side is not
     * positive, for example in a format the decoder cannot read, it returns false and leaves
     * imageSize unchanged. imageSize needs at least two slots.
     */
    public static boolean readImageBounds( InputStream stream, int[] imageSize )
    {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream( stream, null, options );
        if ( options.outHeight > 0 && options.outWidth > 0 )
        {
            imageSize[0] = options.outWidth;
            imageSize[1] = options.outHeight;
            return true;
        }
        return false;
    }

    /**
     * Only called with positive requested sides, so the divisions are safe. The larger ratio,
     * rounded up, is used so that both sides fit the target. For example, 3000/1200 = 2.5 becomes
     * 3, and an image smaller than the target gives 1.
     */
    private static int computeSampleSize( int imageWidth, int imageHeight, int requestedWidth, int requestedHeight, int angle )
    {
        int temp = 0;
        // A rotated image swaps its width and height
        if ( angle != 0 && angle != 180 )
        {
            temp = imageWidth;
            imageWidth = imageHeight;
            imageHeight = temp;
        }
        double widthRatio = (double) imageWidth / requestedWidth;
        double heightRatio = (double) imageHeight / requestedHeight;
        return (int) Math.ceil( Math.max( widthRatio, heightRatio ) );
    }

    /**
     * A missing file is logged and returned as null.
     */
    static InputStream openFileStream( String fileName )
    {
        InputStream iStream = null;
        try
        {
            iStream = new FileInputStream( fileName );
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }

        return iStream;
    }

    static InputStream openContentStream( Context context, Uri uri )
    {
        InputStream iStream = null;
        try
        {
            iStream = context.getContentResolver().openInputStream( uri );
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        return iStream;
    }

    /**
     * Redirects are followed by hand through recursion on the Location header. Because the URL is
     * parsed again each time, a redirect can switch between http and https, which
     * HttpURLConnection's own redirect handling does not do.
     */
    static InputStream openHttpStream( Uri uri )
    {
        InputStream iStream = null;
        URL url = null;
        try
        {
            url = new URL( uri.toString() );
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
            return iStream;
        }
        HttpURLConnection conn = null;

        try
        {
            conn = (HttpURLConnection) url.openConnection();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            return iStream;
        }

        conn.setInstanceFollowRedirects( false );
        int respCode = 0;
        try
        {
            respCode = conn.getResponseCode();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            conn.disconnect();
            return iStream;
        }

        if ( respCode == HttpURLConnection.HTTP_MOVED_PERM || respCode == HttpURLConnection.HTTP_MOVED_TEMP
                || respCode == HttpURLConnection.HTTP_SEE_OTHER )
        {
            String location = conn.getHeaderField( "Location" );
            conn.disconnect();
            // Only 301, 302 and 303 are handled this way. Other status codes fall through to
            // getInputStream.
            return openHttpStream( Uri.parse( location ) );
        }
        else
        {
            try
            {
                // The body is read from the same connection; closing the stream releases it. An
                // error status throws here.
                iStream = conn.getInputStream();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                conn.disconnect();
                return iStream;
            }
        }
        return iStream;
    }

    /**
     * inScaled off means screen density does not resize the result, so only inSampleSize and the
     * later scale decide the size. ARGB_8888 costs 4 bytes per pixel. The 16 KB buffer is reused
     * by the decoder while it reads.
     */
    static BitmapFactory.Options createDecodeOptions()
    {
        Options options = new Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        return options;
    }
}
