/*
 * Gives the app one blocking way to reach its server: getJSONFromUrl appends nothing itself, so
 * callers build the full URL from MY_URL, and because it runs on the calling thread, callers start
 * it from a worker thread.
 */
package com.melbenor.kimbaktii.Class;

import java.util.HashMap;

public class Instagram {

    /** The app's own server; the system property kimbaktii.server points it elsewhere. */
    public static String MY_URL = System.getProperty("kimbaktii.server", "http://127.0.0.1:8080/");

    /** Posts data to url as a form; the reply's JSON text, or null when none came. */
    public static String getJSONFromUrl(String url, HashMap<String, String> data) {
        ioRequest request = new ioRequest(url, data);
        request.init();
        return request.getResponse();
    }
}
