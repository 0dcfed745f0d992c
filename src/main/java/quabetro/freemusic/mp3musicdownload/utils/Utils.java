package quabetro.freemusic.mp3musicdownload.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import download.manager.arc.model.FileInfo;

import java.io.File;
import java.util.Random;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.console.FileUtil;

public class Utils {

    public static boolean checkURL(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    public static void gotoLink(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URI, and nothing
        // here catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendFeedBack(Context context) {
        // A "mailto:" URI without an address limits the chooser to mail apps and leaves the
        // recipient for the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }

    public static void gotoGoogleplayApp(Context context) {
        gotoGoogleplayApp(context, context.getPackageName());
    }

    public static void gotoGoogleplayApp(Context context, String pkg) {
        gotoLink(context, "market://details?id=" + pkg);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The share text gets the web store URL for this package, which opens in any browser.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.base_share_text)
                + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.base_share_title)));
    }

    /**
     * A random number from 0 to n-1.
     */
    public static int randomGenerate(int n) {
        // n must be positive, since nextInt throws IllegalArgumentException for 0 or less. Each
        // call makes a new Random.
        return new Random().nextInt(n);
    }

    /**
     * The text after the last dot, e.g. "mp3" for "/music/song.mp3".
     */
    public static String getExt(String path) {
        return FileUtil.getFileExt(path);
    }

    /**
     * The name of fileInfo made safe for a file name: anything but letters, digits, space, dot,
     * dash and underscore becomes "_". The extension is not added.
     */
    public static String processFileNameForDownload(FileInfo fileInfo) {
        // Example: "AC/DC: Live?" becomes "AC_DC_ Live_". trim runs after the replacement, so it
        // removes only spaces at the ends.
        return fileInfo.getName().replaceAll("[^\\p{L}\\p{N} ._-]", "_").trim();
    }

    public static boolean isFileExist(String path) {
        // Also true when path is a directory.
        return new File(path).exists();
    }

    /**
     * A dialog that cannot be dismissed: it sends to the store page of pkg or exits. Either way
     * the activity finishes.
     */
    public static void showNewAppWarn(final Activity activity, final String pkg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back and outside taps do nothing, so one of the two buttons has to be chosen.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.m_info);
        builder.setTitle(activity.getString(R.string.base_new_app_title));
        builder.setMessage(R.string.base_new_app_msg);
        builder.setPositiveButton(R.string.base_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoGoogleplayApp(activity, pkg);
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.base_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.show();
    }
}
