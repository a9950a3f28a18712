package com.qx.qgbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qx.qgbox.entitys.SunyesMaxGamePreset;

import java.util.ArrayList;

/**
 * The local presets: one row per SunyesMaxGamePreset, in the app's databases/ folder.
 * deviceType splits the rows into two sets (0 = device mode 0, 1 = any other mode); every query
 * reads one set. The icon Drawable is not stored, only iconPath; isSelect is list state, not stored.
 */
public class DBManager {
    private static final String DB_NAME = "qgbox.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "sunyes_max_game_preset";
    private static final String SMGP_ID = "smgpId";
    private static final String PRESET_PATH = "presetPath";
    private static final String APP_NAME = "appName";
    private static final String APP_PACKAGE_NAME = "appPackageName";
    private static final String ICON_PATH = "iconPath";
    private static final String ADD_TIME = "addTime";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String MAX_KEY = "maxKey";
    private static final String MAX_MACRO = "maxMacro";
    private static final String MAX_MACRO_POINT = "maxMacroPoint";
    private static final String PRESET_URL = "presetUrl";

    private final DBHelper mHelper;

    public DBManager(Context context) {
        mHelper = new DBHelper(context.getApplicationContext());
    }

    /**
     * The set's rows in the order they were added; an empty list when there are none.
     */
    public ArrayList<SunyesMaxGamePreset> queryAll(int deviceType) {
        return query(DEVICE_TYPE + "=?", new String[]{String.valueOf(deviceType)});
    }

    /**
     * The first row of the set with this app name. Callers read it without a null check, so a
     * missing row gives an empty preset (every field null or 0).
     */
    public SunyesMaxGamePreset queryByGame(String appName, int deviceType) {
        ArrayList<SunyesMaxGamePreset> list = query(APP_NAME + "=? AND " + DEVICE_TYPE + "=?",
                new String[]{String.valueOf(appName), String.valueOf(deviceType)});
        return list.isEmpty() ? new SunyesMaxGamePreset() : list.get(0);
    }

    /**
     * The row with this id if it belongs to the set, else null.
     */
    public SunyesMaxGamePreset queryById(int id, int deviceType) {
        ArrayList<SunyesMaxGamePreset> list = query(SMGP_ID + "=? AND " + DEVICE_TYPE + "=?",
                new String[]{String.valueOf(id), String.valueOf(deviceType)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds a row; the database gives it a new smgpId (the preset's own smgpId is ignored).
     */
    public void addSunyesMaxGamePreset(SunyesMaxGamePreset preset) {
        ContentValues values = gameValues(preset);
        values.put(PRESET_PATH, preset.getPresetPath());
        values.put(DEVICE_TYPE, preset.getDeviceType());
        values.put(MAX_KEY, preset.getMaxKey());
        values.put(MAX_MACRO, preset.getMaxMacro());
        values.put(MAX_MACRO_POINT, preset.getMaxMacroPoint());
        values.put(PRESET_URL, preset.getPresetUrl());
        mHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Binds row id to another game: its name, package, icon path and add time come from preset.
     * The preset itself (path, URL, limits) and the set stay as they are.
     */
    public void updateById(SunyesMaxGamePreset preset, int id) {
        mHelper.getWritableDatabase().update(TABLE, gameValues(preset), SMGP_ID + "=?",
                new String[]{String.valueOf(id)});
    }

    public void updatePresetNameById(String appName, int id) {
        ContentValues values = new ContentValues();
        values.put(APP_NAME, appName);
        mHelper.getWritableDatabase().update(TABLE, values, SMGP_ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Points row id of the set deviceType at a newly saved preset file.
     */
    public void updatePresetPathByById(int id, String path, int deviceType) {
        ContentValues values = new ContentValues();
        values.put(PRESET_PATH, path);
        mHelper.getWritableDatabase().update(TABLE, values, SMGP_ID + "=? AND " + DEVICE_TYPE + "=?",
                new String[]{String.valueOf(id), String.valueOf(deviceType)});
    }

    public void delete(int smgpId) {
        mHelper.getWritableDatabase().delete(TABLE, SMGP_ID + "=?",
                new String[]{String.valueOf(smgpId)});
    }

    private static ContentValues gameValues(SunyesMaxGamePreset preset) {
        ContentValues values = new ContentValues();
        values.put(APP_NAME, preset.getAppName());
        values.put(APP_PACKAGE_NAME, preset.getAppPackageName());
        values.put(ICON_PATH, preset.getIconPath());
        values.put(ADD_TIME, preset.getAddTime());
        return values;
    }

    private ArrayList<SunyesMaxGamePreset> query(String selection, String[] selectionArgs) {
        ArrayList<SunyesMaxGamePreset> list = new ArrayList<>();
        Cursor c = mHelper.getReadableDatabase().query(TABLE, null, selection, selectionArgs,
                null, null, SMGP_ID + " ASC");
        try {
            while (c.moveToNext()) {
                SunyesMaxGamePreset p = new SunyesMaxGamePreset();
                p.setSmgpId(c.getInt(c.getColumnIndexOrThrow(SMGP_ID)));
                p.setPresetPath(c.getString(c.getColumnIndexOrThrow(PRESET_PATH)));
                p.setAppName(c.getString(c.getColumnIndexOrThrow(APP_NAME)));
                p.setAppPackageName(c.getString(c.getColumnIndexOrThrow(APP_PACKAGE_NAME)));
                p.setIconPath(c.getString(c.getColumnIndexOrThrow(ICON_PATH)));
                p.setAddTime(c.getString(c.getColumnIndexOrThrow(ADD_TIME)));
                p.setDeviceType(c.getInt(c.getColumnIndexOrThrow(DEVICE_TYPE)));
                p.setMaxKey(c.getInt(c.getColumnIndexOrThrow(MAX_KEY)));
                p.setMaxMacro(c.getInt(c.getColumnIndexOrThrow(MAX_MACRO)));
                p.setMaxMacroPoint(c.getInt(c.getColumnIndexOrThrow(MAX_MACRO_POINT)));
                p.setPresetUrl(c.getString(c.getColumnIndexOrThrow(PRESET_URL)));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + SMGP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PRESET_PATH + " TEXT, "
                    + APP_NAME + " TEXT, "
                    + APP_PACKAGE_NAME + " TEXT, "
                    + ICON_PATH + " TEXT, "
                    + ADD_TIME + " TEXT, "
                    + DEVICE_TYPE + " INTEGER NOT NULL DEFAULT 0, "
                    + MAX_KEY + " INTEGER NOT NULL DEFAULT 0, "
                    + MAX_MACRO + " INTEGER NOT NULL DEFAULT 0, "
                    + MAX_MACRO_POINT + " INTEGER NOT NULL DEFAULT 0, "
                    + PRESET_URL + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
