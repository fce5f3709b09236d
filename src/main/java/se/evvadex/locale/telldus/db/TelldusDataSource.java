/*
 * Stores Telldus users, their access tokens and their devices in the SQLite database from
 * SqlHelper, and maps rows back into DeviceDB, UserDB and TokenDB objects. open must be called
 * before any other method, since database stays null until then. Tokens have to be stored first,
 * because createUser and createDevice look up the tokens row by token text to fill in the foreign
 * key. Every row mapper also runs a second query to load the linked token. deviceUpdate fetches
 * each user's devices from the Telldus service, upserts them keyed by device id, and deletes
 * stored devices that the service no longer reports.
 */
package se.evvadex.locale.telldus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.scribe.model.Token;

import se.evvadex.locale.telldus.Device;
import se.evvadex.locale.telldus.Options;
import se.evvadex.locale.telldus.Telldus;
import se.evvadex.locale.telldus.User;

public class TelldusDataSource {

    // Database fields
    private SQLiteDatabase database;
    private SqlHelper dbHelper;
    /**
     * The order here fixes the indexes that cursorToDevice reads, from 0 for _id to 11 for the
     * token id, so a reorder must be matched there; the same holds for the two arrays below and
     * cursorToToken and cursorToUser.
     */
    private String[] allDeviceColumns = { SqlHelper.COLUMN_ID,
            SqlHelper.COLUMN_DEVICE_ID,
            SqlHelper.COLUMN_NAME,
            SqlHelper.COLUMN_STATE,
            SqlHelper.COLUMN_STATE_VALUE,
            SqlHelper.COLUMN_METHODS,
            SqlHelper.COLUMN_TYPE,
            SqlHelper.COLUMN_CLIENT,
            SqlHelper.COLUMN_CLIENT_NAME,
            SqlHelper.COLUMN_ONLINE,
            SqlHelper.COLUMN_EDITABLE,
            SqlHelper.COLUMN_ACCESSTOKEN};

    private String[] allTokenColumns = { SqlHelper.COLUMN_ID,
                                         SqlHelper.COLUMN_TOKEN,
                                         SqlHelper.COLUMN_ACCESSTOKEN_SECRET};

    private String[] allUserColumns = {   SqlHelper.COLUMN_ID,
                                          SqlHelper.COLUMN_EMAIL,
                                          SqlHelper.COLUMN_FIRSTNAME,
                                          SqlHelper.COLUMN_LASTNAME,
                                          SqlHelper.COLUMN_ACCESSTOKEN};

    public TelldusDataSource(Context context) {
        dbHelper = new SqlHelper(context);
    }

    /**
     * Creates the database file on first use, or upgrades it if the schema version changed.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's database; later queries need another open.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * The old devices are read before any upsert. removeAll then matches with DeviceDB.equals
     * (same _id and device id), and because createDevice keeps the _id of an existing device id,
     * re-stored devices drop out of the list. For example, with stored rows 1/"a" and 2/"b" and
     * the service reporting only "a", row 1 is replaced, oldDevices becomes [2/"b"], and row 2 is
     * deleted. Devices from all users are gathered into one list.
     */
    public List<DeviceDB> deviceUpdate() throws Exception {

        List<DeviceDB> allDevices = new ArrayList<DeviceDB>();
        List<DeviceDB> oldDevices;
        try{

            oldDevices = getAllDevices();
            List<UserDB> users = getAllUsers();
            for(UserDB u: users){

                // Each user gets its own client, built from the app keys and that user's stored
                // token.
                Telldus telldus = new Telldus(Options.PUBLIC_KEY, Options.PRIVATE_KEY, u.getToken().getToken());

                List<Device> userDeviceList = telldus.getDevices().asList();
                for(Device d: userDeviceList){
                    DeviceDB device = createDevice(d);
                    allDevices.add(device);
                }
            }

            oldDevices.removeAll(allDevices);

            for(DeviceDB d: oldDevices){
                deleteDevice(d);
            }

            return allDevices;
        }catch (Exception e) {
            close();
            throw e;
        }
    }

