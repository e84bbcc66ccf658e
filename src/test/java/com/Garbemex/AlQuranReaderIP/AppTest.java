/*
 * Base for the Robolectric tests: before each test it serves a four-page book and its three-surah
 * index over a local HTTP server, and after each test it stops that server. Subclasses reach
 * stored data through data, drive activities with start, idle and the click helpers, and read
 * results from started intents, the latest dialogs and drawn pixels. The server records every
 * request path and can be held on gate, so a test can check whether a download happened or keep
 * one pending; setOnline switches the connectivity the app sees.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.Garbemex.ImageDownloaderUtils.MemoryData;
import com.Garbemex.Objects.BookIndex;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up: a book web service on the port that strings.xml names, serving a four-page book
 * with three surahs (pages 1, 2 and 4), each page a solid colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * One ARGB value per page, page n using COLORS[n - 1]; pixel checks compare against these.
     */
    static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application as the activities under test, so it reads and writes the same
     * stored data.
     */
    final AppDataManager data = new AppDataManager(app);
    /**
     * Request path to response body; a path missing here is answered 404.
     */
    final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Filled from the server's handler threads, hence a concurrent list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * While set, every request waits for it to count down, keeping a download in flight; volatile
     * so handler threads see the test thread's assignment.
     */
    volatile CountDownLatch gate;
    /**
     * JSON arrays built in startServer and passed on as intent extras.
     */
    String pages = "[", index = "[";
    private HttpServer server;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
	for (int i = 1; i <= 4; i++) {
	    // Every page has the same submit time and a 60x90 solid image served under the path of
	    // url(i).
	    pages += (i > 1 ? "," : "") + "{\"Id\":" + i + ",\"GImage\":\"p" + i + ".png\",\"DateSubmit\":\"2014-05-01 10:00:00\"}";
	    served.put(path(url(i)), png(i, 60, 90));
	}
	String[][] surahs = {{"1", "1", "7", "Al-Fatiha", "The Opening", "الفاتحة"}, {"2", "2", "286", "Al-Baqarah", "The Cow", "البقرة"},
		{"3", "4", "200", "Aal-E-Imran", "The Family of Imran", "آل عمران"}};
	for (int i = 0; i < surahs.length; i++) {
	    index += (i > 0 ? "," : "") + String.format("{\"S_Id\":%s,\"PgNo\":%s,\"Ayats\":%s,\"SurahNameEng\":\"%s\","
		    + "\"SurahNameTrans\":\"%s\",\"SurahNameArab\":\"%s\"}", (Object[]) surahs[i]);
	}
	pages += "]";
	index += "]";
	// The server binds to data_link's host and port, so the index_link and pagebase_link paths are
	// only reached when they name the same host and port.
	served.put(path(app.getString(R.string.data_link)), pages.getBytes("UTF-8"));
	served.put(path(app.getString(R.string.index_link)), index.getBytes("UTF-8"));
	URL base = new URL(app.getString(R.string.data_link));
	server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
	server.createContext("/", exchange -> {
	    requests.add(exchange.getRequestURI().getPath());
	    try {
		if (gate != null) gate.await();
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	    }
	    byte[] body = served.get(exchange.getRequestURI().getPath());
	    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
	    if (body != null) exchange.getResponseBody().write(body);
	    exchange.close();
	});
	server.start();
	// Kept so setOnline(true) can restore the network the test started with.
	network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void stopServer() {
	// Releases any handler still waiting on gate before stopping, so no request thread stays
	// blocked.
	if (gate != null) gate.countDown();
	server.stop(0);
    }

    /** An index list of surahs starting at the given pages. */
    static ArrayList<BookIndex> surahsAt(int... pageNos) {
	ArrayList<BookIndex> list = new ArrayList<BookIndex>();
	for (int page : pageNos) {
	    BookIndex surah = new BookIndex();
	    surah.setPageNo(page);
	    list.add(surah);
	}
	return list;
    }

    String url(int page) {
	// Matches the "p<n>.png" names given as GImage in the pages JSON.
	return app.getString(R.string.pagebase_link) + "p" + page + ".png";
    }

    static String path(String url) throws Exception {
	return new URL(url).getPath();
    }

    static byte[] png(int page, int width, int height) throws Exception {
	BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	for (int x = 0; x < width; x++) {
	    for (int y = 0; y < height; y++) image.setRGB(x, y, COLORS[page - 1]);
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ImageIO.write(image, "png", out);
	return out.toByteArray();
    }

    /** Puts a page image into the app's cache, as a finished download leaves it. */
    void cache(String url, byte[] image) throws Exception {
	// Writes to the exact file MemoryData maps the URL to, so isImagePresent then reports it
	// cached.
	try (FileOutputStream out = new FileOutputStream(new MemoryData(app).getimageFile(url))) {
	    out.write(image);
	}
    }

    ConnectivityManager connectivity() {
	return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void setOnline(boolean online) {
	// A null active network makes ServiceHandler.isOnline return false.
	shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
	return Robolectric.buildActivity(cls, intent).setup().get();
    }

    Intent bookIntent() {
	return new Intent().putExtra("data", pages).putExtra("indexes", index);
    }

    static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
	// Polls every 20 ms, idling the main looper each round so posted results land; on timeout it
	// returns false rather than throwing.
	for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
	    idle();
	    if (condition.getAsBoolean()) return true;
	}
	return false;
    }

    /** Waits for the app to start an activity of the given class, and returns its intent. */
    Intent started(Class<?> cls) throws InterruptedException {
	Intent[] found = new Intent[1];
	idleUntil(() -> {
	    // Drains the whole started-activity queue, keeping the last intent whose class matches and
	    // skipping the rest.
	    for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
		if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
	    }
	    return found[0] != null;
	});
	// Null when no such activity started within ten seconds.
	return found[0];
    }

    static Dialog dialog() {
	return ShadowDialog.getLatestDialog();
    }

    static AlertDialog alert() {
	return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence message(AlertDialog dialog) {
	return shadowOf(dialog).getMessage();
    }

    static void click(Dialog dialog, int id) {
	dialog.findViewById(id).performClick();
	// Idles so work posted by the click has run before the caller checks.
	idle();
    }

    static void click(AlertDialog dialog, int button) {
	dialog.getButton(button).performClick();
	idle();
    }

    /** The colour drawn at the given fraction of the view's width, half-way down. */
    static int pixel(View view, float x) {
	// Draws the whole view off-screen, which gives real pixels under NATIVE graphics mode;
	// example: on a 480-wide view, pixel(view, 0.75f) samples x = 360.
	Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	view.draw(new Canvas(bitmap));
	return bitmap.getPixel((int) (x * view.getWidth()), view.getHeight() / 2);
    }
}
