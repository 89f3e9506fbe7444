/*
 * Stores and reads device rows through one lazily opened SQLite database, and also clears AP-mode
 * wifi records in preferences. saveDevice writes a row keyed by user and device; findDevices and
 * findDevicesForSync read rows back through the shared query and differ only in whether rows
 * marked deleted (state 0) are included. Every method is static and goes through db, which creates
 * the helper on first use.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of each user in SQLite, one row per user and device.
 */
public class DeviceDao {
    /**
     * Created once and kept for the process; it holds the application context, not the caller's,
     * so this static field doesn't keep an activity alive.
     */
    private static DbHelper helper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DbHelper(context.getApplicationContext());
        }
        // The helper opens the database on the first call, creating the table through onCreate,
        // and returns the same open database on later calls.
        return helper.getWritableDatabase();
    }

    /**
     * 用户现有的设备
     */
    public static List<DeviceEntity> findDevices(Context context, String userId) {
        // state=1 keeps only present devices, the value AppConstants.DEFAULT_STATE gives new
        // devices and that a "1" drop flag gives after applySync.
        return query(context, "userId=? AND state=1", userId);
    }

    /**
     * 用户的所有设备，包括已删除的
     */
    public static List<DeviceEntity> findDevicesForSync(Context context, String userId) {
        // No state filter, so deleted rows (state 0) come back too, for comparison with the
        // server's list.
        return query(context, "userId=?", userId);
    }

    /**
     * Inserts the device, or replaces the user's row of the same contactId.
     */
    public static void saveDevice(Context context, String userId, DeviceEntity entity) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("contactId", entity.contactId);
        values.put("contactName", entity.contactName);
        values.put("contactPassword", entity.contactPassword);
        values.put("userPassword", entity.userPassword);
        values.put("contactType", entity.contactType);
        values.put("subType", entity.subType);
        values.put("state", entity.state);
        values.put("bindFlag", entity.bindFlag);
        values.put("modifyTime", entity.modifyTime);
        // The primary key is userId plus contactId, so saving the same device again for the same
        // user deletes the old row and inserts this one, replacing every column; the same
        // contactId under another user is a separate row.
        db(context).insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 删除 AppPrefs.saveApWifiTime 保存的 AP 模式 wifi 记录
     */
    public static void removeApWifi(Context context, String apWifiName) {
        context.getSharedPreferences(AppPrefs.AP_WIFI_FILE, Context.MODE_PRIVATE).edit().remove(apWifiName).apply();
    }

    private static List<DeviceEntity> query(Context context, String selection, String userId) {
        List<DeviceEntity> devices = new ArrayList<>();
        // The userId is bound as a parameter, not concatenated. Rows are sorted by contactId as
        // text, so "10" comes before "9".
        Cursor cursor = db(context).query("device", null, selection, new String[]{userId}, null, null, "contactId");
        try {
            while (cursor.moveToNext()) {
                DeviceEntity entity = new DeviceEntity();
                entity.contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                entity.contactName = cursor.getString(cursor.getColumnIndex("contactName"));
                entity.contactPassword = cursor.getString(cursor.getColumnIndex("contactPassword"));
                entity.userPassword = cursor.getString(cursor.getColumnIndex("userPassword"));
                entity.contactType = cursor.getInt(cursor.getColumnIndex("contactType"));
                entity.subType = cursor.getInt(cursor.getColumnIndex("subType"));
                entity.state = cursor.getInt(cursor.getColumnIndex("state"));
                entity.bindFlag = cursor.getInt(cursor.getColumnIndex("bindFlag"));
                entity.modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
                devices.add(entity);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a column throws.
            cursor.close();
        }
        return devices;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "devices.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // There is no unique key on contactId alone; the composite primary key is what
            // saveDevice's replace relies on.
            db.execSQL("CREATE TABLE device (userId TEXT NOT NULL, contactId TEXT NOT NULL, contactName TEXT,"
                    + " contactPassword TEXT, userPassword TEXT, contactType INTEGER, subType INTEGER,"
                    + " state INTEGER, bindFlag INTEGER, modifyTime TEXT, PRIMARY KEY (userId, contactId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
