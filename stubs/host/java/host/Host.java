// Stands in for the phone around the app: the servers (StandInServer, reached through the JVM's
// proxy settings), MediaStore (MediaStoreProvider), MediaPlayer's media info, the user's
// storage-permission grant, a few tagged MP3s in the Music folder, and the system starting the
// services the app asks for.
package host;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.robolectric.Shadows.shadowOf;

/**
 * {@link #install()} in every Robolectric test's @Before and in the start. The servers start once
 * per sandbox and live for the JVM; everything else is set again for each test.
 */
public final class Host {

    /** What the config server answers; install() resets it to data/config.json. */
    public static volatile String config;
    /** URLs asked of the servers since the last install(), in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** folder in Music, title, artist, album */
    private static final String[][] DEVICE_MUSIC = {
            {"Road Trip", "Highway Sun", "The Lowlands", "Road Trip"},
            {"Road Trip", "Dust and Chrome", "The Lowlands", "Road Trip"},
            {"Road Trip", "Motel Neon", "Mira Vale", "Road Trip"},
            {"Piano Evenings", "Candle Waltz", "Lena Holt", "Piano Evenings"},
            {"Piano Evenings", "Slow Snow", "Lena Holt", "Piano Evenings"},
    };
    private static final char[] PASSWORD = "host-stand-in".toCharArray();
    private static MockWebServer http;
    private static MockWebServer https;
    private static File trustStore;
    private static long servedMs = -1;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Host() {
    }

    public static void install() {
        try {
            if (http == null) startServers();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-ins did not start", e);
        }
        config = data("config.json");
        requests.clear();
        services.clear();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                String source = ReflectionHelpers.getField(dataSource, "dataSource");
                long ms = source.startsWith("http") ? (StandInServer.AUDIO_URLS.contains(source) ? servedMs() : -1)
                        : lengthMs(new File(source.replaceFirst("^file://", "")));
                return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 50);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // one storage tree, as on a phone: Robolectric keeps the public folders (Music...) apart
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        for (String[] m : DEVICE_MUSIC) {
            File file = new File(new File(music, m[0]), m[1] + ".mp3");
            if (!file.exists()) writeMp3(file, m[1], m[2], m[3]);
        }
    }

    /**
     * Lets the main looper run until the screen settles: in rounds of 100 ms (looper clock and real
     * time, so background threads can post back), until half a second passes with nothing due
     * within the next second, or ten seconds at most.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0, quiet = 0; round < 100 && quiet < 5; round++) {
            startServices();
            looper.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            quiet = looper.isIdle() && !hasStartedService() && (next == 0 || next > SystemClock.uptimeMillis() + 1000) ? quiet + 1 : 0;
        }
    }

    /**
     * Does what the system does for Context.startService: creates the named service once, then
     * hands it each start intent.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The service of that class the app has started, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    /** Destroys the services started so far, as the system does when the app's process ends. */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    private static boolean hasStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
    }

    /** A valid MP3 of about 5.2 s without tags: 200 frames of 417 bytes (128 kbit/s, 44.1 kHz). */
    public static byte[] mp3() {
        byte[] mp3 = new byte[200 * 417];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0x64;
        }
        return mp3;
    }

    /** Writes mp3() to target with an ID3v2.4 tag (title, artist, album), making its folders. */
    public static File writeMp3(File target, String title, String artist, String album) {
        File raw = null;
        try {
            raw = File.createTempFile("host", ".mp3");
            Files.write(raw.toPath(), mp3());
            Mp3File mp3 = new Mp3File(raw.getPath());
            ID3v24Tag tag = new ID3v24Tag();
            tag.setTitle(title);
            tag.setArtist(artist);
            tag.setAlbum(album);
            mp3.setId3v2Tag(tag);
            target.getParentFile().mkdirs();
            mp3.save(target.getPath());
            return target;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (raw != null) raw.delete();
        }
    }

    /** A minimal MP4 (ftyp and a moov with an mvhd box) whose duration MediaStore reads. */
    public static byte[] mp4(int durationMs) {
        ByteBuffer mp4 = ByteBuffer.allocate(16 + 8 + 108);
        mp4.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        mp4.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0);
        mp4.putInt(1000).putInt(durationMs);
        return mp4.array();
    }

    static long servedMs() {
        if (servedMs < 0) {
            try {
                File f = File.createTempFile("served", ".mp3");
                Files.write(f.toPath(), mp3());
                servedMs = lengthMs(f);
                f.delete();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return servedMs;
    }

    private static long lengthMs(File f) {
        try {
            return new Mp3File(f.getPath()).getLengthInMilliseconds();
        } catch (Exception e) {
            return -1;
        }
    }

    static String data(String name) {
        try (InputStream in = Host.class.getResourceAsStream("/" + name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException("test resource " + name, e);
        }
    }

    private static void startServers() throws Exception {
        http = new MockWebServer();
        http.setDispatcher(new StandInServer(false));
        http.start();
        https = new MockWebServer();
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.setDispatcher(new StandInServer(true));
        https.start();
    }

    /**
     * One certificate for appconfig.example per JVM, kept in files beside the trust store, so
     * that every Robolectric sandbox (each has its own copy of this class) serves the one the
     * trust store names.
     */
    private static HeldCertificate certificate() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "host-stand-in-" + ProcessHandle.current().pid());
        File keyStore = new File(dir, "key.p12");
        trustStore = new File(dir, "trust.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        if (keyStore.exists()) {
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, PASSWORD);
            }
            X509Certificate cert = (X509Certificate) keys.getCertificate("server");
            return new HeldCertificate(new KeyPair(cert.getPublicKey(), (PrivateKey) keys.getKey("server", PASSWORD)), cert);
        }
        HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName("appconfig.example").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, PASSWORD);
        trust.setCertificateEntry("appconfig.example", held.certificate());
        keys.load(null, PASSWORD);
        keys.setKeyEntry("server", held.keyPair().getPrivate(), PASSWORD, new Certificate[]{held.certificate()});
        dir.mkdirs();
        dir.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD);
        }
        try (OutputStream out = new FileOutputStream(keyStore)) {
            keys.store(out, PASSWORD);
        }
        trustStore.deleteOnExit();
        keyStore.deleteOnExit();
        return held;
    }
}
