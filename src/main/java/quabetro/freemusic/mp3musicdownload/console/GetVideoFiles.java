/*
 * Searches the device video library through MediaStore and collects the matches as MusicObject
 * entries. executeForData builds a selection on the display name and starts makeQueryAsync, which
 * shows a blocking progress dialog and reads the merged external and internal video rows off the
 * main thread. The task converts each duration to hh:mm:ss and keeps only files larger than
 * MIN_VIDEO_SIZE bytes, appending them to the inherited allMusicFiles list. The callback gets
 * onRunningNotify from the background thread and onPostNotify after the dialog closes, but no
 * onPreNotify.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

public class GetVideoFiles extends BaseFileLoader {

    public void deleteObject(MusicObject ob) {
        allMusicFiles.remove(ob);
    }

    /**
     * Compared with the byte count from File.length, so a file of 10 bytes or less is dropped,
     * including one whose path cannot be read and so reports 0.
     */
    public static final int MIN_VIDEO_SIZE = 10;
    private static final String[] INTERNAL_COLUMNS = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.ARTIST,
            MediaStore.Video.VideoColumns.ALBUM,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DURATION,
            "\"" + MediaStore.Video.Media.INTERNAL_CONTENT_URI + "\""
    };
    private static final String[] EXTERNAL_COLUMNS = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.ARTIST,
            MediaStore.Video.VideoColumns.ALBUM,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DURATION,
            "\"" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "\""
    };

    public GetVideoFiles(Activity cxt) {
        super();
        this.context = cxt;
    }

    /**
     * Matches the key anywhere in DISPLAY_NAME and doubles single quotes so the key stays inside
     * the SQL literal. Without a key, only the filter of more than 2000 ms applies. Unlike the
     * audio search, no system/media exclusion is added.
     */
    public void executeForData(String searchKey, String arg1,
                               onTaskNotify mTaskNotify1) {
        this.mTaskNotify = mTaskNotify1;
        String selection = (MediaStore.Video.Media.DISPLAY_NAME);
        if (searchKey != null && searchKey.length() > 0) {
            selection += (" LIKE '%" + searchKey.replace("'", "''") + "%' and duration>2000");
        } else {
            selection = "duration >2000";
        }
        new makeQueryAsync().execute(selection);
    }


    /**
     * The empty selectionArgs means every value is inlined in the selection, and each of the two
     * queries is ordered by mOrderBy on its own.
     */
    private Cursor createCursor(final Activity context, String selection) throws Exception {

        final ArrayList<Object> selectionList = new ArrayList<Object>();
        final String[] selectionArgs = selectionList.toArray(new String[selectionList.size()]);

        // External rows come first, then internal rows.
        final MergeCursor cursor = new MergeCursor(new Cursor[]{
                getExternalVideoCursor(context, selection, selectionArgs),
                getInternalVideoCursor(context, selection, selectionArgs)
        });
        context.startManagingCursor(cursor);
        return cursor;
    }

    public Cursor getInternalVideoCursor(final Activity context, String selection, String[] selectionArgs) {
        final Uri baseUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        final Cursor cursor = context.getContentResolver().query(baseUri, INTERNAL_COLUMNS, selection, selectionArgs, mOrderBy);
        return cursor;
    }

    /**
     * Being static, this method can be called without a loader instance, which also means mOrderBy
     * must be a static member of BaseFileLoader.
     */
    public static Cursor getExternalVideoCursor(final Activity context, String selection, String[] selectionArgs) {

        final Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final Cursor cursor = context.getContentResolver().query(baseUri, EXTERNAL_COLUMNS, selection, selectionArgs, mOrderBy);
        return cursor;
    }

    public class makeQueryAsync extends AsyncTask<String, Void, Void> {
        ProgressDialog mProgressDialog;

        @Override
        protected Void doInBackground(String... searchQuery) {
            try {
                datacursor = createCursor(context, searchQuery[0]);
                // A null cursor, or any exception outside the per-row guards, ends the scan here.
                // Rows already added stay in the list, and onRunningNotify still runs.
                if (datacursor.moveToFirst()) {
                    do {

                        String fullPath = "";
                        // In milliseconds. It stays 0 if the column cannot be read, which shows as
                        // 00:00:00.
                        long duration = 0;
                        try {
                            int dataColumn = datacursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                            fullPath = datacursor.getString(dataColumn);

                            int durationColumn = datacursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                            duration = datacursor.getLong(durationColumn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // convertTime takes seconds, so 125000 ms becomes 125 and "00:02:05".
                            // The integer division truncates, so 1999 ms shows as "00:00:01".
                            MusicObject musicObject = new MusicObject(getThumbUri(datacursor),
                                    getString(datacursor, MediaStore.Video.Media.DISPLAY_NAME),
                                    "",
                                    FileUtil.convertTime((int) (duration / 1000)),
                                    fullPath
                            );
                            if (musicObject.getFileSize() > MIN_VIDEO_SIZE) allMusicFiles.add(musicObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    while (datacursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mTaskNotify != null)
                mTaskNotify.onRunningNotify();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The final false makes the dialog non-cancelable by the user, so its cancel listener
            // normally runs only from the cancel() call in onPostExecute.
            mProgressDialog = ProgressDialog.show(context, "Video Searching...",
                    "Please Wait", true, false);

            mProgressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dialog.cancel also fires the cancel listener, whose cancel(true) has no effect once
            // the task has finished; onPostNotify follows.
            mProgressDialog.cancel();
            if (mTaskNotify != null)
                mTaskNotify.onPostNotify();
        }
    }

}
