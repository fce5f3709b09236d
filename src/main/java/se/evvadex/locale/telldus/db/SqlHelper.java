/*
 * Defines the SQLite schema for access tokens, users and devices, and hooks it into the
 * SQLiteOpenHelper lifecycle. Users and devices each hold a token column that references a tokens
 * row with ON DELETE CASCADE. Deleting a token therefore also removes its users and devices, but
 * only when foreign keys are on, which onOpen enables for writable connections. Any version change
 * drops all three tables and recreates them, so stored data is discarded rather than migrated.
 */
package se.evvadex.locale.telldus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlHelper extends SQLiteOpenHelper {

    //DATABASE
    private static final String DATABASE_NAME = "telldus.db";
    /**
     * Raising this number makes onUpgrade run on existing databases, which wipes every table.
     */
    private static final int DATABASE_VERSION = 8;

    //TABLES
    public static final String TABLE_DEVICES = "devices";
    public static final String TABLE_USERS = "users";
    public static final String TABLE_TOKENS = "tokens";

    //COLUMNS
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_FIRSTNAME = "firstname";
    public static final String COLUMN_LASTNAME = "lastname";
    public static final String COLUMN_DEVICE_ID = "did";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_STATE_VALUE = "statevalue";
    public static final String COLUMN_METHODS = "methods";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_CLIENT_NAME = "clientname";
    public static final String COLUMN_ONLINE = "online";
    public static final String COLUMN_EDITABLE = "editable";
    /**
     * Has the same column name, "token", as COLUMN_TOKEN. In the tokens table that column holds
     * the token text, while in users and devices it holds the integer id of a tokens row.
     */
    public static final String COLUMN_ACCESSTOKEN = "token";
    public static final String COLUMN_ACCESSTOKEN_SECRET = "secret";

    // Database creation sql statements
    private static final String TABLE_DEVICES_CREATE = "CREATE table " + TABLE_DEVICES + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DEVICE_ID + " text not null,"
            + COLUMN_NAME + " text,"
            + COLUMN_STATE + " integer,"
            + COLUMN_STATE_VALUE + " text,"
            + COLUMN_METHODS + " integer,"
            + COLUMN_TYPE + " text,"
            + COLUMN_CLIENT + " text,"
            + COLUMN_CLIENT_NAME + " text,"
            + COLUMN_ONLINE + " text,"
            + COLUMN_EDITABLE + " integer,"
            + COLUMN_ACCESSTOKEN + " integer,"
            + "FOREIGN KEY (" + COLUMN_ACCESSTOKEN + ") REFERENCES " + TABLE_TOKENS + "("+ COLUMN_ID + ")" +" ON DELETE CASCADE"
            + ");";

    // Database creation sql statements
    private static final String TABLE_USER_CREATE = "CREATE table " + TABLE_USERS + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_EMAIL + " text not null,"
            + COLUMN_FIRSTNAME + " text not null,"
            + COLUMN_LASTNAME + " text not null,"
            + COLUMN_ACCESSTOKEN + " integer,"
            + "FOREIGN KEY (" + COLUMN_ACCESSTOKEN + ") REFERENCES " + TABLE_TOKENS + "("+ COLUMN_ID + ")" +" ON DELETE CASCADE"
            + ");";

    // Database creation sql statements
    private static final String TABLE_TOKENS_CREATE = "CREATE table " + TABLE_TOKENS + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TOKEN + " text not null,"
            + COLUMN_ACCESSTOKEN_SECRET + " text not null"
            + ");";

    /**
     * A null CursorFactory makes SQLiteOpenHelper use its default cursors.
     */
    public SqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tokens is created first because the users and devices definitions both reference it.
        db.execSQL(TABLE_TOKENS_CREATE);
        db.execSQL(TABLE_USER_CREATE);
        db.execSQL(TABLE_DEVICES_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SqlHelper.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // Every table is dropped whatever the old version was, and onCreate then rebuilds the
        // current schema from empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKENS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // SQLite leaves foreign key enforcement off on each new connection, so it is set here on
        // every open; without it the cascades in the table definitions do nothing.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