    /**
     * Returns null when no row has this id, because cursorToDevice checks the row count.
     */
    public DeviceDB getDevice(long id){
        Cursor cursor = database.query(SqlHelper.TABLE_DEVICES, allDeviceColumns, SqlHelper.COLUMN_ID + " = " + id, null,
                null, null, null);
        cursor.moveToFirst();
        DeviceDB device = cursorToDevice(cursor);
        // make sure to close the cursor
        cursor.close();
        return  device;
    }

    public DeviceDB getDeviceFromDeviceID(String did){
        // A null id matches no stored device
        if(did == null){
            return null;
        }
        // The device id is bound as a query argument rather than joined into the SQL.
        Cursor cursor = database.query(SqlHelper.TABLE_DEVICES, allDeviceColumns, SqlHelper.COLUMN_DEVICE_ID + " = ?", new String[]{did},
                null, null, null);
        cursor.moveToFirst();
        DeviceDB device = cursorToDevice(cursor);
        // make sure to close the cursor
        cursor.close();
        return  device;
    }

    /**
     * Works as an upsert. When the device id is already stored, its existing _id goes into the
     * values, so replace overwrites that row instead of adding a new one, and the row id stays
     * stable as deviceUpdate needs. The device's access token text must already be in tokens,
     * because getToken reads the first row without checking the count.
     */
    public DeviceDB createDevice(Device device) {

        DeviceDB deviceDB = getDeviceFromDeviceID(device.id);

        ContentValues values = new ContentValues();

        if(deviceDB != null){
            values.put(SqlHelper.COLUMN_ID, deviceDB.getId());
        }

        values.put(SqlHelper.COLUMN_DEVICE_ID, device.id);
        values.put(SqlHelper.COLUMN_NAME, device.name);
        values.put(SqlHelper.COLUMN_STATE, device.state);
        values.put(SqlHelper.COLUMN_STATE_VALUE, device.statevalue);
        values.put(SqlHelper.COLUMN_METHODS, device.methods);
        values.put(SqlHelper.COLUMN_TYPE, device.type);
        values.put(SqlHelper.COLUMN_CLIENT, device.client);
        values.put(SqlHelper.COLUMN_CLIENT_NAME, device.clientName);
        values.put(SqlHelper.COLUMN_ONLINE, device.online);
        values.put(SqlHelper.COLUMN_EDITABLE, device.editable);
        values.put(SqlHelper.COLUMN_ACCESSTOKEN, getToken(device.getAccessToken().getToken()).getId());

        // replace returns the row id of the inserted or replaced row, and that row is read back so
        // the caller gets the stored values with their token.
        long insertId = database.replace(SqlHelper.TABLE_DEVICES, null,
                values);
        Cursor cursor = database.query(SqlHelper.TABLE_DEVICES,
                allDeviceColumns, SqlHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        DeviceDB newDevice = cursorToDevice(cursor);
        cursor.close();
        return newDevice;
    }

    /**
     * With foreign keys on, this delete cascades to every user and device row that references the
     * token.
     */
    public void deleteToken(TokenDB token) {

        long id = token.getId();
        System.out.println("Token deleted with id: " + id);
        database.delete(SqlHelper.TABLE_TOKENS, SqlHelper.COLUMN_ID
                + " = " + id, null);
    }

    public void deleteDevice(DeviceDB device) {

        long id = device.getId();
        System.out.println("Device deleted with id: " + id);
        database.delete(SqlHelper.TABLE_DEVICES, SqlHelper.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * A plain insert with no duplicate check, so storing the same token text twice makes two rows,
     * and getToken then uses whichever row the query returns first.
     */
    public TokenDB createToken(Token token) {
        ContentValues values = new ContentValues();
        values.put(SqlHelper.COLUMN_TOKEN, token.getToken());
        values.put(SqlHelper.COLUMN_ACCESSTOKEN_SECRET, token.getSecret());
        long insertId = database.insert(SqlHelper.TABLE_TOKENS, null,
                values);
        Cursor cursor = database.query(SqlHelper.TABLE_TOKENS,
                allTokenColumns, SqlHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        TokenDB newToken = cursorToToken(cursor);
        cursor.close();
        return newToken;
    }

    /**
     * Like createDevice, this needs the user's token stored first; insert returns -1 on failure,
     * and the read-back then finds no row.
     */
    public UserDB createUser(User user) {

        ContentValues values = new ContentValues();
        values.put(SqlHelper.COLUMN_EMAIL, user.email);
        values.put(SqlHelper.COLUMN_FIRSTNAME, user.firstname);
        values.put(SqlHelper.COLUMN_LASTNAME, user.lastname);
        values.put(SqlHelper.COLUMN_ACCESSTOKEN, getToken(user.getAccessToken().getToken()).getId());
        long insertId = database.insert(SqlHelper.TABLE_USERS, null,
                values);
        Cursor cursor = database.query(SqlHelper.TABLE_USERS,
                allUserColumns, SqlHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        UserDB newUser = cursorToUser(cursor);
        cursor.close();
        return newUser;
    }

    public List<UserDB> getAllUsers() {
        List<UserDB> users = new ArrayList<UserDB>();

        Cursor cursor = database.query(SqlHelper.TABLE_USERS,
                allUserColumns, null, null, null, null, null);

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserDB user = cursorToUser(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return users;
    }

    public List<DeviceDB> getAllDevices() {
        List<DeviceDB> devices = new ArrayList<DeviceDB>();

        Cursor cursor = database.query(SqlHelper.TABLE_DEVICES,
                allDeviceColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DeviceDB device = cursorToDevice(cursor);
            devices.add(device);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return devices;
    }

    /**
     * Reads columns in allUserColumns order, then runs a separate query to load the referenced
     * token. A missing token row makes cursorToToken read from an empty cursor and fail.
     */
    private UserDB cursorToUser(Cursor cursor) {
        UserDB user = new UserDB();
        user.setId(cursor.getLong(0));
        User usr = new User();
        usr.email = cursor.getString(1);
        usr.firstname =  cursor.getString(2);
        usr.lastname = cursor.getString(3);
        long tokenId = cursor.getInt(4);
        user.setUser(usr);

        Cursor c = database.query(SqlHelper.TABLE_TOKENS, allTokenColumns, SqlHelper.COLUMN_ID + " = " + tokenId, null,
                null, null, null);
        c.moveToFirst();
        TokenDB token = cursorToToken(c);
        c.close();
        user.setToken(token);

        return user;
    }

    private TokenDB getToken(String tokenText) {

        // No count check is made; when no tokens row has this text, cursorToToken reads from an
        // empty cursor and the call fails.
        Cursor cursor = database.query(SqlHelper.TABLE_TOKENS, allTokenColumns, SqlHelper.COLUMN_TOKEN + " = ?", new String[]{String.valueOf(tokenText)},
                null, null, null);
        cursor.moveToFirst();
        TokenDB token = cursorToToken(cursor);
        // make sure to close the cursor
        cursor.close();

        return token;
    }

    /**
     * Expects the cursor already on a row in allTokenColumns order; unlike cursorToDevice it does
     * not handle an empty cursor.
     */
    private TokenDB cursorToToken(Cursor cursor) {
        TokenDB token = new TokenDB();
        token.setId(cursor.getLong(0));
        Token tok =  new Token(cursor.getString(1), cursor.getString(2));
        token.setToken(tok);

        return token;
    }

    /**
     * Returns null for an empty cursor, which is how getDeviceFromDeviceID tells createDevice that
     * a device id is not stored yet.
     */
    private DeviceDB cursorToDevice(Cursor cursor) {
        DeviceDB device = null;

        if(cursor.getCount() > 0){
            Device dev = new Device();
            dev.id = cursor.getString(1);
            dev.name = cursor.getString(2);
            dev.state = cursor.getInt(3);
            dev.statevalue = cursor.getString(4);
            dev.methods = cursor.getInt(5);
            dev.type = cursor.getString(6);
            dev.client = cursor.getString(7);
            dev.clientName = cursor.getString(8);
            dev.online = cursor.getInt(9);
            dev.editable = cursor.getInt(10);
            long tokenId = cursor.getLong(11);

            Cursor c = database.query(SqlHelper.TABLE_TOKENS, allTokenColumns, SqlHelper.COLUMN_ID + " = " + tokenId, null,
                    null, null, null);
            c.moveToFirst();
            TokenDB token = cursorToToken(c);
            c.close();

            device =  new DeviceDB(cursor.getLong(0), dev, token);
        }

        return device;
    }
}
