/*
 * Searches the device audio library through MediaStore and turns each matching row into a
 * MusicObject. executeForData or executeForPath builds an SQL selection, stores the callback and
 * starts makeQueryAsync. That task queries the external and internal audio tables through
 * createCursor and reads the merged rows off the main thread. Results are added to the
 * allMusicFiles list inherited from BaseFileLoader, which this class never clears, and
 * deleteObject removes entries from it. The callback hears onPreNotify, then onRunningNotify from
 * the background thread, then onPostNotify on the main thread.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.app.Activity;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

import quabetro.freemusic.mp3musicdownload.utils.LogUtil;

public class GetMusicFiles extends BaseFileLoader {

    public void deleteObject(MusicObject ob) {
        allMusicFiles.remove(ob);
    }

    /**
     * The last entry is a quoted string literal, so every row carries a constant column naming the
     * table it came from.
     */
    private static final String[] INTERNAL_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };
    private static final String[] EXTERNAL_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };

    public GetMusicFiles(Activity cxt) {
        super();
        this.context = cxt;
    }

    /**
     * Matches the key anywhere in the title. Single quotes are doubled, so a key like Don't
     * becomes '%Don''t%' and stays inside the SQL literal. Rows under system/media and rows of
     * 2000 ms or less are excluded in both branches; with no key, only those two filters apply.
     */
    public void executeForData(String searchKey, String arg1,
                               onTaskNotify mTaskNotify1) {
        this.mTaskNotify = mTaskNotify1;
        String selection = (MediaStore.Audio.Media.TITLE);
        if (searchKey != null && searchKey.length() > 0) {
            selection += (" LIKE '%" + searchKey.replace("'", "''") + "%' and _data not LIKE '%system/media%' and duration>2000");
        } else {
            selection = MediaStore.Audio.Media.DATA + " not LIKE '%system/media%' and duration >2000";
        }
        new makeQueryAsync().execute(selection);
    }


    /**
     * Uses the same filters as executeForData, but matches the key against the file path in _data,
     * so a folder name also selects the files inside that folder.
     */
    public void executeForPath(String searchKey, String arg1,
                               onTaskNotify mTaskNotify1) {
        this.mTaskNotify = mTaskNotify1;
        String selection = (MediaStore.Audio.Media.DATA);
        if (searchKey != null && searchKey.length() > 0) {
            selection += (" LIKE '%" + searchKey.replace("'", "''") + "%' and _data not LIKE '%system/media%' and duration>2000");
        } else {
            selection += " not LIKE '%system/media%' and duration >2000";
        }


        LogUtil.printLog("executeForPath", selection);
        new makeQueryAsync().execute(selection);

    }

    /**
     * selectionArgs is an empty array, so the selection string must carry every value inline.
     * External rows come before internal ones, and each part is ordered by mOrderBy on its own;
     * the merged result is not re-sorted. startManagingCursor ties the cursor's lifetime to the
     * activity.
     */
    private Cursor createCursor(final Activity context, String selection) throws Exception {

        final ArrayList<Object> selectionList = new ArrayList<Object>();
        final String[] selectionArgs = selectionList.toArray(new String[selectionList.size()]);

        final MergeCursor cursor = new MergeCursor(new Cursor[]{
                getExternalAudioCursor(context, selection, selectionArgs),
                getInternalAudioCursor(context, selection, selectionArgs)
        });
        context.startManagingCursor(cursor);
        return cursor;
    }

    private Cursor getInternalAudioCursor(final Activity context, String selection, String[] selectionArgs) {
        final Uri baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        final Cursor cursor = context.getContentResolver().query(baseUri, INTERNAL_COLUMNS, selection, selectionArgs, mOrderBy);
        return cursor;
    }

    private Cursor getExternalAudioCursor(final Activity context, String selection, String[] selectionArgs) throws Exception {

        final Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final Cursor cursor = context.getContentResolver().query(baseUri, EXTERNAL_COLUMNS, selection, selectionArgs, mOrderBy);
        return cursor;
    }

    public class makeQueryAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... searchQuery) {
            try {
                // A failed query is swallowed here. If datacursor is then null, the task returns
                // before onRunningNotify, though onPostExecute still sends onPostNotify.
                datacursor = createCursor(context, searchQuery[0]);
            } catch (Exception e) {
            }

            if (datacursor == null)
                return null;
            if (datacursor.moveToFirst()) {
                do {
                    // Stays empty when the DATA column is missing, and the MusicObject is then
                    // built from an empty path.
                    String fullPath = "";
                    try {
                        int dataColumn = datacursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        fullPath = datacursor.getString(dataColumn);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // Audio rows get an empty duration string; only the thumbnail, title, artist
                    // and path come from the cursor here.
                    MusicObject song = new MusicObject(getThumbUri(datacursor),
                            getString(datacursor, MediaStore.Audio.Media.TITLE),
                            getString(datacursor, MediaStore.Audio.Media.ARTIST),
                            "",
                            fullPath
                    );
                    song.mId = getMID(datacursor);
                    allMusicFiles.add(song);
                }
                while (datacursor.moveToNext());
            }
            if (mTaskNotify != null)
                mTaskNotify.onRunningNotify();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mTaskNotify != null)
                mTaskNotify.onPreNotify();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mTaskNotify != null)
                mTaskNotify.onPostNotify();
        }
    }

}
