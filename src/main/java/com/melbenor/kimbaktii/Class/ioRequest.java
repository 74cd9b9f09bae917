/*
 * Sends one form-encoded POST and keeps the reply text. The constructor only stores the url and
 * map, init performs the whole exchange, and getResponse or isOK read the result afterwards, so
 * init must run first. A failure or a non-200 reply leaves response null, which is how
 * Instagram.getJSONFromUrl reports that nothing came.
 */
package com.melbenor.kimbaktii.Class;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP POST of the data map as a form; the reply's text is kept when the server answers 200.
 */
public class ioRequest {

    private String url;
    private HashMap<String, String> dataSet;
    private String response = null;

    public ioRequest(String url, HashMap<String, String> dataSet) {
        this.url = url;
        this.dataSet = dataSet;
    }

    public void init() {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : dataSet.entrySet()) {
                // The '&' goes before every pair but the first, so an empty map sends an empty
                // body. Example: {a=1, b="x y"} gives a=1&b=x+y, in HashMap iteration order.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Only code 200 fills response; any other code, even another 2xx, leaves it as it was.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                response = new String(in.readAllBytes(), "UTF-8");
                in.close();
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isOK() {
        return response != null;
    }

    public String getResponse() {
        return response;
    }
}
