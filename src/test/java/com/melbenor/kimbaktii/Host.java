/*
 * Gives every Robolectric test its own local server and the moves a user makes: starting
 * activities from the intents the app fires, finding views in a shown dialog or in the activity,
 * and logging in. The app's requests run on worker threads and report back through runOnUiThread,
 * so settle is how tests wait: it runs the main looper between short sleeps until a condition
 * holds. The server's URL replaces Instagram.MY_URL before each test, so every request the app
 * makes goes to that server.
 */
package com.melbenor.kimbaktii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melbenor.kimbaktii.Class.Instagram;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.AppServer;

/** What the tests and the start share: the server stand-in on a free port, and the host's moves. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port. The accounts property, "ali:secret" by default,
        // is split at commas into the accounts the server is given.
        server = new AppServer(0, System.getProperty("accounts", "ali:secret").split(","));
        Instagram.MY_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, for 5 s at most. */
    protected static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so it sees the state just after queued UI
            // work ran. Returning false after all tries leaves the failure to the caller's own
            // assert.
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the activity that intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<? extends Activity> startController(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the intent, so the intent must name an explicit
        // component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, like a real launch.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static Activity start(Intent intent) throws ClassNotFoundException {
        return startController(intent).get();
    }

    /** The view of that id name in the shown dialog, else in the activity. */
    protected static View view(Activity activity, String idName) {
        // The id is looked up by name, so callers need no generated R field for it.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is hidden, or that lacks the id, falls back to the activity's own views.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** The launcher activity that the manifest names. */
    protected static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry is used rather than a named class, so tests start whatever
        // the app launches first.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected static Activity launcher() throws Exception {
        return start(launchIntent());
    }

    /** Types into the login dialog of main and taps its button; the next screen, or null. */
    protected static Activity login(Activity main, String name, String password) throws Exception {
        ((TextView) view(main, "username")).setText(name);
        ((TextView) view(main, "password")).setText(password);
        view(main, "loginBtn").performClick();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // null when the login started nothing within settle's time, for example after a refused
        // password.
        return next[0] == null ? null : start(next[0]);
    }
}
