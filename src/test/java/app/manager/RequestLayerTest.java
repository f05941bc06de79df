/*
 * Drives RequestExecutor and RequestLoader against a local HttpServer that is started before each
 * test and stopped after it, so every request makes a real round trip. The root handler records
 * each request's method, raw query, Content-Type and body in received, and tests read that back
 * after a call. The run helper sends a JSON Content-Type header with no parameters. Later tests
 * feed hand-built ApiResponse objects straight into the loader callbacks and add an echo context
 * for headers and parameters. The last test resets the LocationTracker and ManagerRegistry
 * singletons by reflection before watching location and connectivity changes arrive.
 */
package app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.loader.app.LoaderManager.LoaderCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.api.loader.*;
import app.callback.ApiResponseListener;
import app.callback.StateChecker;

/** RequestExecutor's status handling and RequestLoader's delivery, against a server run here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestLayerTest {

    /**
     * Created fresh in startServer; unreachableServerGivesCodeZero stops it early, and stopServer
     * then stops it again.
     */
    private HttpServer server;
    /**
     * Scheme, loopback host and the port the system picked; it is set only after start, and the
     * handler reads it when it builds the redirect target.
     */
    private String base;
    /**
     * Last request the root handler saw, as method, raw query, Content-Type and body joined by
     * single spaces; a null part prints as the word null.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /status/<code> answers that code with a body; /moved redirects to /status/200.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                byte[] b = new byte[1024];
                // Drains the whole request body in 1 KB chunks before answering; the loop stops
                // when read returns -1 at end of stream.
                for (int n; (n = is.read(b)) > 0; ) in.write(b, 0, n);
            }
            // A request with no query gives null from getRawQuery, and an empty body gives an
            // empty string, which leaves a trailing space at the end.
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + in.toString("UTF-8"));
            if (path.equals("/moved")) {
                // base is read when the request arrives, which is after startServer has set it.
                exchange.getResponseHeaders().add("Location", base + "/status/200");
                // A length of -1 means the reply has headers only and no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            // The status is the last path segment, so /status/404 answers 404; /echo has its own
            // longer context and never reaches this line.
            int code = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            // The body is {"code":N}, so a test can tell which status produced the bytes it got
            // back.
            byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the length, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a new map on each call, because executorSendsHeaderValueAndParametersAsGiven adds an
     * Authorization entry to the map it gets.
     */
    private static HashMap<String, String> json() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Parameters are always null here, and a null body string becomes a null byte array rather
     * than an empty one.
     */
    private ApiResponse run(String path, String method, String body) {
        return new RequestExecutor().execute(new ApiRequestInfo(base + path, method, json(), null,
                body == null ? null : body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void successKeepsBodyAndPostSendsJson() {
        ApiResponse ok = run("/status/200", "POST", "{\"a\":1}");
        assertTrue(ok.isSuccess());
        assertEquals(200, ok.getStatusCode());
        assertArrayEquals("{\"code\":200}".getBytes(StandardCharsets.UTF_8), ok.getBytes());
        // The query is null because none was given; the Content-Type header and the raw JSON body
        // reached the server unchanged.
        assertEquals("POST null application/json {\"a\":1}", received.get());

        // The space in the query reaches the server as %20 in the raw query; this GET has no body,
        // which is why the expected string ends in a space.
        run("/status/201?x=a b", "GET", null);
        assertEquals("GET x=a%20b application/json ", received.get());
    }

    @Test
    public void clientErrorsKeepBodyOthersReadAsFailure() {
        ApiResponse notFound = run("/status/404", "GET", null);
        assertFalse(notFound.isSuccess());
        assertEquals(404, notFound.getStatusCode());
        // A 4xx reply keeps its status code and body even though isSuccess is false.
        assertEquals("{\"code\":404}", new String(notFound.getBytes(), StandardCharsets.UTF_8));

        ApiResponse serverError = run("/status/500", "GET", null);
        assertFalse(serverError.isSuccess());
        // The test expects a 5xx reply to come back as code 0 with no bytes, the same shape as the
        // unreachable server below.
        assertEquals(0, serverError.getStatusCode());
        assertNull(serverError.getBytes());

        // The 302 is followed to /status/200, and the final reply is what the executor returns.
        ApiResponse redirected = run("/moved", "GET", null);
        assertTrue(redirected.isSuccess());
        assertEquals("{\"code\":200}", new String(redirected.getBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void unreachableServerGivesCodeZero() {
        // The server is stopped before the call so the connection fails; the test expects code 0
        // and null bytes rather than an exception.
        server.stop(0);
        ApiResponse down = run("/status/200", "GET", null);
        assertFalse(down.isSuccess());
        assertEquals(0, down.getStatusCode());
        assertNull(down.getBytes());
    }

    @Test
    public void loaderDeliversResultToListener() throws Exception {
        RequestLoader loader = new RequestLoader(RuntimeEnvironment.getApplication(),
                new ApiRequestInfo(base + "/status/200", "GET", json(), null, null));
        AtomicReference<ApiResponse> delivered = new AtomicReference<>();
        androidx.loader.content.Loader.OnLoadCompleteListener<ApiResponse> first = (l, data) -> delivered.set(data);
        loader.registerListener(7, first);
        loader.startLoading();
        // Loading runs off the main thread, so the test idles the main looper and sleeps in 20 ms
        // steps until the reply arrives or 10 seconds pass; on timeout delivered stays null and
        // the next line throws.
        long deadline = System.currentTimeMillis() + 10000;
        while (delivered.get() == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(delivered.get().isSuccess());
        assertEquals("{\"code\":200}", new String(delivered.get().getBytes(), StandardCharsets.UTF_8));

        // A second start hands back the cached reply without a new request.
        received.set(null);
        AtomicReference<ApiResponse> again = new AtomicReference<>();
        // The first listener is removed and loading stopped first, so the next start is seen only
        // by the second listener.
        loader.unregisterListener(first);
        loader.stopLoading();
        loader.registerListener(8, (l, data) -> again.set(data));
        loader.startLoading();
        // A single idle pass with no wait loop, since the stored reply is expected without another
        // network round trip.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(delivered.get(), again.get());
    }
    /**
     * Builds a reply by hand with a given status, success flag and UTF-8 body, so loaders can be
     * fed without the server.
     */
    private static ApiResponse reply(int code, boolean success, String body) {
        ApiResponse r = new ApiResponse();
        r.setStatusCode(code);
        r.setSuccess(success);
        r.setBytes(body.getBytes(StandardCharsets.UTF_8));
        return r;
    }

    @Test
    public void loadersAnswerUnlistedStatusAndEmptyBody() {
        Context c = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // Each callback is recorded as one string, so the test can check both which callback fired
        // and how many times; setErrorListener records nothing.
        ApiResponseListener l = new ApiResponseListener() {
            public void onResponse(int code, byte[] data) { calls.add("response"); }
            public void onError(int code, String message) { calls.add("error " + message); }
            public void setErrorListener(ApiResponse response) { }
        };
        // Every loader gets the same context and listener; FixedUrlLoader also takes a string and
        // an int.
        List<LoaderCallbacks<ApiResponse>> loaders = Arrays.asList(
                new AssignGeoZoneLoader(c, l), new CanDataLoader(c, l),
                new CheckGeoZoneLoader(c, l), new DashboardLoader(c, l),
                new DriverMasterLoader(c, l), new FixedUrlLoader("u", 1, c, l),
                new ForgotPasswordLoader(c, l), new GeoZoneLoader(c, l),
                new GeoZoneVehicleLoader(c, l), new LoginLoader(c, l),
                new OrgListLoader(c, l), new PasswordLoader(c, l),
                new PlaybackHistoryLoader(c, l), new PostConsentLoader(c, l),
                new ProfileLoader(c, l), new ReportsListLoader(c, l),
                new SaveGeoZoneLoader(c, l), new SaveGeoZoneSettingLoader(c, l),
                new SettingLoader(c, l), new UnassignZoneLoader(c, l),
                new UrlLoader(c, l), new VehicleHistoryLoader(c, l),
                new VehicleListLoader(c, l), new VehicleListLoader2(c, l),
                new VehicleSpeedLevelLoader(c, l), new VersionCheckLoader(c, l));
        // onLoadFinished is called directly with a null loader, so each loader's handling of the
        // reply is checked without ever starting it.
        for (LoaderCallbacks<ApiResponse> loader : loaders) {
            // The simple class name labels each assertion, so a failure names the loader.
            String name = loader.getClass().getSimpleName();
            // A 401 with a body is an error; the version check hands any body on as it stands.
            calls.clear();
            // The body's message is denied, but the expected error text is Server Error, so the
            // body's own message is not what gets reported.
            loader.onLoadFinished(null, reply(401, false, "{\"status\":\"failed\",\"message\":\"denied\"}"));
            assertEquals(name, Collections.singletonList(
                    name.equals("VersionCheckLoader") ? "response" : "error Server Error"), calls);
            // A success with an empty body gets one answer (playback hands the empty body on).
            calls.clear();
            loader.onLoadFinished(null, reply(200, true, ""));
            // Only the count is checked, because loaders may answer an empty success through
            // different callbacks.
            assertEquals(name, 1, calls.size());
        }
    }

    @Test
    public void executorSendsHeaderValueAndParametersAsGiven() {
        AtomicReference<String> seen = new AtomicReference<>();
        // Registered on the running server; the longer /echo path wins over the root context, so
        // received is not updated by this request.
        server.createContext("/echo", exchange -> {
            seen.set(exchange.getRequestHeaders().getFirst("Authorization") + " | "
                    + java.net.URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        HashMap<String, String> headers = json();
        // The value holds a slash, a space and equals signs, all of which must reach the server
        // unchanged.
        headers.put("Authorization", "Bearer a/b c==");
        HashMap<String, String> params = new HashMap<>();
        // The value holds &, # and %, which carry meaning in URLs and must not split or cut the
        // query.
        params.put("q", "a&b#c%d");
        ApiResponse ok = new RequestExecutor().execute(new ApiRequestInfo(base + "/echo", "GET", headers, params, null));
        assertTrue(ok.isSuccess());
        // By this assertion, the parameters arrive as a JSON object inside a single query string.
        assertEquals("Bearer a/b c== | {\"q\":\"a&b#c%d\"}", seen.get());
    }

    @Test
    public void locationAndConnectivityChangesReachTheirReaders() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location first = new Location(LocationManager.NETWORK_PROVIDER);
        first.setLatitude(10);
        first.setLongitude(20);
        // Seeds a last known fix of 10, 20, so the 11, 21 read back later can only come from
        // onLocationChanged.
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, first);
        java.lang.reflect.Field tracker = LocationTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        // Clears the static singleton so getInstance builds a new tracker on the LocationManager
        // shadowed above, instead of reusing one from an earlier test.
        tracker.set(null, null);
        LocationTracker t = LocationTracker.getInstance(app);
        Location next = new Location(LocationManager.NETWORK_PROVIDER);
        next.setLatitude(11);
        next.setLongitude(21);
        t.onLocationChanged(next);
        // A delta of 0 means the values must match exactly.
        assertEquals(11, t.getLatitude(), 0);
        assertEquals(21, t.getLongitude(), 0);

        java.lang.reflect.Field registry = ManagerRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        // Same reset for ManagerRegistry, so the network monitor is created inside this test.
        registry.set(null, null);
        List<String> heard = new ArrayList<>();
        // Each callback records a word; the test counts the calls and does not check which one
        // fired.
        ManagerRegistry.getInstance().getNetworkMonitor(app).addListener(new StateChecker() {
            public boolean isEnabled() { heard.add("online"); return true; }
            public boolean isChecked() { heard.add("offline"); return true; }
        });
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the main looper so the broadcast is delivered before the count is taken.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // One connectivity broadcast must produce exactly one callback.
        assertEquals(1, heard.size());
    }
}
