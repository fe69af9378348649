/*
 * Runs the app outside a device by driving it through Robolectric. main starts Launch under JUnit,
 * so HostApp and the Robolectric environment get built. Launch then follows each activity the app
 * starts, prints its visible text and can save a screenshot. settle is shared with the tests: it
 * advances the main looper while giving the background HTTP threads real time to answer. member
 * seeds a StubServer account and writes the same user into the app's stores, so the app starts as
 * an already signed-in device.
 */
package net.dalnebex.havana;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.user.UserPrefs;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric (HostApp: stand-in API server, device settings) (not a test: run with exec:exec@run-app). */
public class AppHost {
    public static void main(String[] args) {
        // Going through JUnitCore rather than calling run() directly is what makes the Robolectric
        // runner create the sandboxed Android environment and HostApp.
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // The exit status is 0 only when Launch passed, so a script can check the run.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper, its delayed posts and the background HTTP calls for the given time. */
    public static void settle(long millis) throws InterruptedException {
        // Each round moves the looper clock by 50 ms and then sleeps 20 ms of real time. For
        // example, settle(5000) takes 100 rounds, which is 5 s of looper time but about 2 s of
        // wall time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets OkHttp-style worker threads and the server answer, so the
            // callbacks they post land before the next idle round.
            Thread.sleep(20);
        }
    }

    /** A member that the stand-in server knows, signed in on this device as a login leaves it. */
    public static StubServer.Account member(String userCd, String email, String password) {
        StubServer.Account a = new StubServer.Account();
        a.userCd = userCd;
        a.email = email;
        // The server keeps the SHA-256 hex of the password, the same form the app saves locally,
        // so the two sides match at login.
        a.password = AppPrefs.sha256Hex(password);
        // The key is lower-cased, so a mixed-case address still finds this account.
        HostApp.server.accounts.put(email.toLowerCase(), a); // the server keys accounts by e-mail
        Application c = RuntimeEnvironment.getApplication();
        AppPrefs.setUserCd(c, userCd);
        // Every member gets the ad code of the same fixed input, so tests can look up server data
        // by AppPrefs.getAdCode.
        AppPrefs.setAdCode(AppPrefs.sha256Hex("adid"));
        UserPrefs.getInstance().setEmail(c, email);
        UserPrefs.getInstance().setPassword(c, a.password);
        // The raw EMAIL and PASSWORD keys are written to the app's main prefs file as well, and
        // commit is used so they are on disk before the app reads them.
        c.getSharedPreferences(AppPrefs.prefsName, 0).edit().putString("EMAIL", email).putString("PASSWORD", a.password).commit();
        return a;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = HostApp.class)
    public static class Launch {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity a = null;
            // The walk stops after four activities, or once no explicit next activity was started,
            // which keeps redirect loops from running forever.
            for (int hop = 0; intent != null && hop < 4; hop++) {  // follows the screens the app opens
                Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup takes the activity through create, start, resume and visible, so the
                // window is laid out before printing.
                a = Robolectric.buildActivity(cls, intent).setup().get();
                System.out.println("== " + cls.getName());
                print(a.getWindow().getDecorView());
                settle(5000);
                intent = shadowOf(a).getNextStartedActivity();
                // An intent without a component, such as an implicit view intent, cannot be built
                // as an activity class, so the walk ends there.
                if (intent != null && intent.getComponent() == null) intent = null;
            }
            View root = a.getWindow().getDecorView();
            System.out.println("== settled on " + a.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            // Pass -Dshot=path to write a PNG of the last screen; without it nothing is drawn.
            String shot = System.getProperty("shot");
            if (shot != null) {
                // Drawing real pixels needs the NATIVE graphics mode set on Launch.
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + shot);
            }
            HostApp.server.stop();
        }

        private static void print(View v) {
            // Views that are hidden or have no visible rectangle are skipped along with their
            // whole subtree.
            if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return; // skips off-screen pages
            if (v instanceof ProgressBar) System.out.println("ProgressBar (spinning)");
            // Only non-empty text is printed, so empty labels and inputs add no lines.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
            }
        }
    }
}
