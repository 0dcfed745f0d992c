// Stand-in for the maker's download module: a queue of downloads fetched with OkHttp.
package download.manager.arc.DownloadManager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.manager.arc.model.FileInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DownloadBind {

    public static final int WAITING = 0;
    public static final int DOWNLOADING = 1;
    public static final int DONE = 2;
    public static final int FAILED = 3;

    public static class Item {
        public final FileInfo fileInfo;
        public int state = WAITING;

        Item(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }
    }

    /** Only touched on the main thread. */
    private static final List<Item> queue = new ArrayList<>();
    private static Runnable onChange;

    public static String getFolderPath(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Downloads");
        if (!folder.exists()) folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Queues the download; it starts now when autoStart, else when tapped in AppListActivity. */
    public static void downloadQueeInit(Context context, FileInfo fileInfo, boolean autoStart) {
        Item item = new Item(fileInfo);
        queue.add(item);
        if (autoStart) {
            start(context, item);
        } else {
            changed();
        }
        Toast.makeText(context, (autoStart ? "Download started: " : "Download queued: ") + fileInfo.getName(), Toast.LENGTH_SHORT).show();
    }

    public static List<Item> getQueue() {
        return queue;
    }

    /** Called on the main thread whenever a download is added or changes state; null to stop. */
    public static void setOnChange(Runnable runnable) {
        onChange = runnable;
    }

    /**
     * Fetches the URL on a background thread into a temporary file next to pathToSave/name.extension,
     * renames it into place and rescans it; any failure marks the item failed.
     */
    public static void start(Context context, final Item item) {
        final Context appContext = context.getApplicationContext();
        item.state = DOWNLOADING;
        changed();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File target = new File(item.fileInfo.pathToSave, item.fileInfo.getName() + "." + item.fileInfo.extension);
                File temp = new File(target.getPath() + ".part");
                boolean ok = false;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(item.fileInfo.url).build()).execute();
                    try {
                        if (response.isSuccessful()) {
                            BufferedSink sink = Okio.buffer(Okio.sink(temp));
                            try {
                                sink.writeAll(response.body().source());
                            } finally {
                                sink.close();
                            }
                            ok = temp.renameTo(target);
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!ok) temp.delete();
                final boolean done = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            MediaScannerConnection.scanFile(appContext, new String[]{target.getAbsolutePath()}, null, null);
                        }
                        item.state = done ? DONE : FAILED;
                        changed();
                    }
                });
            }
        }).start();
    }

    private static void changed() {
        if (onChange != null) onChange.run();
    }
}
