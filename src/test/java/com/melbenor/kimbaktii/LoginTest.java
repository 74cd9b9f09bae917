/*
 * Robolectric tests of signing in. Each test reaches MainActivity through launcher() or builds an
 * activity directly, signs in with Host's login helper, and then checks what ends up in Database,
 * the support action bar, toasts and the login dialog. A good pair such as ali/secret is expected
 * to leave one row with status User.status_OK and a "Credit: 0" subtitle. A wrong password is
 * expected to leave the table empty and the dialog open. The last test calls the two reply parsers
 * directly on hand-built ok and fail JSON.
 */
package com.melbenor.kimbaktii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.melbenor.kimbaktii.Class.Database;
import com.melbenor.kimbaktii.Parser.parseCurrentUserEdit;
import com.melbenor.kimbaktii.Parser.parseLoggedInUser;
import com.melbenor.kimbaktii.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Host {

    /**
     * Application context, so that Database and User objects read the same storage the activities
     * wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheLoginDialogWithNoUser() throws Exception {
        assertTrue(launcher() instanceof MainActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Finding R.id.username inside the latest dialog is what marks it as the login dialog
        // rather than some other one.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.username));
    }

    @Test
    public void loginStoresTheAccountAndShowsIt() throws Exception {
        Activity main = login(launcher(), "ali", "secret");
        assertTrue(main instanceof MainActivity);
        // getHesaplar takes the status as a string; filtering by User.status_OK must give the
        // signed-in row first, with the typed name in its username column.
        assertEquals("ali", new Database(context).getHesaplar(String.valueOf(User.status_OK)).get(0).get("username"));
        ActionBar bar = ((AppCompatActivity) main).getSupportActionBar();
        assertEquals("ali", bar.getTitle());
        // The subtitle is built from the account's credit, and a fresh login is expected to report
        // 0.
        assertEquals("Credit: 0", bar.getSubtitle());
    }

    @Test
    public void toolbarMenuIsRefreshedOnEachStart() throws Exception {
        login(launcher(), "ali", "secret");
        ActivityController<TagsActivity> tags = Robolectric.buildActivity(TagsActivity.class).setup();
        ActionBar bar = tags.get().getSupportActionBar();
        assertEquals("ali", bar.getTitle());
        // Bit-mask test, so other display flags may be set alongside the up arrow.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Writes credit 7 into the stored user selected by status OK, without touching the bar
        // that is already shown.
        new User(context, "status", String.valueOf(User.status_OK)).userUpdate(new JSONObject().put("credit", 7));
        // The same bar object must show 7 after this stop/restart cycle, which is how the test
        // shows the toolbar is rebuilt on start and not only at create.
        tags.pause().stop().restart().start().resume();
        assertEquals("Credit: 7", bar.getSubtitle());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndDismissCloses() throws Exception {
        Activity main = launcher();
        // login is expected to give null when the reply is refused, and the toast must carry the
        // reply's message word for word.
        assertNull(login(main, "ali", "wrong"));
        assertEquals("The user name or the password is wrong.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(new Database(context).getHesaplar("").isEmpty());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A dialog button click only posts the dismissal to the main handler, so the looper must
        // be idled before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginFragmentGoingShowsNeedLoginUnlessFinishing() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate tears the activity down without finishing it, so the login fragment going away
        // is expected to toast needLogin.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.needLogin), ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts so the null check below sees only what the finishing teardown
        // shows.
        ShadowToast.reset();
        // finish() runs before the teardown, so this destroy is the finishing case in which no
        // toast may appear.
        main.get().finish();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void getHesaplarFiltersByStatusAndResetsOnUpgrade() throws Exception {
        login(launcher(), "ali", "secret");
        // Marks ali's row as exited: the OK filter must then drop it, and the row found under
        // status_EXIT must hold "0" in its status column.
        new User(context, "username", "ali").setExitUser();
        Database database = new Database(context);
        assertTrue(database.getHesaplar(String.valueOf(User.status_OK)).isEmpty());
        assertEquals("0", database.getHesaplar(String.valueOf(User.status_EXIT)).get(0).get("status"));
        // A null status is expected to return rows of every status, here the single row.
        assertEquals(1, database.getHesaplar(null).size());
        assertEquals("ali", database.getData("SELECT username FROM users").get(0).get("username"));
        // Calls onUpgrade directly from version 1 to 2 on what postSQL returns; afterwards
        // getHesaplar must find nothing.
        database.onUpgrade(database.postSQL(), 1, 2);
        assertTrue(database.getHesaplar("").isEmpty());
    }

    @Test
    public void parsersReadOkAndFailReplies() throws Exception {
        // org.json parses this leniently, accepting single-quoted strings and unquoted keys.
        JSONObject user = new JSONObject("{pk: '7', username: 'ali', full_name: 'Ali', profile_pic_url: 'p', is_private: true,"
                + " is_verified: false, has_anonymous_profile_picture: false, is_business: true, phone_number: '5',"
                + " email: 'e', gender: 2, biography: 'b'}");
        parseLoggedInUser loggedIn = new parseLoggedInUser(new JSONObject().put("status", "ok").put("logged_in_user", user));
        assertTrue(loggedIn.isOK() && loggedIn.isPrivate() && loggedIn.isBusiness());
        assertEquals("7", loggedIn.getPk());
        parseCurrentUserEdit edit = new parseCurrentUserEdit(new JSONObject().put("status", "ok").put("user", user));
        assertTrue(edit.isOK());
        assertEquals(2, edit.getGender());
        // A fail reply with no user object must still parse, and both parsers must report it as
        // not OK.
        JSONObject fail = new JSONObject("{status: 'fail', message: 'no'}");
        assertFalse(new parseLoggedInUser(fail).isOK());
        assertFalse(new parseCurrentUserEdit(fail).isOK());
    }
}
