/*
 * Asks the Android media scanner to index the given paths and calls the listener once, on the main
 * thread, when the last path in the array reports done. An empty array completes at once on the
 * calling thread.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Scanner {


    public Scanner(Context context, final String[] allPath, final OnCompleteListener onCompleteListener){
        if(allPath.length == 0){
            if(onCompleteListener!=null)
            onCompleteListener.onComplete();
        } else {
            MediaScannerConnection.scanFile(context, allPath, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // Completion depends on the array's final path, matched by string
                            // equality, so the callback fires when that path reports even if other
                            // paths are still being scanned.
                            if(path.equals(allPath[allPath.length-1])){
                                if(onCompleteListener!=null)
                                // Scan results arrive on a background thread; listeners update views.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        onCompleteListener.onComplete();
                                    }
                                });
                            }
                        }
                    });
        }

    }

}
