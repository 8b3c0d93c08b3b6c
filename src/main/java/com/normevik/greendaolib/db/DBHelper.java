/*
 * Keeps the app's local data in one SQLite file, with a single shared instance that init must
 * create before getInstance or any helper factory is used; until then those calls hand back null
 * or helpers built on null. Users and devices are handled here directly: put writes a row keyed by
 * id with one filter column and the whole bean as JSON, and query reads that JSON back into beans.
 * The per-kind helpers are built on the same instance, so every table lives in one database file,
 * which clean empties on sign-out.
 */
package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store on SQLite. Each row keeps the columns it is looked up by and the whole bean as JSON.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Table names used by onCreate, by query's choice of ordering and by clean.
     */
    private static final String USER = "user";
    private static final String DEVICE = "device";
    /**
     * Null until init runs; a second init replaces it.
     */
    private static DBHelper sInstance;
    private final Gson mGson = new Gson();

    private DBHelper(Context context) {
        // The file is "elink.db" at schema version 1; onCreate runs only when the file is first
        // created.
        super(context, "elink.db", null, 1);
    }

    public static void init(Context context) {
        // The application context is stored so the shared instance never holds on to an activity.
        sInstance = new DBHelper(context.getApplicationContext());
    }

    public static DBHelper getInstance() {
        return sInstance;
    }

    public static AnemometerHelper getAnemometer() {
        // Each factory call builds a new helper over this same instance, so all helpers share one
        // database.
        return new AnemometerHelper(sInstance);
    }

    public static AlarmHelper getsDBAlarmHelper() {
        return new AlarmHelper(sInstance);
    }

    public static SphyHelper getSphy() {
        return new SphyHelper(sInstance);
    }

    public static BleBloodOxygenHelper getBleBloodOxygenHelper() {
        return new BleBloodOxygenHelper(sInstance);
    }

    public static HpInfraredTempHelper getDbhpInfraredTempHelper() {
        return new HpInfraredTempHelper(sInstance);
    }

    public static BodyFatHelper getBodyFat() {
        return new BodyFatHelper(sInstance);
    }

    public static EightBodyFatHelper getEightBodyFat() {
        return new EightBodyFatHelper(sInstance);
    }

    public static BloodSugarHelper getBloodSugar() {
        return new BloodSugarHelper(sInstance);
    }

    public static LockHelper getLock() {
        return new LockHelper(sInstance);
    }

    public static TpmsThemeHelper getDbTpmsTHemeHeleper() {
        return new TpmsThemeHelper(sInstance);
    }

    public static BabyHelper getBaby() {
        return new BabyHelper(sInstance);
    }

    public static ForeheadHelper getForehead() {
        return new ForeheadHelper(sInstance);
    }

    public static CustomizeHelper getCustomize() {
        return new CustomizeHelper(sInstance);
    }

    public static WatchHelper getWatch() {
        return new WatchHelper(sInstance);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the member's subUserId and flag is their userFlag; findUserMain treats flag 1 as
        // the main user.
        db.execSQL("CREATE TABLE " + USER + " (id INTEGER PRIMARY KEY, flag INTEGER, json TEXT)");
        // type is stored separately from the JSON so findDevice(int) can filter on it in SQL.
        db.execSQL("CREATE TABLE " + DEVICE + " (id INTEGER PRIMARY KEY, type INTEGER, json TEXT)");
        // Each helper supplies its own table definition; all of them are created together when the
        // file is new.
        db.execSQL(WatchHelper.CREATE);
        db.execSQL(AnemometerHelper.CREATE);
        db.execSQL(AlarmHelper.CREATE);
        db.execSQL(SphyHelper.CREATE);
        db.execSQL(CustomizeHelper.CREATE);
        db.execSQL(BleBloodOxygenHelper.CREATE);
        db.execSQL(HpInfraredTempHelper.CREATE);
        db.execSQL(BodyFatHelper.CREATE);
        db.execSQL(EightBodyFatHelper.CREATE);
        db.execSQL(BloodSugarHelper.CREATE);
        db.execSQL(LockHelper.CREATE);
        db.execSQL(TpmsThemeHelper.CREATE);
        db.execSQL(BabyHelper.CREATE);
        db.execSQL(ForeheadHelper.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Rows in id order; users with the main user first. */
    private <T> List<T> query(String table, Class<T> cls, String where, String... args) {
        List<T> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"json"}, where, args, null, null,
                table.equals(USER) ? "flag DESC, id" : "id")) {
            while (c.moveToNext()) {
                list.add(mGson.fromJson(c.getString(0), cls));
            }
        }
        return list;
    }

    /**
     * Because a row with the same id is replaced, adding and updating are the same operation;
     * column holds the single value that lookups filter on.
     */
    private void put(String table, long id, String column, int value, Object bean) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put(column, value);
        values.put("json", mGson.toJson(bean));
        // The JSON is rewritten in full on every put, so a bean's later changes are stored only
        // when it is put again.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public void addUser(User user) {
        put(USER, user.getSubUserId(), "flag", user.getUserFlag(), user);
    }

    public void updateUser(User user) {
        addUser(user);
    }

    public void deleteUser(long subUserId) {
        getWritableDatabase().delete(USER, "id = ?", new String[]{String.valueOf(subUserId)});
    }

    public void deleteUser(User user) {
        deleteUser(user.getSubUserId());
    }

    public User findUserMain() {
        // Returns the first row with flag 1, or null when no main user is stored.
        return first(query(USER, User.class, "flag = 1"));
    }

    public User findUserId(long subUserId) {
        return first(query(USER, User.class, "id = ?", String.valueOf(subUserId)));
    }

    public List<User> findUser() {
        return query(USER, User.class, null);
    }

    public int findUserNum() {
        // Decodes every user row only to count them.
        return query(USER, User.class, null).size();
    }

    public void addDevice(List<Device> devices) {
        for (Device device : devices) {
            put(DEVICE, device.getDeviceId(), "type", device.getType(), device);
        }
    }

    public void addDevice(Device device) {
        // Saves the device through the list version, so it replaces any stored device with the
        // same id.
        addDevice(java.util.Collections.singletonList(device));
    }

    public void updateDevice(Device device) {
        addDevice(java.util.Collections.singletonList(device));
    }

    public void deleteDevice(Device device) {
        getWritableDatabase().delete(DEVICE, "id = ?", new String[]{String.valueOf(device.getDeviceId())});
    }

    public List<Device> findDevice() {
        return query(DEVICE, Device.class, null);
    }

    public List<Device> findDevice(int type) {
        return query(DEVICE, Device.class, "type = ?", String.valueOf(type));
    }

    public Device findDevice(long deviceId) {
        return first(query(DEVICE, Device.class, "id = ?", String.valueOf(deviceId)));
    }

    /** Forgets everything stored for the signed-out account. */
    public void clean() {
        // Deletes the rows of each table but keeps the tables, so the schema stays ready for the
        // next account.
        for (String table : new String[]{USER, DEVICE, "watch_record", "anemometer", "alarm", "sphy", "blood_oxygen", "infrared_temp", "body_fat",
                "eight_body_fat", "blood_sugar", "lock_record", "tpms_theme", "baby", "forehead"}) {
            getWritableDatabase().delete(table, null, null);
        }
    }
}
