/*
 * Formats times and file sizes and changes files on disk for the media lists. convertTime turns a
 * count of seconds into hours:minutes:seconds through twoDigitString, and getDurationString joins
 * two such values. copyFiles streams one file into another, and renameFile renames a file within
 * its folder. renameDialog wraps renameFile in a dialog that keeps the original extension, using
 * getFileExt to split it off and add it back.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class FileUtil {

    /**
     * Both arguments are seconds; 65 and 3725 give "00:01:05/01:02:05".
     */
    public static String getDurationString(int current, int total) {
        return convertTime(current) + "/" + convertTime(total);
    }

    /**
     * Splits the seconds into whole hours, leftover minutes and leftover seconds; 3725 gives 1, 2
     * and 5, so "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    public static String convertTime(int mDuration) {
        int hours, minutes, seconds;
        hours = mDuration / 3600;
        minutes = (mDuration % 3600) / 60;
        seconds = mDuration % 60;
        return (twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds));
    }

    /**
     * Any exception from the formatter yields the fixed text "0 BYTES" instead of propagating.
     */
    public static String getFileSizeInFormat(long size) {
        try {
            return FileSizeFormatter.formatFileSize(size);
        } catch (Exception e) {
            return "0 BYTES";
        }
    }

    /**
     * File.length is 0 for a missing file, and the catch turns a failure such as a null path into
     * 0 as well.
     */
    public static long getFileSize(String path) {
        try {
            return new File(path).length();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the text after the last dot, so "/music/a.b.mp3" gives "mp3". With no dot,
     * lastIndexOf is -1 and the whole string comes back.
     */
    public static String getFileExt(String filePath) {
        return filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
    }

    /**
     * Pads values below 10 with one leading zero, so 7 gives "07" and 12 stays "12".
     */
    private static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Copies in 1 KB chunks. Both streams are closed even if read or write throws.
     */
    public static void copyFiles(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Only len bytes of each chunk
            // are written, so a short last read copies no stale bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Returns false when a file with the new name already sits in the same folder or the source is
     * gone, and otherwise the result of File.renameTo. newname is a bare name, resolved against
     * the source's parent directory.
     */
    public static boolean renameFile(File sourceFile, String newname) {
        if (new File(sourceFile.getParent(), newname).exists()) {
            return false;
        }
        File newName = null;
        if (sourceFile.exists()) {
            newName = new File(sourceFile.getParent(), newname);
            boolean r = false;
            if (sourceFile.exists()) {
                r = sourceFile.renameTo(newName);
            }
            return r;
        } else {
            return false;
        }

    }


    public static void renameDialog(final MusicObject obj, final Context ctx) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle("Rename");
        alert.setMessage(obj.getFileName());

        // Set an EditText view to get user input
        final EditText input = new EditText(ctx);
        final String path = obj.getFilePath();
        // The last path segment is the file name, e.g. "song.mp3" for "/sdcard/Music/song.mp3",
        // which the next step trims to "song".
        String tempName = path.split("/")[path.split("/").length - 1];
        // Only a trailing "." + ext is removed; the quote keeps the dot literal.
        tempName = tempName.replaceAll(Pattern.quote("." + FileUtil.getFileExt(path)) + "$", "");
        input.setText(tempName);

        alert.setView(input);
        alert.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                File sourceFile = new File(path);
                // The original extension is appended again, so typing "track" renames "song.mp3"
                // to "track.mp3"; the extension cannot be changed from this dialog.
                String newfileName = input.getText().toString() + "." + FileUtil.getFileExt(path);
                boolean r = FileUtil.renameFile(sourceFile, newfileName);
                if (!r) {
                    Toast.makeText(ctx, "File name exist or Invalid Name..", Toast.LENGTH_SHORT).show();
                } else {
                    File orig = new File(path);
                    String newPath = orig.getParent() + "/" + input.getText();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                Toast.makeText(ctx, "File saved into " + path, Toast.LENGTH_SHORT).show();
            }
        });
        alert.create().show();

    }
}
