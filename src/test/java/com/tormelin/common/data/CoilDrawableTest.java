/*
 * Tests an image loader built on CoilDrawable against a local HTTP server that serves small
 * generated PNG and GIF images and counts each request. setUp registers a DataCache factory that
 * builds CoilDrawable instances. It then gets the pullover through DrawablePulloverFactory and
 * creates a Robolectric activity to host ImageViews. Every load goes through `load`, which pumps
 * the main looper until the listener fires. Server hit counts and cache lookups then show whether
 * an image came from the network, memory or disk. tearDown clears the QA host map and the
 * pullover's cache and stops the server, so no test sees another's state.
 */
package com.tormelin.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.filekey.FileKeyer;
import coil.Coil;
import coil.disk.DiskCache;
import coil.request.CachePolicy;
import coil.request.Options;
import coil.request.Parameters;
import coil.request.Tags;
import coil.size.Scale;
import coil.size.Size;
import com.sun.net.httpserver.HttpServer;
import com.tormelin.ApplicationInit;
import com.tormelin.setting.qaconfig.QAConfigHelp;
import com.tormelin.testsupport.Run;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoilDrawableTest {
    /**
     * Atomic because the HttpServer handler increments it on the server's thread while the test
     * reads it on its own. One served request adds one, so a value of 1 after two loads proves the
     * second load never reached the network.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private Context context;
    private HttpServer server;
    private String base;
    private IDrawablePullover pullover;
    private Activity activity;

    /**
     * Encodes a blank 8x6 RGB image in the given ImageIO format, which gives real, decodable bytes
     * without any test resources.
     */
    private static byte[] image(String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    private void serve(String path, String format) throws IOException {
        // The body is encoded once per path; every request to that path gets the same bytes.
        byte[] body = image(format);
        // Each request counts a hit, then answers 200 with the exact length and an image/<format>
        // content type. Closing the body stream ends the exchange.
        server.createContext(path, ex -> {
            hits.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "image/" + format);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ApplicationInit.appContext = context;
        // Port 0 lets the OS pick a free port on loopback; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/a.png", "png");
        serve("/b.gif", "gif");
        server.start();
        // The real port is read back from the server because 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Must run before createDrawablePullover below, which builds its pullover through this
        // factory. Both create methods return a new CoilDrawable on the test context, and release
        // does nothing.
        DataCache.registerFactory(new DataFactory() {
            @Override
            public Object create(Context c) {
                return create();
            }

            @Override
            public IDrawablePullover create() {
                return new CoilDrawable(context);
            }

            @Override
            public void release(Object obj) {
            }
        });
        pullover = DrawablePulloverFactory.createDrawablePullover();
        // A set-up activity gives the ImageViews a window and view tree to live in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the mapping that qaHostMapSendsTheRequestToTheMappedHost installs, and empties
        // the pullover's cache so cached images do not carry into the next test.
        QAConfigHelp.setHostMap(Collections.emptyMap());
        pullover.clearCache(context);
        server.stop(0);
    }

    private ImageView imageView() {
        // Each call adds a new 40x30 view to the activity's content, so repeated loads can target
        // distinct views.
        ImageView view = new ImageView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(40, 30));
        return view;
    }

    /** Runs the main looper until the listener is called; returns the drawable it got. */
    private Drawable load(Consumer<IDrawablePullover.onDrawablePullListener> call) throws InterruptedException {
        // One-element arrays, because the listener lambda can only capture effectively final
        // locals; it writes its results through them.
        Drawable[] result = new Drawable[1];
        boolean[] done = new boolean[1];
        call.accept((drawable, url) -> {
            result[0] = drawable;
            done[0] = true;
        });
        // Polls for up to 10 s of real time. Each pass advances the main looper by 10 ms so posted
        // callbacks run, then sleeps 5 ms so background fetch and decode threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        if (!done[0]) {
            throw new AssertionError("listener not called");
        }
        // Can be null if the listener was handed a null drawable; callers assert on it.
        return result[0];
    }

    @Test
    public void urlLoadsIntoImageViewAndSecondLoadHitsMemoryCache() throws Exception {
        String url = base + "/a.png";
        ImageView view = imageView();
        assertNotNull(load(l -> pullover.pullForImageView(url, view, l)));
        assertNotNull(view.getDrawable());
        assertNotNull(pullover.getFromMemory(url));

        // A second load into a fresh view is served from memory, so the server count stays at 1.
        assertNotNull(load(l -> pullover.pullForImageView(url, imageView(), l)));
        assertEquals(1, hits.get());

        // Clearing DataCache's memory cache also empties the pullover's memory lookup, so both use
        // the same cache.
        DataCache.getInstance().clearMemoryCache();
        assertNull(pullover.getFromMemory(url));
    }

    @Test
    public void aCachedFileLeavesItsEntryFreeToRewrite() throws Exception {
        String url = base + "/a.png";
        assertNotNull(load(l -> pullover.pullForImageView(url, imageView(), l)));
        assertNotNull(pullover.getFile(url));
        // Coil's openEditor returns null while another edit holds the key, so a non-null editor
        // shows getFile left the entry free. abort releases it again without writing anything.
        DiskCache.Editor editor = Coil.imageLoader(context).getDiskCache().openEditor(url);
        assertNotNull(editor);
        editor.abort();
    }

    @Test
    public void otherProcessorsGetTheirOwnBitmap() throws Exception {
        String url = base + "/a.png";
        // Two processors on the same URL produce 2x2 and 3x3 bitmaps. If processed results shared
        // the URL's cache entry, the second call would get the 2-wide bitmap back. The
        // three-argument listener is adapted to the two-argument one that load expects.
        Drawable two = load(l -> pullover.pullDrawable(context, url, 0, b -> Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888),
                null, (state, d, u) -> l.onPullDrawable(d, u)));
        Drawable three = load(l -> pullover.pullDrawable(context, url, 0, b -> Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888),
                null, (state, d, u) -> l.onPullDrawable(d, u)));
        assertEquals(2, ((BitmapDrawable) two).getBitmap().getWidth());
        assertEquals(3, ((BitmapDrawable) three).getBitmap().getWidth());
    }

    @Test
    public void localFileIsKeyedByItsPath() throws Exception {
        File file = new File(context.getCacheDir(), "cover.png");
        Files.write(file.toPath(), image("png"));
        assertNotNull(load(l -> pullover.pullForImageView(file.getPath(), imageView(), l)));
        // The memory entry is found under the plain file path.
        assertNotNull(pullover.getFromMemory(file.getPath()));
    }

    @Test
    public void fileKeyerKeysByPathOrPathAndModifiedTime() throws Exception {
        File file = new File(context.getCacheDir(), "k.bin");
        Files.write(file.toPath(), new byte[]{1});
        // Fixes the modified time so the keyed string is known. Options only has to satisfy key's
        // signature.
        file.setLastModified(1_700_000_000_000L);
        Options options = new Options(context, Bitmap.Config.ARGB_8888, null, Size.ORIGINAL, Scale.FIT,
                false, false, false, null, new Headers.Builder().build(), Tags.EMPTY, Parameters.EMPTY,
                CachePolicy.ENABLED, CachePolicy.ENABLED, CachePolicy.ENABLED);
        // Without the time flag the key is the path alone; with it, the time in milliseconds
        // follows a colon, e.g. ".../k.bin:1700000000000".
        assertEquals(file.getPath(), new FileKeyer(false).key(file, options));
        assertEquals(file.getPath() + ":1700000000000", new FileKeyer(true).key(file, options));
    }

    @Test
    public void displayGifCallsItsListener() throws Exception {
        assertNotNull(load(l -> pullover.displayGif(base + "/b.gif", imageView(), l)));
    }

    @Test
    public void qaHostMapSendsTheRequestToTheMappedHost() throws Exception {
        // Maps a host under the reserved .invalid name, which cannot resolve, to the loopback
        // server. A successful load with exactly one hit shows the request went to the mapped
        // host.
        QAConfigHelp.setHostMap(Collections.singletonMap("img.invalid", "127.0.0.1:" + server.getAddress().getPort()));
        assertNotNull(load(l -> pullover.pullForImageView("http://img.invalid/a.png", imageView(), l)));
        assertEquals(1, hits.get());
    }

    @Test
    public void pausedLoaderWaitsForResume() throws Exception {
        // While paused, loadImage must not fetch. After 300 ms and an idle looper the server has
        // still seen no request.
        pullover.pause();
        boolean[] loaded = new boolean[1];
        pullover.loadImage(base + "/a.png", (drawable, url) -> loaded[0] = true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hits.get());
        // Resuming, then loading again, must deliver this load; the paused one is then awaited
        // separately.
        assertNotNull(load(l -> {
            pullover.resume();
            pullover.loadImage(base + "/a.png", l);
        }));
        // Both were released together, in no set order.
        Run.until(() -> loaded[0], 5000);
    }
}
