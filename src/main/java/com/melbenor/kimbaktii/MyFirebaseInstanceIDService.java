/*
 * Writes the Firebase instance ID token to the error log whenever Firebase reports a refresh. The
 * token is not stored or sent anywhere else.
 */
package com.melbenor.kimbaktii;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        Log.e("token",FirebaseInstanceId.getInstance().getToken());
    }





}
