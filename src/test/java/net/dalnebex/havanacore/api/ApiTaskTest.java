/*
 * Runs ApiTask against a loopback HttpServer and against a closed port, checking that the finish
 * listener runs on the main looper and what status, message and bodies the task then exposes.
 * runToEnd is the shared driver: it installs a listener that records its looper, starts the task
 * and pumps the main looper until that record appears or ten seconds pass. Each test sets URL,
 * method and body before running the task.
 */
package net.dalnebex.havanacore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.core.android.common.task.BaseTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    /** Runs the task and idles the paused main looper until its listener has run there. */
    private static Looper runToEnd(ApiTask task) throws Exception {
        // Null until the listener fires; the atomic reference carries that write from the listener
        // to the polling loop below.
        AtomicReference<Looper> finishedOn = new AtomicReference<>();
        task.setListener(new BaseTask.OnFinishListener() {
            @Override
            public void onTaskFinished(BaseTask finished) {
                finishedOn.set(Looper.myLooper());
            }
        });
        task.execute();
        // The deadline keeps a stuck task from hanging the test; on timeout null comes back and
        // the caller's assertSame fails.
        long end = System.currentTimeMillis() + 10_000;
        while (finishedOn.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return finishedOn.get();
    }

    @Test
    public void postKeepsRequestAndResponseBodiesApart() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back through getAddress when the task's
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/auth/nonce", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Method and request body are stored as one string, such as POST followed by the JSON,
            // so the test can tell the body sent from the reply.
            received.set(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] reply = "{\"ret_cd\":0,\"nonce\":\"bm9uY2U=\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ApiTask task = new ApiTask();
            task.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v2/auth/nonce");
            task.setMethod("POST");
            task.setBody("{\"udid\":\"abc\"}");

            assertSame(Looper.getMainLooper(), runToEnd(task));
            assertEquals("POST {\"udid\":\"abc\"}", received.get());
            assertEquals(200, task.getStatusCode());
            assertEquals("{\"ret_cd\":0,\"nonce\":\"bm9uY2U=\"}", task.getResponseBody());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionIsNotAnHttpStatus() throws Exception {
        int port;
        // Binding and then closing a socket on port 0 gives a port with nothing listening, so the
        // task's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApiTask task = new ApiTask();
        task.setBaseUrl("http://127.0.0.1:" + port + "/v2/auth/login");
        task.setMethod("POST");
        task.setBody("{\"id\":\"a@b.example\"}");

        assertSame(Looper.getMainLooper(), runToEnd(task));
        // Status 0 means no HTTP status was received; the response body must be empty rather than
        // null, or isEmpty would throw.
        assertEquals(0, task.getStatusCode());
        assertFalse(task.getMessage().isEmpty());
        assertTrue(task.getResponseBody().isEmpty());
    }
}
