/*
 * Keeps the app's account and settings rows in a local SQLite database and turns query results
 * into plain lists of maps. Reads go through getData, which walks a cursor and copies each row
 * into a map keyed by column name. getHesaplar builds a query over the users table, with an
 * optional status filter, and passes it to getData. postSQL and getSQL give callers writable and
 * readable handles for their own statements. Because onUpgrade just reruns onCreate, and onCreate
 * drops both tables first, any version change erases every stored row.
 */
package com.melbenor.kimbaktii.Class;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Database extends SQLiteOpenHelper{

    /**
     * Passed to the superclass; raising it makes existing installs run onUpgrade, which wipes both
     * tables.
     */
    private static int DB_VERSION = 1;
    private static String DB_NAME = "IO_instagy_v2";
    public static String TABLE_USERS = "users";
    public static String TABLE_SETTINGS = "settings";


    /**
     * The database file is not opened here; it is opened or created on the first
     * getWritableDatabase or getReadableDatabase call, and onCreate runs then.
     */
    public Database(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    public SQLiteDatabase postSQL(){
        return this.getWritableDatabase();
    }
    public SQLiteDatabase getSQL(){
        return this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQL","add");
        // The drop matters when onCreate is reached from onUpgrade, where CREATE TABLE IF NOT
        // EXISTS alone would keep the old table and its old columns.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_USERS);
        String Create_Table_Accounts = "CREATE TABLE IF NOT EXISTS "+TABLE_USERS+" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"user_id\" varchar(100) NOT NULL,\n" +
                "  \"username\" varchar(100) NOT NULL,\n" +
                "  \"password\" varchar(255) NOT NULL,\n" +
                "  \"token\" varchar(255) NOT NULL,\n" +
                "  \"sessionid\" TEXT NOT NULL,\n" +
                "  \"csrftoken\" TEXT NOT NULL,\n" +
                "  \"profile_pic_url\" varchar(100) NOT NULL,\n" +
                "  \"credit\" int(11) NOT NULL\n" +
                ",  \"medias_count\" int(11) NOT NULL\n" +
                ",  \"friends_count\" int(11) NOT NULL\n" +
                ",  \"followers_count\" int(11) NOT NULL\n" +
                ",  \"status\" int(11) NOT NULL\n" +
                ");";
        db.execSQL(Create_Table_Accounts);

        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SETTINGS);
        String Create_Table_INSTAGY_settings = "CREATE TABLE IF NOT EXISTS "+TABLE_SETTINGS+" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"userId\" varchar(100) NOT NULL,\n" +
                "  \"ayar\" varchar(100) NOT NULL,\n" +
                "  \"deger\" varchar(100) NOT NULL\n" +
                ");";
        db.execSQL(Create_Table_INSTAGY_settings);

    }

    /**
     * Rebuilding through onCreate means stored users and settings are discarded rather than
     * migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /*first getter*/
    public ArrayList<HashMap<String, String>> getHesaplar(String status){
        ArrayList<HashMap<String, String>> table = null;
        // Null and an empty string both skip the filter, so every user row comes back. A status of
        // "1" is quoted by sqlEscapeString as '1' before it is placed in the WHERE clause.
        if(status != null && !status.equals("")){
            table =  getData("SELECT * FROM "+ TABLE_USERS + " WHERE status="+ DatabaseUtils.sqlEscapeString(status) + " ");
        }else{
            table = getData("SELECT * FROM "+ TABLE_USERS);
        }

        return table;
    }

    /**
     * Returns one map per row from column name to string value, and SQL NULL comes back as a null
     * value. An empty result gives an empty list, not null. Each ? in the query takes one of args.
     */
    public ArrayList<HashMap<String, String>> getData(String query, String... args){
        ArrayList<HashMap<String, String>> table = new ArrayList<>();
        // Each call opens its own readable handle and closes it before returning.
        SQLiteDatabase db = this.getSQL();
        Cursor c = db.rawQuery(query, args);
        // On an empty result the cursor ends up past the last row, so the loop body never runs and
        // the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // When two result columns share a name, the later column overwrites the earlier
                // one in the map.
                row.put(c.getColumnName(i), c.getString(i));
            }
            table.add(row);
            c.moveToNext();
        }
        db.close();
        c.close();
        return table;
    }

}
