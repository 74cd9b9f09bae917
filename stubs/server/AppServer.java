/*
 * Stand-in for the app's own server (Instagram.MY_URL), which can't be had here. It runs on this
 * machine, keeps the accounts that its start is given and their credit in memory, and computes
 * each answer from what it is sent: POSTs of a form, JSON replies.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppServer {

    static final long DAY = 24 * 60 * 60 * 1000L;

    static class Account {
        String id, name, password;
        int credit;
        long dailyTime;
        Set<String> earned = new HashSet<>();
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();

    /** Starts on the port (0 takes a free one) with the accounts given as "name:password". */
    public AppServer(int port, String... logins) throws IOException {
        for (String login : logins) {
            Account account = new Account();
            account.id = String.valueOf(1001 + accounts.size());
            account.name = login.substring(0, login.indexOf(':'));
            account.password = login.substring(login.indexOf(':') + 1);
            accounts.put(account.id, account);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        byte[] body;
        try {
            body = answer(exchange.getRequestURI().getPath().split("/"), form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 400, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** path: ["", "user", "login"], ["", "user", "credit", id] (daily) or ["", "user", "credit", kind, id]. */
    private JSONObject answer(String[] path, Map<String, String> form) throws JSONException {
        if (path[2].equals("login")) {
            for (Account account : accounts.values()) {
                if (account.name.equals(form.get("username")) && account.password.equals(form.get("password"))) {
                    JSONObject loggedInUser = new JSONObject().put("pk", account.id).put("username", account.name)
                            .put("full_name", account.name).put("profile_pic_url", "").put("phone_number", "")
                            .put("is_private", false).put("is_verified", false)
                            .put("has_anonymous_profile_picture", true).put("is_business", false);
                    return new JSONObject().put("status", "ok").put("logged_in_user", loggedInUser).put("user", user(account));
                }
            }
            return new JSONObject().put("status", "fail").put("message", "The user name or the password is wrong.");
        }
        Account account = accounts.get(path[path.length - 1]);
        if (account == null) return new JSONObject().put("login", false);
        String kind = path.length == 4 ? "daily" : path[3];
        int credit = 0;
        String message = "";
        long now = System.currentTimeMillis();
        if (kind.equals("daily")) {
            if (now - account.dailyTime < DAY) {
                message = "Again.Error";
            } else {
                credit = 10;
                account.dailyTime = now;
            }
        } else if (kind.equals("ads")) {
            credit = 2;
        } else if (kind.equals("order")) {
            // Each order is counted once, however often the app reports it; the SKU's number is its credit.
            if (account.earned.add("order " + form.get("order_id"))) credit = Integer.parseInt(form.get("order_sku").replaceAll("\\D", ""));
            else return new JSONObject().put("login", true).put("status", "ok").put("message", "").put("user", user(account));
        } else if (account.earned.add(kind)) {
            // share, comment and twitter: once for each account.
            credit = kind.equals("share") ? 5 : kind.equals("comment") ? 20 : kind.equals("twitter") ? 15 : 0;
        } else {
            message = "This credit is already earned.";
        }
        account.credit += credit;
        return new JSONObject().put("login", true).put("status", credit > 0 ? "ok" : "fail")
                .put("message", credit > 0 ? "+" + credit + " credit" : message).put("user", user(account));
    }

    private JSONObject user(Account account) throws JSONException {
        return new JSONObject().put("user_id", account.id).put("username", account.name).put("credit", account.credit)
                .put("share_message_text", "Try this app: market://details?id=com.melbenor.kimbaktii")
                .put("share_message_subject", "A new app");
    }
}
