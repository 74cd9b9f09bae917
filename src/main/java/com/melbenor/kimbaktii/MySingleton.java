/*
 * Keeps a single Volley RequestQueue for the process. It is created on the first getmInstance call
 * under the class lock and started at once. The queue uses NoCache and HurlStack, so every request
 * goes to the network over HttpURLConnection. addToRequestQue only enqueues, and Volley delivers
 * each result through the request's own listeners.
 */
package com.melbenor.kimbaktii;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley request queue.
 */
public class MySingleton {

    private static MySingleton mInstance;
    private RequestQueue requestQueue;

    private MySingleton(Context context) {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized MySingleton getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
