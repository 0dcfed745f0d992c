// Stands in for the servers the app reaches: the config server (appconfig.example), the ccMixter
// query API, the Jamendo API, the audio files their results link to, and ReactiveNetwork's
// connectivity check. The JVM's proxy settings bring the app's own URLs here (see Host).
package host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Both search APIs answer from data/catalogue.json: ccMixter filters by tags (all given) and
 * search words (any word in title or artist) and pages by offset / limit; Jamendo filters by
 * tag_idstr (a tag, or a word of the title) and file_class and pages by n / pn (1-based). Every
 * audio file they link to is the same MP3 made by Host.mp3().
 */
class StandInServer extends Dispatcher {

    static class Track {
        String title;
        String artist;
        List<String> tags;
        String license;
        String license_url;
        List<String> formats;
    }

    static final List<Track> CATALOGUE = new Gson().fromJson(Host.data("catalogue.json"),
            new TypeToken<List<Track>>() {
            }.getType());
    static final Set<String> AUDIO_URLS = new HashSet<>();

    static {
        for (int i = 0; i < CATALOGUE.size(); i++) {
            for (String format : CATALOGUE.get(i).formats) {
                AUDIO_URLS.add(ccmUrl(CATALOGUE.get(i), format));
                AUDIO_URLS.add(jmdUrl(i, format));
            }
        }
    }

    private static final byte[] AUDIO = Host.mp3();
    private final Gson gson = new Gson();
    private final boolean tunnel;

    /** tunnel: the https side, which first answers CONNECT and then speaks TLS. */
    StandInServer(boolean tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public MockResponse peek() {
        return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl u = HttpUrl.parse(target.startsWith("/") ? "https://" + request.getHeader("Host") + target : target);
        String url = u.toString();
        Host.requests.add(url);
        String where = u.scheme() + "://" + u.host() + u.encodedPath();
        if (where.equals("https://appconfig.example/com.example.musicapp.json")) {
            return json(Host.config);
        } else if (where.equals("http://ccmixter.org/api/query")) {
            return json(gson.toJson(ccMixter(u)));
        } else if (u.host().equals("api.jamendo.com") && u.encodedPath().startsWith("/get2/")) {
            return json(gson.toJson(jamendo(u)));
        } else if (where.equals("http://clients3.google.com/generate_204")) {
            return new MockResponse().setResponseCode(204);
        } else if (AUDIO_URLS.contains(url)) {
            return new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(new Buffer().write(AUDIO));
        }
        // Any other URL gets 404 here instead of reaching its real host.
        return new MockResponse().setResponseCode(404);
    }

    private List<Object> ccMixter(HttpUrl u) {
        List<String> tags = words(u.queryParameter("tags"));
        List<String> search = words(u.queryParameter("search"));
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.size(); i++) {
            Track t = CATALOGUE.get(i);
            if (!t.tags.containsAll(tags) || !anyIn(search, t.title + " " + t.artist)) continue;
            List<Object> files = new ArrayList<>();
            for (String format : t.formats) {
                Map<String, Object> formatInfo = new LinkedHashMap<>();
                formatInfo.put("media-type", "audio");
                formatInfo.put("default-ext", format);
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("file_name", slug(t.artist) + "_-_" + slug(t.title) + "." + format);
                file.put("file_format_info", formatInfo);
                // Every file reports the size of the one shared MP3, whatever its format or track.
                file.put("file_filesize", String.format(Locale.US, "%.1f KB", AUDIO.length / 1024.0));
                file.put("download_url", ccmUrl(t, format));
                files.add(file);
            }
            Map<String, Object> upload = new LinkedHashMap<>();
            upload.put("upload_id", i + 1);
            upload.put("upload_name", t.title);
            upload.put("user_name", slug(t.artist));
            upload.put("user_real_name", t.artist);
            upload.put("upload_tags", "," + String.join(",", t.tags) + ",");
            upload.put("artist_page_url", "http://ccmixter.org/people/" + slug(t.artist));
            upload.put("license_name", t.license);
            upload.put("license_url", t.license_url);
            upload.put("files", files);
            found.add(upload);
        }
        return page(found, number(u, "offset", 0), number(u, "limit", 10));
    }

    private List<Object> jamendo(HttpUrl u) {
        List<String> keys = words(u.queryParameter("tag_idstr"));
        String fileClass = u.queryParameter("file_class");
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.size(); i++) {
            Track t = CATALOGUE.get(i);
            boolean matches = keys.isEmpty();
            for (String key : keys) {
                matches |= t.tags.contains(key) || t.title.toLowerCase(Locale.US).contains(key);
            }
            for (String format : t.formats) {
                String cls = format.equals("mp3") || format.equals("ogg") ? format + "1" : format;
                if (!matches || (fileClass != null && !fileClass.equals(cls))) continue;
                Map<String, Object> track = new LinkedHashMap<>();
                track.put("name", t.title);
                track.put("artist_name", t.artist);
                track.put("stream", jmdUrl(i, format));
                // Each track reports the length of the one MP3 that is served for every stream,
                // not its own; the real Jamendo API reports each track's own length.
                track.put("duration", Host.servedMs() / 1000);
                track.put("license_name", t.license);
                track.put("license_url", t.license_url);
                // dispatch answers this image link with 404, so an artist picture never loads from
                // here.
                track.put("artist_image", "http://api.jamendo.com/images/" + slug(t.artist) + ".jpg");
                track.put("file_class", cls);
                found.add(track);
            }
        }
        int n = number(u, "n", 10);
        return page(found, (Math.max(1, number(u, "pn", 1)) - 1) * n, n);
    }

    private static String ccmUrl(Track t, String format) {
        return "http://ccmixter.org/content/" + slug(t.artist) + "/" + slug(t.artist) + "_-_" + slug(t.title) + "." + format;
    }

    private static String jmdUrl(int index, String format) {
        return "http://api.jamendo.com/stream/" + (index + 1) + "." + format;
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
    }

    private static List<String> words(String param) {
        List<String> words = new ArrayList<>();
        for (String w : (param == null ? "" : param.toLowerCase(Locale.US)).split("[\\s,+]+")) {
            if (w.length() > 0) words.add(w);
        }
        return words;
    }

    private static boolean anyIn(List<String> words, String text) {
        for (String w : words) {
            if (text.toLowerCase(Locale.US).contains(w)) return true;
        }
        return words.isEmpty();
    }

    private static int number(HttpUrl u, String name, int fallback) {
        try {
            return Integer.parseInt(u.queryParameter(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<Object> page(List<Object> all, int from, int count) {
        from = Math.max(0, from);
        return from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + Math.max(0, count)));
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
