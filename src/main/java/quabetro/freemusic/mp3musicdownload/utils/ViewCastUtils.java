/*
 * Finds a child view by id as an ImageView, returning null instead of throwing when the lookup or
 * cast fails.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.view.View;
import android.widget.ImageView;

public class ViewCastUtils {
    public static ImageView getimageView(View view, int id) {
        try {
            return (ImageView) view.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }
}
