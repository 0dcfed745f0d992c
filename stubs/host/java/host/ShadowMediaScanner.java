// Stands in for the device's media scanner behind MediaScannerConnection.scanFile (Robolectric's
// own shadow only records the paths and never calls back).
package host;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * As on a device, each path is reported to the listener from a background thread, with its
 * MediaStore content URI, or null when the file is gone or is not media. robolectric.properties
 * applies it to the tests and the start.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    /**
     * mimeTypes is ignored here; the device's scanner takes it as a type hint.
     */
    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    if (callback != null) callback.onScanCompleted(path, MediaStoreProvider.uriFor(path));
                }
            }
        }, "media-scanner").start();
    }
}
