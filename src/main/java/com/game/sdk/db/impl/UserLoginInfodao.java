/*
 * Keeps the accounts that have logged in on this device in one SQLite table, with username,
 * password and user type on each row. getInstance hands out one helper per application context.
 * The query, delete and insert methods each open the database through that helper when called.
 */
package com.game.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存登录过的账号（用户名、密码、用户类型）
 */
public class UserLoginInfodao extends SQLiteOpenHelper {
    public static final String DB_NAME = "userlogin.db";
    public static final String TABLE = "userlogininfo";
    private static UserLoginInfodao instance;
    private final Context context;

    private UserLoginInfodao(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized UserLoginInfodao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A helper is rebuilt whenever a different application context arrives, so it never holds
        // a database tied to an old Application. Only the application context is kept, never the
        // Activity that was passed in.
        if (instance == null || instance.context != app) {
            instance = new UserLoginInfodao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is filled by SQLite; username has no unique constraint, so the table itself does not
        // stop a name appearing twice.
        db.execSQL("create table " + TABLE
                + " (_id integer primary key autoincrement, username text, password text, usertype text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean findUserLoginInfoByName(String username) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "username=?",
                new String[]{username}, null, null, null);
        try {
            // True when at least one row has this username, however many there are.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void deleteUserLoginByName(String username) {
        getWritableDatabase().delete(TABLE, "username=?", new String[]{username});
    }

    public void saveUserLoginInfo(String username, String password, String userType) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("usertype", userType);
        // Always adds a new row, even for a name already saved; a caller that wants one entry per
        // name deletes the old one first with deleteUserLoginByName.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
