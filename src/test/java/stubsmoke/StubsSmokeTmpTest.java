package stubsmoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.common.android.lib.http.BaseCommand;
import com.common.android.lib.http.HttpCommand;
import com.facebook.*;
import com.facebook.login.*;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.keystore.crypto.TokenCipher;
import com.sun.net.httpserver.HttpServer;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.*;
import com.toolkit.lib.core.net.BaseRequest;
import com.toolkit.lib.core.net.HttpRequest;
import eu.chainfire.libsuperuser.ProcessManager;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import me.kaede.tagview.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)

public class StubsSmokeTmpTest {
    static void waitFor(AtomicReference<?> r) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (r.get() == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
    }

    @Test public void http() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final AtomicReference<String> seen = new AtomicReference<>();
        server.createContext("/a", ex -> {
            seen.set(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = "{\"ret_cd\":0}".getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final HttpCommand c = new HttpCommand();
        c.setUrl(base + "/a?x=1", true); c.addParameter("json", "{\"a\":\"b c\"}");
        final AtomicReference<String> got = new AtomicReference<>();
        c.setOnCompleteListener(new BaseCommand.OnCompleteListener() { public void onComplete(BaseCommand cmd) {
            assertSame(Looper.getMainLooper(), Looper.myLooper()); got.set(c.getResponseCode() + " " + c.getResponseText()); }});
        c.execute(); waitFor(got);
        assertEquals("200 {\"ret_cd\":0}", got.get());
        assertEquals("POST /a?x=1 json=%7B%22a%22%3A%22b+c%22%7D", seen.get());
        final HttpCommand g = new HttpCommand();
        g.setUrl(base + "/a?x=1", false); g.addParameter("json", "1");
        final AtomicReference<String> got2 = new AtomicReference<>();
        g.setOnCompleteListener(cmd -> got2.set("" + g.getResponseCode()));
        g.execute(); waitFor(got2);
        assertEquals("GET /a?x=1&json=1 ", seen.get());
        final HttpRequest hr = new HttpRequest(); hr.setUrl(base + "/a"); hr.addParam("dummy", "{}");
        final AtomicReference<String> got3 = new AtomicReference<>();
        hr.setOnCompleteListener(r -> got3.set(String.valueOf(hr.getResponseBody())));
        hr.execute(); waitFor(got3);
        assertEquals("{\"ret_cd\":0}", got3.get());
        server.stop(0);
        final HttpCommand f = new HttpCommand();
        f.setUrl(base + "/a", true);
        final AtomicReference<String> got4 = new AtomicReference<>();
        f.setOnCompleteListener(cmd -> got4.set(f.getResponseCode() + " " + f.getResponseText()));
        f.execute(); waitFor(got4);
        assertEquals("-1 null", got4.get());
    }

    @Test public void supersonic() {
        final List<String> ev = new ArrayList<>();
        Supersonic s = SupersonicFactory.getInstance();
        s.setRewardedVideoListener(new RewardedVideoListener() {
            public void onRewardedVideoInitSuccess() { ev.add("init"); }
            public void onRewardedVideoInitFail(SupersonicError e) { ev.add("fail"); }
            public void onRewardedVideoAdOpened() { ev.add("open"); }
            public void onRewardedVideoAdClosed() { ev.add("close"); }
            public void onVideoAvailabilityChanged(boolean a) { ev.add("avail" + a); }
            public void onVideoStart() { ev.add("start"); }
            public void onVideoEnd() { ev.add("end"); }
            public void onRewardedVideoAdRewarded(Placement p) { ev.add("reward"); }
            public void onRewardedVideoShowFail(SupersonicError e) { ev.add("showfail" + e.getErrorCode()); }
        });
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        s.initRewardedVideo(a, "key", "u1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isRewardedVideoAvailable());
        s.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init, availtrue, open, start, end, reward, close]", ev.toString());
    }

    @Test public void tags() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TagView tv = new TagView(a);
        final AtomicReference<String> clicked = new AtomicReference<>();
        tv.setOnTagClickListener((tag, pos) -> clicked.set(tag.text + pos));
        for (int i = 0; i < 10; i++) tv.addTag(new Tag("tag number " + i));
        tv.setSelected(tv.getTags().get(3), true);
        assertTrue(tv.isSelected(tv.getTags().get(3)));
        tv.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY), 0);
        tv.layout(0, 0, 300, tv.getMeasuredHeight());
        tv.getChildAt(3).performClick();
        assertEquals("tag number 33", clicked.get());
        assertNotNull(TagView.getSelector(new Tag("x")));
    }

    @Test public void misc() throws Exception {
        try { AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.application); fail(); } catch (IllegalStateException e) { }
        final AtomicReference<String> id = new AtomicReference<>();
        Thread t = new Thread(() -> { try { id.set(AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.application).getId()); } catch (Exception e) { id.set("ERR " + e); } });
        t.start(); t.join();
        assertEquals(36, id.get().length());
        byte[] n = "nonce123".getBytes();
        String r = new TokenCipher().decrypt(RuntimeEnvironment.application, n);
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec((RuntimeEnvironment.application.getPackageName() + "|TokenCipher").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(m.doFinal(n)), r);
        boolean found = false;
        for (ProcessManager.Process p : ProcessManager.getRunningProcesses()) if (p.pid == 1) found = true;
        assertTrue(found);
    }

    @Test public void facebookLogin() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookSdk.sdkInitialize(a);
        CallbackManager cm = CallbackManager.Factory.create();
        final List<String> ev = new ArrayList<>();
        LoginManager.getInstance().registerCallback(cm, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult r) { ev.add("ok " + r.getAccessToken().getUserId()); }
            public void onCancel() { ev.add("cancel"); }
            public void onError(FacebookException e) { ev.add("err"); }
        });
        LoginButton b = new LoginButton(a); b.setReadPermissions("email");
        b.performClick();
        android.content.Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        cm.onActivityResult(b.getRequestCode(), Activity.RESULT_OK, i);
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "1001", Arrays.asList("email")));
        cm.onActivityResult(b.getRequestCode(), Activity.RESULT_OK, i);
        assertEquals("[cancel, ok 1001]", ev.toString());
        final AtomicReference<String> me = new AtomicReference<>();
        GraphRequest req = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (o, resp) -> me.set(o.toString()));
        android.os.Bundle p = new android.os.Bundle(); p.putString("fields", "id,name,email,gender"); req.setParameters(p);
        req.executeAsync(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"id\":\"1001\",\"name\":\"1001\",\"email\":\"1001@facebook.com\"}", me.get());
        LoginManager.getInstance().logOut();
    }
}
