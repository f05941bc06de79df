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

/** RequestExecutor's status handling and RequestLoader's delivery, against a server run here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestLayerTest {

    private HttpServer server;
    private String base;
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /status/<code> answers that code with a body; /moved redirects to /status/200.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                byte[] b = new byte[1024];
                for (int n; (n = is.read(b)) > 0; ) in.write(b, 0, n);
            }
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + in.toString("UTF-8"));
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().add("Location", base + "/status/200");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            int code = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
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

    private static HashMap<String, String> json() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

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
        assertEquals("POST null application/json {\"a\":1}", received.get());

        run("/status/201?x=a b", "GET", null);
        assertEquals("GET x=a%20b application/json ", received.get());
    }

    @Test
    public void clientErrorsKeepBodyOthersReadAsFailure() {
        ApiResponse notFound = run("/status/404", "GET", null);
        assertFalse(notFound.isSuccess());
        assertEquals(404, notFound.getStatusCode());
        assertEquals("{\"code\":404}", new String(notFound.getBytes(), StandardCharsets.UTF_8));

        ApiResponse serverError = run("/status/500", "GET", null);
        assertFalse(serverError.isSuccess());
        assertEquals(0, serverError.getStatusCode());
        assertNull(serverError.getBytes());

        ApiResponse redirected = run("/moved", "GET", null);
        assertTrue(redirected.isSuccess());
        assertEquals("{\"code\":200}", new String(redirected.getBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void unreachableServerGivesCodeZero() {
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
        loader.unregisterListener(first);
        loader.stopLoading();
        loader.registerListener(8, (l, data) -> again.set(data));
        loader.startLoading();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(delivered.get(), again.get());
    }
}
