/*
 * Sends real HTTP requests through ApiClient and ApiRequester to a StubServer that starts on a
 * local port before each test and stops after it. start points the base, act and imp URLs in
 * AppPrefs at that server. The send helpers wrap each client, and await idles the paused main
 * looper until a callback has recorded which method ran. The tests cover the nonce, attested
 * sign-up and login flow, an unsigned body, legacy success, failure and special-failure codes, a
 * refused connection, overlapping sends on one client, and whether the debug log of a password
 * change holds the passwords.
 */
package net.dalnebex.havanacore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import com.attestation.client.AttestationClient;
import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.api.request.auth.LoginRequest;
import net.dalnebex.havanacore.api.request.auth.NonceRequest;
import net.dalnebex.havanacore.api.request.auth.SignupRequest;
import net.dalnebex.havanacore.api.response.user.auth.SignupResponse;
import net.dalnebex.havanacore.auth.JoinResponse;
import net.dalnebex.havanacore.auth.NonceResponse;
import net.dalnebex.havanacore.request.ActivityLogRequest;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.ChangePasswordRequest;
import net.dalnebex.havanacore.request.GetLatestVersionRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.RequestGetPoints;
import net.dalnebex.havanacore.response.VersionResponse;
import net.dalnebex.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Both HTTP paths of the app (ApiClient for v2, ApiRequester for the legacy API) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiPathsTest {
    private StubServer server;
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Before
    public void start() throws Exception {
        server = new StubServer();
        base = server.start();
        // These URLs are static fields, so the requests built in each test resolve against this
        // server.
        AppPrefs.apiBaseUrl = base;
        AppPrefs.actUrl = base + "/CaulySlideAct";
        AppPrefs.impUrl = base + "/CaulySlideImp";
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the paused main looper until the background call's callback has run there. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds and then fails with "no callback". The 10 ms sleep between
        // idles lets the worker thread post its reply to the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", done.getAsBoolean());
    }

    /** The one ApiCallback method ApiClient called, with its status and body, and the thread it ran on. */
    static class V2 implements ApiCallback {
        String what, body;
        int status;
        boolean onMain;

        private void got(String what, int status, String body) {
            this.what = what;
            this.status = status;
            this.body = body;
            // Records whether the callback ran on the main looper; both send helpers assert that
            // it did.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        public void onResponse(ApiRequest r, int s, String b) { got("response", s, b); }
        public void onStatusResponse(ApiRequest r, int s, String b, String m) { got("status", s, b); }
        public void onNetworkError(ApiRequest r, int s, String b, String m, String d) { got("network", s, b); }
        public void onParseError(ApiRequest r, int s, String b) { got("parse", s, b); }
        public void onSessionError(ApiRequest r, int s, String b) { got("session", s, b); }
        public void onAccountError(ApiRequest r, int s, String b) { got("account", s, b); }
    }

    /** Sends as the login screens do: POST, t = UTC time, h = sha256(createdTime + t); ApiClient adds s. */
    private V2 send(ApiRequest req, String url) throws InterruptedException {
        req.setMethod("POST");
        // The type field carries the UTC timestamp, and the hash ties it to the request's creation
        // time.
        req.setType(HavanaUtils.getUtcTimestamp(app));
        req.setHash(HavanaUtils.sha256Hex(req.getCreatedTime() + req.getType()));
        V2 callback = new V2();
        ApiClient client = new ApiClient();
        client.setListener(callback);
        // The URL passed here is complete, because callers already append the request path.
        client.setBaseUrl(url);
        client.send(req);
        // Polls what, which is set by whichever callback method ran.
        await(() -> callback.what != null);
        assertTrue(callback.onMain);
        return callback;
    }

    /** The one ApiResponseListener method ApiRequester called. */
    static class Legacy implements ApiResponseListener {
        String what, body;
        int code;
        boolean onMain;

        private void got(String what, int code, String body) {
            this.what = what;
            this.code = code;
            this.body = body;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        public void onSuccess(RequestBase request, String body) { got("success", 0, body); }
        public void onFailure(int code, String message) { got("failure", code, message); }
        public void onSpecialFailure(int code, String message) { got("special", code, message); }
    }

    private Legacy send(RequestBase req, boolean post) throws InterruptedException {
        Legacy listener = new Legacy();
        ApiRequester requester = new ApiRequester();
        requester.setListener(listener);
        // The URL comes from the request itself; post chooses whether the request is sent as a
        // POST.
        requester.setUrlAndPost(req.getUrl(), post);
        requester.send(req);
        await(() -> listener.what != null);
        assertTrue(listener.onMain);
        return listener;
    }

    @Test
    public void nonceThenSignUpAndLogin_signedAndAttested() throws Exception {
        NonceRequest nonceRequest = new NonceRequest();
        nonceRequest.setUdid("udid-1");
        V2 r = send(nonceRequest, base + nonceRequest.getPath());
        assertEquals("response", r.what);
        // The nonce arrives Base64 encoded. Its decoded bytes are attested, and the encoded string
        // itself is sent as the token in both sign-up and login.
        String nonce = gson.fromJson(r.body, NonceResponse.class).getNonce();
        String jws = new AttestationClient().attest(app, Base64.decode(nonce, Base64.DEFAULT));

        SignupRequest signup = new SignupRequest();
        signup.setUserId("ann@example.com");
        // Passwords go out as SHA-256 hex, so the wrong and the right login differ only in the
        // hashed text.
        signup.setPassword(HavanaUtils.sha256Hex("secret"));
        signup.setJoinPath("email");
        signup.setUdid("udid-1");
        signup.setToken(nonce);
        signup.setJws(jws);
        SignupResponse joined = gson.fromJson(send(signup, base + signup.getPath()).body, SignupResponse.class);
        assertEquals(0, joined.getResultCode());
        // The sign-up reply carries the server's sign-up point amount as a string.
        assertEquals("100", joined.getSignupPoint());

        LoginRequest login = new LoginRequest();
        login.setUserId("ann@example.com");
        login.setPassword(HavanaUtils.sha256Hex("wrong"));
        login.setUdid("udid-1");
        login.setToken(nonce);
        login.setJws(jws);
        // A wrong password still arrives as a normal response, with result code -2 in its body.
        assertEquals(-2, gson.fromJson(send(login, base + login.getPath()).body, JoinResponse.class).getResultCode());

        login.setPassword(HavanaUtils.sha256Hex("secret"));
        JoinResponse in = gson.fromJson(send(login, base + login.getPath()).body, JoinResponse.class);
        assertEquals(0, in.getResultCode());
        // Login must return the same user code that sign-up assigned.
        assertEquals(joined.getUserCd(), in.getUserCd());
        assertNotNull(in.getEncryptedToken());
        // the nonce was used up by the login: the same body again is a session error
        assertEquals("session", send(login, base + login.getPath()).what);
    }

    @Test
    public void unsignedBody_isRefusedWithStatus() throws Exception {
        NonceRequest req = new NonceRequest();
        req.setUdid("udid-1");
        // No type or hash is set and signing is off, so the server answers 400, which ApiClient
        // routes to onStatusResponse.
        req.setMethod("POST");
        V2 callback = new V2();
        ApiClient client = new ApiClient();
        client.setListener(callback);
        client.setBaseUrl(base + req.getPath());
        client.setSignRequests(false);
        client.send(req);
        await(() -> callback.what != null);
        assertEquals("status", callback.what);
        assertEquals(400, callback.status);
    }

    @Test
    public void legacyRequest_answered() throws Exception {
        GetLatestVersionRequest req = new GetLatestVersionRequest();
        req.setPlatformCd(2);
        Legacy r = send(req, true);
        assertEquals("success", r.what);
        // The server reports version 1.0.0.
        assertEquals("1.0.0", gson.fromJson(r.body, VersionResponse.class).getVersion());
    }

    @Test
    public void legacyFailureCode_reachesOnFailure() throws Exception {
        RequestGetPoints req = new RequestGetPoints();
        req.setUserId("nobody@example.com");
        req.setPassword("x");
        Legacy r = send(req, true);
        assertEquals("failure", r.what);
        assertEquals(-2, r.code);
        // The failure message is the server's message followed by the request id and the code in
        // parentheses.
        assertEquals("Invalid user.(" + req.getRequestId() + ", -2)", r.body);
    }

    @Test
    public void outdatedApp_reachesOnSpecialFailure() throws Exception {
        // A minimum version of 2.0 is above the request's 1.0, so the reply code is -9999, which
        // reaches onSpecialFailure rather than onFailure.
        server.minVersion = "2.0";
        ActivityLogRequest req = new ActivityLogRequest();
        req.setAppVersion("1.0");
        Legacy r = send(req, false);
        assertEquals("special", r.what);
        assertEquals(-9999, r.code);
    }

    @Test
    public void refusedConnection_isNetworkErrorOnBothPaths() throws Exception {
        // Stopping the server leaves base pointing at a closed port. ApiClient reports status 0 to
        // onNetworkError, and ApiRequester reports code -10001 to onFailure.
        server.stop();
        NonceRequest nonce = new NonceRequest();
        nonce.setUdid("udid-1");
        V2 r = send(nonce, base + nonce.getPath());
        assertEquals("network", r.what);
        assertEquals(0, r.status);

        Legacy l = send(new GetLatestVersionRequest(), true);
        assertEquals("failure", l.what);
        assertEquals(-10001, l.code);
    }

    /** A second send on the same client before the first reply: each callback reports its own request. */
    @Test
    public void twoSendsBeforeAReply_eachCallbackGetsItsOwnResult() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so the second send is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Each result is stored under the request object the callback received, so each outcome is
        // matched to its own request whatever the arrival order.
        Map<ApiRequest, String> got = new HashMap<>();
        ApiClient client = new ApiClient();
        client.setListener(new V2() {
            @Override public void onResponse(ApiRequest r, int s, String b) { got.put(r, "response " + s); }
            @Override public void onNetworkError(ApiRequest r, int s, String b, String m, String d) { got.put(r, "network " + s); }
        });
        NonceRequest first = new NonceRequest(), second = new NonceRequest();
        for (NonceRequest req : new NonceRequest[] {first, second}) {
            req.setUdid("udid-1");
            req.setMethod("POST");
            req.setType(HavanaUtils.getUtcTimestamp(app));
            req.setHash(HavanaUtils.sha256Hex(req.getCreatedTime() + req.getType()));
        }
        client.setBaseUrl(base + first.getPath());
        client.send(first);
        // Changing the base URL between the two sends must not redirect the first request.
        client.setBaseUrl("http://127.0.0.1:" + closed + second.getPath());
        client.send(second);
        await(() -> got.size() == 2);
        assertEquals("response 200", got.get(first));
        assertEquals("network 0", got.get(second));

        List<String> legacy = new ArrayList<>();
        ApiRequester requester = new ApiRequester();
        requester.setListener(new Legacy() {
            @Override public void onSuccess(RequestBase r, String b) { legacy.add("success " + gson.fromJson(b, VersionResponse.class).getVersion()); }
            @Override public void onFailure(int code, String message) { legacy.add("failure " + code); }
        });
        GetLatestVersionRequest version = new GetLatestVersionRequest();
        version.setPlatformCd(2);
        RequestGetPoints points = new RequestGetPoints();
        points.setUserId("nobody@example.com");
        points.setPassword("x");
        requester.setUrlAndPost(version.getUrl(), true);
        requester.send(version);
        requester.setUrlAndPost(points.getUrl(), true);
        requester.send(points);
        await(() -> legacy.size() == 2);
        // Legacy callbacks do not receive the request, so the two results are sorted before
        // comparing, because their arrival order is not fixed.
        Collections.sort(legacy);
        assertEquals("[failure -2, success 1.0.0]", legacy.toString());
    }

    /** The debug log of a posted password change leaves the passwords out. */
    @Test
    public void postLog_leavesPasswordsOut() throws Exception {
        // The logging flag is static; finally restores its earlier value even when the send fails.
        boolean log = HavanaLog.enabled;
        HavanaLog.enabled = true;
        try {
            ChangePasswordRequest req = new ChangePasswordRequest();
            req.setId("nobody@example.com");
            req.setOldPwd("old-pw-4711");
            req.setNewPwd("new-pw-4712");
            req.setConfirm("new-pw-4712");
            send(req, true);
        } finally {
            HavanaLog.enabled = log;
        }
        // Every captured log line is scanned for the prefix both passwords share, so neither the
        // old nor the new password may appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pw-471"));
        }
    }
}
