/*
 * Runs ApiRequest against a local JDK HttpServer on a free port. The server records the method,
 * the X-Token header and the body, then replies with the status and JSON the test set. Listeners
 * on the shared ApiRequest instance collect successes, errors and auth failures. sendAndWait
 * builds the request, queues it through VolleyManager and pumps the main looper until one outcome
 * arrives or 10 seconds pass.
 */
package l.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    private String base;
    /**
     * Each test sets status and answer before sending; the handler reads them at request time.
     */
    private int status;
    private String answer;
    /**
     * Written on the server's thread and read after sendAndWait returns.
     */
    private String seenMethod, seenHeader, seenBody;
    private final List<String> errors = new ArrayList<>();
    private final List<JSONObject> successes = new ArrayList<>();
    private int authFailures;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenMethod = exchange.getRequestMethod();
            seenHeader = exchange.getRequestHeaders().getFirst("X-Token");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Drains the whole request body before replying, so seenBody holds exactly what was
            // sent.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            seenBody = body.toString("UTF-8");
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Declares the exact length so the client reads one complete JSON answer.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/directory";
        // The listeners sit on the singleton, so every request built from it during this test
        // reports into these fields.
        ApiRequest.getInstance()
                .setListener(new ApiRequest.ResponseListener() {
                    @Override
                    public void onError(String message) {
                        errors.add(message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        successes.add(result);
                    }
                })
                .setAuthListener(() -> authFailures++);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * headers may be null; the second request in the bad-request test sends none.
     */
    private void sendAndWait(HashMap<String, Object> headers, JSONObject body) throws Exception {
        ApiRequest request = ApiRequest.getInstance().setBaseUrl(base).setMethod(ApiRequest.Method.POST).setHeaders(headers);
        if (body != null) request.setBody(body);
        // send returns the request that is added to the Volley queue, which is set up with the
        // Robolectric application.
        VolleyManager.getInstance().init(RuntimeEnvironment.getApplication()).add(request.send());
        // The shared instance is set up for a next request at once.
        ApiRequest.getInstance().setHeaders(null).setBody(new JSONObject());
        long end = System.currentTimeMillis() + 10000;
        // Stops at the first outcome of any kind or after 10 seconds without failing; the
        // assertions that follow then show what went wrong.
        while (successes.isEmpty() && errors.isEmpty() && authFailures == 0 && System.currentTimeMillis() < end) {
            // Volley delivers results on the main thread, and Robolectric runs that looper only
            // when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle flushes callbacks posted after the loop's final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okAnswerReachesOnSuccessAndHistoryWithTheBodyHeadersAndMethodSent() throws Exception {
        status = 200;
        answer = "{\"map\":{\"101\":{\"phone_number\":\"5551234\"}}}";
        // history is a JSON array that may already hold entries from earlier tests, so only its
        // growth is checked.
        int historyBefore = VolleyManager.history.length();
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("X-Token", "abc");
        sendAndWait(headers, new JSONObject().put("numbers", "5551234"));

        assertEquals("POST", seenMethod);
        assertEquals("abc", seenHeader);
        // The body arrives as compact serialized JSON, with no extra spacing.
        assertEquals("{\"numbers\":\"5551234\"}", seenBody);
        assertEquals(1, successes.size());
        assertEquals("5551234", successes.get(0).getJSONObject("map").getJSONObject("101").getString("phone_number"));
        assertEquals(historyBefore + 1, VolleyManager.history.length());
        JSONObject entry = VolleyManager.history.getJSONObject(historyBefore);
        assertEquals(base, entry.getString("url"));
        assertEquals("POST", entry.getString("method"));
    }

    @Test
    public void badRequestGivesItsMessageAndUnauthorizedReachesTheAuthListener() throws Exception {
        status = 400;
        answer = "{\"message\":\"numbers missing\"}";
        sendAndWait(null, new JSONObject());
        // A 400 answer passes the JSON "message" field to onError, so the list prints as "[numbers
        // missing]".
        assertEquals("[numbers missing]", errors.toString());

        errors.clear();
        status = 401;
        answer = "{}";
        // A null body here leaves the empty JSONObject that sendAndWait set after the previous
        // request.
        sendAndWait(null, null);
        // A 401 goes to the auth listener and never to onSuccess.
        assertTrue(authFailures > 0);
        assertTrue(successes.isEmpty());
    }

    @Test
    public void noUrlGivesNoRequest() {
        // An empty base URL makes send return null, so there is nothing to queue.
        assertNull(ApiRequest.getInstance().setBaseUrl("").send());
    }
}
