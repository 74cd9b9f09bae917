/*
 * Drives the credit screen end to end under Robolectric. Each test logs in as ali through the main
 * screen, opens CreditActivity, taps a row's button by adapter position, and checks the toast, the
 * row texts or the toolbar credit. Server replies arrive through worker threads, so every check
 * that depends on one waits through settle, directly or inside assertCredit. The purchase helper
 * and the Twitter button have static test switches, and these are reset after every test so a
 * setting cannot carry over to the next one.
 */
package com.melbenor.kimbaktii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melbenor.kimbaktii.Class.Database;
import com.melbenor.kimbaktii.RecyclerView.creditListesi;
import com.melbenor.kimbaktii.Util.IabHelper;
import com.melbenor.kimbaktii.models.User;
import com.melbenor.kimbaktii.models.creditItem;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreditTest extends Host {

    /**
     * Adapter positions in CreditActivity.types order, valid while every row is listed. Once a row
     * is removed, every later row moves up by one.
     */
    static final int DAILY = 0, SHARE = 1, COMMENT = 2, ADS = 3, BUY_ITEM = 4, BUY = 5, TWITTER = 6;

    @After
    public void answerUnpaid() {
        // Resets the static switches that tests flip, so each test starts unpaid and with no
        // Twitter account.
        IabHelper.setPaidForTest(false);
        TwitterLoginButton.signInForTest(null);
    }

    /** Logs in and opens the credit screen from the main screen. */
    private static CreditActivity credit() throws Exception {
        Activity main = login(launcher(), "ali", "secret");
        main.findViewById(R.id.creditBtn).performClick();
        // The credit button starts an intent rather than an activity, so the next started intent
        // is launched here the way Android would.
        return (CreditActivity) start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so these
     * helpers rely on all rows being on screen.
     */
    private static RecyclerView.ViewHolder row(Activity credit, int position) {
        return ((RecyclerView) credit.findViewById(R.id.creditList)).findViewHolderForAdapterPosition(position);
    }

    private static void tap(Activity credit, int position) {
        row(credit, position).itemView.findViewById(R.id.creditBarBtn).performClick();
    }

    private static String barText(Activity credit, int position) {
        return ((TextView) row(credit, position).itemView.findViewById(R.id.creditBarText)).getText().toString();
    }

    /** Waits until the toolbar shows that credit. */
    private static void assertCredit(Activity credit, int value) throws InterruptedException {
        String expected = "Credit: " + value;
        // The toolbar changes from runOnUiThread after the server replies, so the main looper is
        // run until the subtitle matches. The assert that follows then reports the last value seen
        // if it never did.
        settle(() -> expected.equals(String.valueOf(((AppCompatActivity) credit).getSupportActionBar().getSubtitle())));
        assertEquals(expected, ((AppCompatActivity) credit).getSupportActionBar().getSubtitle());
    }

    @Test
    public void listsOneItemOfEachTypeAndCommentUntilDone() throws Exception {
        CreditActivity credit = credit();
        // A fresh account has neither COMMENT_CLICK nor SHARE_CLICK set, so all seven types are
        // listed.
        assertEquals(7, credit.getCreditListesi().getItemCount());
        assertEquals(credit.getString(R.string.dailyCredit), barText(credit, DAILY));
        assertEquals("Log in with Twitter", barText(credit, TWITTER));
        credit.getUser().setAyar(User.COMMENT_CLICK, "ok");
        // Settings are read only in onCreate, so only a newly started screen drops the comment
        // row.
        assertEquals(6, ((CreditActivity) start(new Intent(credit, CreditActivity.class))).getCreditListesi().getItemCount());
    }

    @Test
    public void dailyCreditOnceADay() throws Exception {
        CreditActivity credit = credit();
        tap(credit, DAILY);
        // One daily claim is expected to take the toolbar credit from 0 to 10.
        assertCredit(credit, 10);
        assertEquals(credit.getString(R.string.dailyCreditUpdate), ShadowToast.getTextOfLatestToast());
        // Right after a claim, getDailyTime counts down from almost a full day, 23:59 and some
        // seconds.
        assertTrue(barText(credit, DAILY).matches("23:59:\\d\\d"));
        ShadowToast.reset();
        tap(credit, DAILY);
        // The refusal is checked right after the tap with no waiting, so it is expected without a
        // server round trip while the countdown runs.
        assertEquals(credit.getString(R.string.dailyCreditZamanGelmedi), ShadowToast.getTextOfLatestToast());
        // Asked again before its time, the server answers Again.Error.
        credit.getUser().setAyar(User.D_CREDIT_TIME, "");
        CreditActivity again = (CreditActivity) start(new Intent(credit, CreditActivity.class));
        ShadowToast.reset();
        tap(again, DAILY);
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(credit.getString(R.string.dailyCreditZamanGelmedi), ShadowToast.getTextOfLatestToast());
        // After the refused request the row is expected to show a near-full-day countdown again.
        assertTrue(barText(again, DAILY).matches("23:59:\\d\\d"));
    }

    @Test
    public void shareAndWin() throws Exception {
        CreditActivity credit = credit();
        tap(credit, SHARE);
        // Sharing goes through a chooser, and the share intent itself travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(credit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the SHARE_MESSAGE_TEXT setting, stored at login from a key of the
        // server's user object that is not a users column.
        assertEquals(credit.getUser().getAyar(User.SHARE_MESSAGE_TEXT), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
        assertCredit(credit, 5);
        // The share row goes and the comment row stays, here and when the screen opens again.
        String commentText = credit.getResources().getStringArray(R.array.creditBarTexts)[COMMENT];
        // With the share row removed, position SHARE now holds the comment row, both on this
        // screen and on a newly started one.
        assertEquals(commentText, barText(credit, SHARE));
        assertEquals(commentText, barText((Activity) start(new Intent(credit, CreditActivity.class)), SHARE));
    }

    @Test
    public void commentOpensTheStorePageOrSaysNoStore() throws Exception {
        CreditActivity credit = credit();
        // With checkActivities(true), starting an intent that no activity handles fails, and the
        // row turns that failure into the no-store toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(credit, COMMENT);
        assertEquals(credit.getString(R.string.marketBulunamadi), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        tap(credit, COMMENT);
        // With the check off, the store intent is recorded, and its data names this app's package.
        assertEquals("market://details?id=com.melbenor.kimbaktii", shadowOf(credit).getNextStartedActivity().getDataString());
        assertCredit(credit, 20);
        // After the store visit the comment row is gone, leaving six rows.
        assertEquals(6, credit.getCreditListesi().getItemCount());
    }

    @Test
    public void rewardedAdEarnsCredit() throws Exception {
        CreditActivity credit = credit();
        tap(credit, ADS);
        assertCredit(credit, 2);
        // The reward listener loads a new ad, so one is ready again afterwards.
        assertTrue(credit.getMAd().isLoaded());
    }

    @Test
    public void buyTheChosenItem() throws Exception {
        CreditActivity credit = credit();
        tap(credit, BUY_ITEM);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // R.array.buyItems is expected to have three entries, and picking position 1 stores its
        // text, credit_500.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("credit_500", credit.getUser().getAyar(User.BUY_CREDIT_ID));
        // With the helper reporting a paid purchase, buying the stored item is expected to add 500
        // credits.
        IabHelper.setPaidForTest(true);
        tap(credit, BUY);
        assertCredit(credit, 500);
    }

    @Test
    public void buyUnpaidOrWithNoHelperEarnsNothing() throws Exception {
        CreditActivity credit = credit();
        tap(credit, BUY);
        // The pause gives any request time to answer before the check that the credit stayed 0.
        Thread.sleep(300);
        assertCredit(credit, 0);
        // With no helper set on the adapter, the row is expected to show "Error" right after the
        // tap.
        credit.getCreditListesi().mHelper = null;
        tap(credit, BUY);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterLoginIsReported() throws Exception {
        CreditActivity credit = credit();
        tap(credit, TWITTER);
        // Without a test account signed in, the button is expected to report this message.
        assertEquals("Twitter sign-in is not available", ShadowToast.getTextOfLatestToast());
        // From here on the login succeeds with "ali_tw", which askCredit posts as twitter_user.
        TwitterLoginButton.signInForTest("ali_tw");
        tap(credit, TWITTER);
        assertCredit(credit, 15);
    }

    @Test
    public void loggedOutByTheServerGoesBackToTheLogin() throws Exception {
        CreditActivity credit = credit();
        // "user_id" is a users column, so userUpdate rewrites the stored id, and the next credit
        // request carries 999, which the server answers with login false.
        credit.getUser().userUpdate(new org.json.JSONObject().put("user_id", "999"));
        tap(credit, DAILY);
        settle(credit::isFinishing);
        // setExitUser has left no account with status OK.
        assertTrue(new Database(credit).getHesaplar(String.valueOf(User.status_OK)).isEmpty());
        Intent next = shadowOf(credit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(next);
        // Started with no logged-in account, the main screen shows the login dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteItemRemovesEveryItemOfTheType() throws Exception {
        CreditActivity credit = credit();
        creditListesi adapter = credit.getCreditListesi();
        // A second ads row is put at the top, so the count returns to six only if deleteItem
        // removes both ads rows.
        adapter.addItem(new creditItem("x", "y", creditItem.TYPE_ADS_CREDIT), 0);
        adapter.deleteItem(creditItem.TYPE_ADS_CREDIT);
        // Removal reaches the list through the main looper, which idle runs before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, adapter.getItemCount());
        assertEquals(credit.getString(R.string.dailyCredit), barText(credit, 0));
        // Position 3, the ads row before, now holds the buy-item row.
        assertEquals("Choose the credit to buy", barText(credit, ADS));
    }
}
