/*
 * Closes an input stream without throwing: a null stream is passed over, and an IOException from
 * close is printed and swallowed, so callers can use it in finally blocks.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.image;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
