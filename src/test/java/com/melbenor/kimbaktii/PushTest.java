/*
 * Tests the Firebase messaging services. push builds a data-only RemoteMessage, hands it to a
 * freshly created MyFirebaseMessagingService and waits until the shadow NotificationManager holds
 * a notification, then returns all that were posted. Its picture URL points at a local HttpServer,
 * started before each test and stopped after it. That server serves the app's own
 * ic_noti_image.png for /ad.png and a 404 for any other path, so a test picks a good or a missing
 * picture by path. The last test checks that a token refresh logs the current token under the tag
 * "token".
 */
package com.melbenor.kimbaktii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class PushTest extends Host {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Local image server; serveImage builds a new one before each test and stopImages stops it
     * after.
     */
    private HttpServer images;

    @Before
    public void serveImage() throws Exception {
        // Relative path, so the tests must run with the module folder as the working directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_noti_image.png"));
        // Port 0 lets the system pick a free port; push reads the port back to build the picture
        // URL.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ad.png");
            // For a 404, a length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    /** Hands the service a data message as FCM would; the notifications that it posts. */
    private List<Notification> push(String tag, String image) throws Exception {
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putString("title", "New app");
        data.putString("message", "Try it");
        data.putString("img_url", "http://127.0.0.1:" + images.getAddress().getPort() + image);
        data.putString("app_id", "com.example.game");
        // onMessageReceived is called directly on the created service, with the Bundle entries as
        // the message data.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // In otherTagOrMissingPicturePostsNothing no notification ever appears, so that test needs
        // settle to return rather than throw when the condition never holds.
        settle(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void adsMessagePostsTheNotificationWithItsPicture() throws Exception {
        Notification notification = push("ads-app", "/ad.png").get(0);
        assertEquals("New app", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", notification.extras.getString(Notification.EXTRA_TEXT));
        // EXTRA_PICTURE is filled by BigPictureStyle, so a non-null value shows the fetched image
        // was used.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // Two actions are expected; the second is the install action, labelled noti_ok, whose
        // PendingIntent opens the market page built from app_id.
        assertEquals(2, notification.actions.length);
        assertEquals(context.getString(R.string.noti_ok), notification.actions[1].title);
        assertEquals("market://details?id=com.example.game",
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getDataString());
    }

    @Test
    public void otherTagOrMissingPicturePostsNothing() throws Exception {
        // Order matters: notifications stay in the manager across pushes within one test, so a
        // post from the first call would also show up in the second list.
        assertTrue(push("news", "/ad.png").isEmpty());
        assertTrue(push("ads-app", "/missing.png").isEmpty());
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        // FirebaseInstanceId.getInstance needs a default FirebaseApp, so one is initialized here
        // and cleared in finally so that other tests start without it.
        FirebaseApp.initializeApp(context);
        try {
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
            // Runs any work the service posted to the main looper before the logs are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("token");
            assertEquals(1, logs.size());
            // The logged message must equal the token the same FirebaseInstanceId hands out now.
            assertEquals(FirebaseInstanceId.getInstance().getToken(), logs.get(0).msg);
        } finally {
            FirebaseApp.clearInstancesForTest();
        }
    }
}
