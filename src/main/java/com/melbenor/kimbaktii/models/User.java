/*
 * Wraps the single users row chosen by the constructor's column and value in a cached map. restart
 * refreshes the map, and its getters read "" for any missing field. Settings are key/value rows
 * keyed by the current user id, read and written straight through the database on each call.
 * Writes to the users row go through update, which reloads the cache afterwards.
 */
package com.melbenor.kimbaktii.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melbenor.kimbaktii.Class.Database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The account row of the users table that matches column = value, with its settings (the
 * settings table: userId, ayar, deger). The credit screen's threads share one User, so its
 * database calls take turns.
 */
public class User {

    /**
     * Values of the status column. The screens load the row whose status is status_OK, and
     * setExitUser writes status_EXIT.
     */
    public static final int status_OK = 1;
    public static final int status_EXIT = 0;

    /**
     * Setting keys. D_CREDIT_TIME holds a millisecond time that CreditActivity.getDailyTime
     * parses. COMMENT_CLICK and SHARE_CLICK hold "ok" once that task is done. BUY_CREDIT_ID holds
     * the item picked in Alertler.loadBuyItem.
     */
    public static final String D_CREDIT_TIME = "d_credit_time";
    public static final String SHARE_MESSAGE_TEXT = "share_message_text";
    public static final String SHARE_MESSAGE_SUBJECT = "share_message_subject";
    public static final String COMMENT_CLICK = "comment_click";
    public static final String SHARE_CLICK = "share_click";
    public static final String BUY_CREDIT_ID = "buy_credit_id";

    private Database database;
    private String column;
    private String value;
    /**
     * Column name to value of the loaded row. It is empty when no row matched.
     */
    private HashMap<String, String> row = new HashMap<>();

    public User(Context context, String column, String value) {
        this.database = new Database(context);
        this.column = column;
        this.value = value;
        restart();
    }

    /** Loads the row again; with no matching row every field reads "". */
    public synchronized void restart() {
        // The column name is joined into the SQL while the value is bound as an argument, so
        // column must be a real column name of the users table.
        ArrayList<HashMap<String, String>> table = database.getData("SELECT * FROM " + Database.TABLE_USERS + " WHERE " + column + "=?", value);
        // Only the first match is kept when several rows share the value.
        row = table.isEmpty() ? new HashMap<String, String>() : table.get(0);
    }

    private String get(String key) {
        String deger = row.get(key);
        return deger == null ? "" : deger;
    }

    public String getUser_id() {
        return get("user_id");
    }

    public String getUsername() {
        return get("username");
    }

    public String getCredit() {
        return get("credit");
    }

    public synchronized String getAyar(String ayar) {
        // Settings belong to the loaded row's user_id, so with no row loaded they are read under
        // the id "".
        ArrayList<HashMap<String, String>> table = database.getData("SELECT deger FROM " + Database.TABLE_SETTINGS + " WHERE userId=? AND ayar=?", getUser_id(), ayar);
        // A key that was never set reads "".
        return table.isEmpty() ? "" : table.get(0).get("deger");
    }

    public synchronized void setAyar(String ayar, String deger) {
        SQLiteDatabase db = database.postSQL();
        // Deleting first and then inserting keeps one row per user id and key, so setting a key
        // again replaces its value.
        db.delete(Database.TABLE_SETTINGS, "userId=? AND ayar=?", new String[]{getUser_id(), ayar});
        ContentValues values = new ContentValues();
        values.put("userId", getUser_id());
        values.put("ayar", ayar);
        values.put("deger", deger);
        db.insert(Database.TABLE_SETTINGS, null, values);
        db.close();
    }

    /** Marks the account as logged out. */
    public synchronized void setExitUser() {
        ContentValues values = new ContentValues();
        values.put("status", status_EXIT);
        update(values);
    }

    /** Stores the server's user object: its users columns in the row, its other keys as settings. */
    public synchronized void userUpdate(JSONObject object) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The server's "id" key is never stored, either as a column or as a setting.
            if (key.equals("id")) continue;
            // Whether a key is a users column is judged from the loaded row's keys, so with no row
            // loaded every key becomes a setting.
            if (row.containsKey(key)) {
                values.put(key, object.optString(key));
            } else {
                setAyar(key, object.optString(key));
            }
        }
        update(values);
    }

    private void update(ContentValues values) {
        if (values.size() > 0) {
            SQLiteDatabase db = database.postSQL();
            // The update matches by user_id, whatever column this User was looked up by.
            db.update(Database.TABLE_USERS, values, "user_id=?", new String[]{getUser_id()});
            db.close();
        }
        // The reload runs even when nothing was written. Example: a User looked up by status 1
        // finds no row after setExitUser, so getUser_id then reads "".
        restart();
    }
}
