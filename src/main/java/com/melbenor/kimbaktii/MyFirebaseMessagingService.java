/*
 * Turns incoming Firebase data messages tagged "ads-app" into a notification that opens a store
 * details page for the given app_id. The title, text, sound and two actions are set at once: one
 * action reopens MainActivity and the other opens the store page. The notification is posted only
 * after Volley fetches the image at img_url and attaches it as a big picture. If the fetch fails,
 * the error is logged and nothing is shown. Messages with no data, or with another tag, are
 * ignored.
 */
package com.melbenor.kimbaktii;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("senNotification control","okay");
        // Messages that carry only a notification payload and no data map skip all of the work
        // below.
        if(remoteMessage.getData().size() >= 1){
            Log.e("senNotification control"," data size : "+ remoteMessage.getData().size());
            // Calling equals on the literal copes with a missing tag key, since equals(null)
            // returns false instead of throwing.
            if("ads-app".equals(remoteMessage.getData().get("tag"))){
                final String title      = remoteMessage.getData().get("title"   );
                String message          = remoteMessage.getData().get("message" );
                String img_url          = remoteMessage.getData().get("img_url" );
                final String app_id     = remoteMessage.getData().get("app_id"  );

                Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                notificationIntent.setData(Uri.parse("market://details?id="+app_id));
                // Request code 0 is also used for cancelIntent. The two stay distinct
                // PendingIntents because their Intents differ in action and target.
                PendingIntent intent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                Intent cancel = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are finished and
                // it is brought to the front.
                cancel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent cancelIntent = PendingIntent.getActivity(this, 0, cancel, PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setContentIntent(intent);
                builder.setSound(defaultSoundUri);
                // Android does not display a notification without a small icon.
                builder.setSmallIcon(R.drawable.ic_noti_image);

                //the notification shows a big picture loaded from img_url
                //the image is converted as a bitmap via volley library
                builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notification_icon_cancel,getString(R.string.noti_cancel),cancelIntent).build());
                builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notification_icon_look,getString(R.string.noti_ok),intent).build());


                // The builder is final so this callback can set the style and build it later;
                // Volley delivers the bitmap on the main thread. Max width and height of 0 keep
                // the image at full size, and RGB_565 decodes it at two bytes per pixel.
                final ImageRequest imageRequest = new ImageRequest(img_url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        try {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigPicture(bitmap);
                            builder.setStyle(bigPictureStyle);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if(notificationManager != null){
                                // Every notification uses id 0, so a new one replaces any earlier
                                // one still showing.
                                notificationManager.notify(0,builder.build());
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logs on failure, so the notification built above is never posted.
                        Log.e("senNotification control"," Errro message : "+error.getLocalizedMessage());
                    }
                });
                //request to get the image using volley library
                MySingleton.getmInstance(this).addToRequestQue(imageRequest);

            }
        }
    }





}
