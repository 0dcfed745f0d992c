/*
 * Fetches a page of openly licensed tracks from one of two music servers on a background thread
 * and hands them to a listener as BookMarks. The caller builds the query URL with createServerUrl,
 * then runs the task with that URL as its only argument. The server type set in the constructor is
 * kept in a static field, so both the URL builder and the fetch follow the most recently
 * constructed task. onPreExecute calls processInit, doInBackground downloads and parses the JSON
 * keeping only files in the supported format, and onPostExecute passes the list to processFinish.
 */
package quabetro.freemusic.mp3musicdownload.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.module.File;
import quabetro.freemusic.mp3musicdownload.module.JmdMusic.JmdAllMusic;
import quabetro.freemusic.mp3musicdownload.module.JmdMusic.Jmmusic;
import quabetro.freemusic.mp3musicdownload.module.MusicObjects;
import quabetro.freemusic.mp3musicdownload.module.Musicobj;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.utils.LogUtil;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ArcMusicApi2 extends AsyncTask<String, Void, ArrayList<BookMarks>> {

    /**
     * Called on the UI thread: processInit before the download, processFinish with the result
     * after it. onPostExecute passes an ArrayList<BookMarks>, so Java picks the more specific
     * overload and this task never calls the Object version.
     */
    public interface AsyncResponse {
        void processFinish(ArrayList<BookMarks> output);
        void processFinish(Object output);
        void processInit();
    }

    public static final int SERVER_TYPE_CCM = 0;
    public static final int SERVER_TYPE_JMND = 1;

    Context context = null;

    /**
     * Static, so every instance and the static createServerUrl share it; each new task overwrites
     * the value for all of them.
     */
    private static int mServerType;
    private AsyncResponse delegate = null;

    public ArcMusicApi2(AsyncResponse delegate, Context context, int serverType) {
        this.delegate = delegate;
        this.context = context;
        mServerType = serverType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (delegate != null) {
            delegate.processInit();
        }
    }

    /**
     * The search key is URL-encoded; the tag, one of the app's categories, is appended as is.
     * Empty tag or key omits that parameter.
     */
    private static String  creatUrlCCM(String searchKey, int offset, String tag, int limit){

        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("http://ccmixter.org/api/query?lic=open");
        mBuilder.append("&limit="+limit);
        mBuilder.append("&f=js");

        if (tag.length()>0){
            mBuilder.append("&tags="+tag);
        }
        if (searchKey.length()>0) {
            mBuilder.append("&search=" + Uri.encode(searchKey));
        }

        mBuilder.append("&search_type=any");
        mBuilder.append("&offset="+offset);
        return mBuilder.toString();
    }

    /**
     * pnCount is Jamendo's page number, counted from 1, and tag is ignored; searchKey is sent,
     * URL-encoded, as tag_idstr.
     */
    private static String  creatUrlJmnd(String searchKey, int pnCount, String tag, int limit){

        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("http://api.jamendo.com/get2/" +
                "file_class+license_name+license_url+artist_image+name+artist_name+stream+duration/track/json/track_album+album_artist+license+file?");
        mBuilder.append("license_id=91");
        mBuilder.append("&n="+limit);

        if (searchKey.length()>0){
            mBuilder.append("&tag_idstr="+Uri.encode(searchKey));
        }

        mBuilder.append("&pn="+pnCount);

        return mBuilder.toString();
    }

    /**
     * For Jamendo the item offset becomes a 1-based page: offset 40 with limit 20 gives pn=3, and
     * offset 0 gives pn=1. A limit of 0 throws ArithmeticException there. Only ccMixter uses the
     * tag.
     */
    public static String createServerUrl(String searchKey, int offset, String tag, int limit) {
        switch (mServerType) {
            case SERVER_TYPE_CCM:{
                return creatUrlCCM(searchKey, offset, tag, limit);
            }
            case SERVER_TYPE_JMND:{
                return creatUrlJmnd(searchKey, offset / limit + 1, tag, limit);
            }
            default:
                return  creatUrlCCM(searchKey, offset, tag, limit);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<BookMarks> output) {

        // An AsyncTask runs only once, so clearing context after the callback drops the task's
        // hold on it without affecting later work.
        if (delegate != null) {
            delegate.processFinish(output);
        }
        context = null;
        super.onPostExecute(output);
    }



    @Override
    protected ArrayList<BookMarks> doInBackground(String... keyApi) {
        ArrayList<BookMarks> allBookmarks = new ArrayList<>();

        // When streaming is off in the app settings, no request is made and an empty list is
        // returned. keyApi[0] must be the full URL; calling with no argument throws.
        if (Notifications.getInstance().getAppSettings().getConfig()
                .getStreaming() == false) return allBookmarks;

        switch (mServerType) {
            case SERVER_TYPE_CCM:  {
                return getCCMData(keyApi[0]);
            }

            case SERVER_TYPE_JMND:  {
                return getJmndData(keyApi[0]);
            }
            default:
                return getCCMData(keyApi[0]);
          }
    }

    private ArrayList<BookMarks> getCCMData(String keyApi) {

        ArrayList<BookMarks> allBookmarks = new ArrayList<>();

        try {
            LogUtil.printLog("response url:", keyApi);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(keyApi).build();

            // A synchronous call, allowed because doInBackground runs off the main thread. Any
            // failure below goes to the empty catch, and the tracks collected so far are returned.
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();

            // The server answers with a bare JSON array, so it is wrapped as the value of a
            // musicobj key to fit MusicObjects for Gson.
            jsonData = "{\"musicobj\":" + jsonData + "}";
            Gson gson = new Gson();
            MusicObjects mObjects = gson.fromJson(jsonData, MusicObjects.class);

            for (Musicobj musicData : mObjects.getMusicobj()) {
                if (musicData.getFiles() != null) {

                    for (File currentFile : musicData.getFiles()) {
                        // A null format info or extension throws here and ends the whole parse,
                        // not just this file.
                        String musicExt = isFileExtMatched(currentFile.getFileFormatInfo().getDefaultExt());

                        if (musicExt.length()>0) {
                            BookMarks mB = new BookMarks(musicData.getUploadName(),
                                    currentFile.getDownloadUrl(), musicData.getUserRealName(),
                                    currentFile.getFileFilesize(), musicData.getLicenseName(),
                                    musicData.getLicenseUrl(), musicData.getArtistPageUrl(), musicExt);
                            // context is still set here because onPostExecute has not run yet.
                            mB.category = MusicConstants.getMusicCategory(context);
                            allBookmarks.add(mB);
                        }
                    }
                } else {
                    LogUtil.printLog("LogUtil", "files are not found from server");
                }
            }
        } catch (Exception e) {

        }
        return allBookmarks;
    }

    private ArrayList<BookMarks> getJmndData(String keyApi) {

        ArrayList<BookMarks> allBookmarks = new ArrayList<>();

        // Jamendo's file_class for mp3 and ogg gets a trailing 1, so mp3 becomes mp31; other
        // formats are sent unchanged. Matching below still uses the unsuffixed format, and mp31
        // passes because it contains mp3.
        String mFormat = MusicConstants.getSupportedFormat(context);
        if(mFormat.equals("mp3")||mFormat.equals("ogg"))
            mFormat = mFormat+"1";

        keyApi += "&file_class="+mFormat;

        try {
            LogUtil.printLog("response url:", keyApi);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(keyApi).build();

            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();

            LogUtil.printLog("response:", jsonData);

            // As with ccMixter, the bare array is wrapped under a jmmusic key so Gson can fill
            // JmdAllMusic.
            jsonData = "{\"jmmusic\":" + jsonData + "}";
            Gson gson = new Gson();
            JmdAllMusic mObjects = gson.fromJson(jsonData, JmdAllMusic.class);

            for (Jmmusic mJmmusic : mObjects.getJmmusic()) {
                // duration conversion from int to String
                String mDuration = "00:00";
                // Hours are dropped: 3725 seconds gives 3725 % 3600 / 60 = 2 minutes and 5
                // seconds, so the result is "02:05". Any failure keeps "00:00".
                try {
                    int seconds = mJmmusic.getDuration();
                    int minutes = seconds % 3600 / 60;
                    seconds = seconds % 60;
                    mDuration = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                } catch (Exception e) {
                }

                String musicExt = isFileExtMatched(mJmmusic.getFileClass());
                if(musicExt.length()>0) {
                    BookMarks mB = new BookMarks(mJmmusic.getName(),
                            mJmmusic.getStream(), mJmmusic.getArtistName(),
                              mDuration, mJmmusic.getLicenseName(),
                            mJmmusic.getLicenseUrl(), mJmmusic.getArtistImage(), musicExt);
                    mB.category = MusicConstants.getMusicCategory(context);
                    allBookmarks.add(mB);
                }
            }


        } catch (Exception e) {

        }
        return allBookmarks;
    }

    /**
     * Returns the supported format when extn contains it as a substring, otherwise an empty
     * string, which callers treat as a mismatch. A null extn throws NullPointerException.
     */
    private String isFileExtMatched(String extn) {
        String mFormat = MusicConstants.getSupportedFormat(context);
        if(extn.contains(mFormat))
            return mFormat;
        else return "";
    }

    /**
     * Builds a six-character string by drawing characters at random, with repetition, from mSalt.
     * An empty mSalt makes charAt(0) throw.
     */
    public static String getSaltString(String mSalt) {
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 6) { // length of the random string.
            int index = (int) (rnd.nextFloat() * mSalt.length());
            salt.append(mSalt.charAt(index));
        }
        return salt.toString();
    }

}
