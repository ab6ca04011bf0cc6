/*
 * Robolectric tests of PreloadTask working with AdxMediaLoader and its PreloadRequest. They cover:
 * a preload of existing media succeeds once, and a later one gets success without replacing the
 * request; a loader without a url fails at once; a missing file reports an error; a newer preload
 * silences an older one; and a server that holds back its answer yields exactly one timeout error.
 * Media are local files or a loopback socket server, so Glide's download runs on its own threads.
 * MainLooper.idleUntil waits for results to reach the main thread, and advanceClock moves the
 * paused looper's clock to fire or pass the timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.ad.testing.MainLooper;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import sg.bigo.ads.api.core.AdError;

@RunWith(RobolectricTestRunner.class)
public class PreloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what reaches a callback: "success" or the error. */
    static final class Recorder implements MediaLoadListeners.LoadCallback {
        /**
         * Results keep their arrival order, so a list holding one entry also proves the callback
         * ran once.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onError(AdError error) {
            results.add(error);
        }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private String media() throws Exception {
        File file = folder.newFile("clip.mp4");
        // Any small file works, since the loader only downloads it into Glide's cache and never
        // decodes it.
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return file.getAbsolutePath();
    }

    private static void advanceClock(long millis) {
        // idleFor advances the paused main looper's clock and runs whatever falls due, such as a
        // posted PreloadTimeoutTask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertError(Object result, int code, int subCode, String message) {
        AdError error = (AdError) result;
        assertEquals(code, error.code);
        assertEquals(subCode, error.subCode);
        assertEquals(message, error.message);
    }

    @Test
    public void preloadOfMediaThatIsThereSucceedsOnceThenLoadsDirectly() throws Exception {
        AdxMediaLoader loader = new AdxMediaLoader(context, media());
        Recorder first = new Recorder();
        new PreloadTask(loader, first).run();
        MainLooper.idleUntil(() -> !first.results.isEmpty());
        // state leaves 0 only in onResourceReady, so this proves the download finished.
        assertNotEquals(0, loader.state);
        // The first request is kept to show that the second preload, made after the media has
        // loaded, leaves it in place.
        AdxMediaLoader.PreloadRequest request = loader.preloadRequest;

        Recorder second = new Recorder();
        new PreloadTask(loader, second).run();
        MainLooper.idleUntil(() -> !second.results.isEmpty());
        // 20 seconds is past the 15-second timeout measured in the last test, so a timeout left
        // pending would add an error here.
        advanceClock(20_000);
        assertEquals(List.of("success"), first.results);
        assertEquals(List.of("success"), second.results);
        assertSame(request, loader.preloadRequest);
    }

    @Test
    public void loaderWithNoUrlReportsThatItCannotStart() {
        // Both 0 and 1 are tried: without a url the preload fails with sub-code 10102 whether or
        // not the loader has loaded before.
        for (int state : new int[] {0, 1}) {
            AdxMediaLoader loader = new AdxMediaLoader(context, null);
            loader.state = state;
            Recorder callback = new Recorder();
            new PreloadTask(loader, callback).run();
            // Advancing past the timeout before counting shows no second result follows the error.
            advanceClock(20_000);
            assertEquals(1, callback.results.size());
            assertError(callback.results.get(0), 3001, 10102, "Adx media load error when preload");
        }
    }

    @Test
    public void mediaThatFailsToLoadReportsAnError() throws Exception {
        // A path to a file that does not exist makes Glide's download fail, which AdxMediaLoader
        // reports with code 3001.
        AdxMediaLoader loader = new AdxMediaLoader(context, new File(folder.getRoot(), "missing.mp4").getPath());
        Recorder callback = new Recorder();
        new PreloadTask(loader, callback).run();
        MainLooper.idleUntil(() -> !callback.results.isEmpty());
        advanceClock(20_000);
        assertEquals(1, callback.results.size());
        assertEquals(3001, ((AdError) callback.results.get(0)).code);
        // state stays 0 because only a successful load sets it.
        assertEquals(0, loader.state);
    }

    @Test
    public void newerPreloadCancelsTheOlderOne() throws Exception {
        AdxMediaLoader loader = new AdxMediaLoader(context, media());
        Recorder older = new Recorder();
        Recorder newer = new Recorder();
        new PreloadTask(loader, older).run();
        // Both preloads start before the looper runs, so the older one is still pending when the
        // newer begins; it must then get neither success nor a timeout.
        new PreloadTask(loader, newer).run();
        MainLooper.idleUntil(() -> !newer.results.isEmpty());
        advanceClock(20_000);
        assertEquals(List.of(), older.results);
        assertEquals(List.of("success"), newer.results);
    }

    @Test
    public void mediaWithNoAnswerTimesOutOnce() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 picks a free port, and a backlog of 1 serves the single connection; the server
        // listens on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    in.read(new byte[4096]);
                    // Counting down after reading the request tells the test that Glide's fetch
                    // has reached the server and is in flight.
                    requested.countDown();
                    // The reply is held back until the test has let the timeout fire.
                    answer.await();
                    OutputStream out = socket.getOutputStream();
                    // A minimal HTTP reply with a four-byte body and Connection: close lets the
                    // late download complete.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nclip"
                            .getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                    // the test fails on its own asserts
                }
            });
            thread.start();
            String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/clip.mp4";
            AdxMediaLoader loader = new AdxMediaLoader(context, url);
            Recorder callback = new Recorder();
            new PreloadTask(loader, callback).run();
            MainLooper.idleUntil(() -> requested.getCount() == 0);

            // With the clock paused, 14,999 ms leaves the timeout one millisecond short and the
            // next millisecond fires it, so it falls 15,000 ms after the preload started.
            advanceClock(14_999);
            assertEquals(List.of(), callback.results);
            advanceClock(1);
            assertEquals(1, callback.results.size());
            assertError(callback.results.get(0), 3001, 10103, "Adx media load timeout when preload");

            // the late answer still loads the media, but the spent request passes nothing on
            answer.countDown();
            // The wait is on state, not on the callback, because the callback has to stay silent;
            // state leaves 0 only once the late download completes.
            MainLooper.idleUntil(() -> loader.state != 0);
            assertEquals(1, callback.results.size());
            // join bounds the wait for the server thread, which ends after writing its reply.
            thread.join(5_000);
        }
    }
}
