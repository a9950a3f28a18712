/*
 * A SharedPreferences that keeps nothing: each getter returns the caller's default, getAll hands
 * back a new empty map and contains is false for every key. edit supplies an editor whose writes
 * are dropped, so later reads still see only defaults. Listener registration keeps no reference,
 * so no change callback ever fires. Code that needs a SharedPreferences object can use this one
 * without storing anything.
 */
package moe.shizuku.manager.adb;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EmptySharedPreferencesImpl implements SharedPreferences {

    /**
     * Editor whose put, remove and clear calls only return this so chains still compile and run,
     * while recording nothing.
     */
    private static class EditorImpl implements Editor {

        @Override
        public Editor putString(String key, @Nullable String value) {
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return this;
        }

        @Override
        public Editor remove(String key) {
            return this;
        }

        @Override
        public Editor clear() {
            return this;
        }

        /**
         * Returns true although nothing was written, so callers checking the result proceed as if
         * the save succeeded.
         */
        @Override
        public boolean commit() {
            return true;
        }

        @Override
        public void apply() {
        }
    }

    @NonNull
    @Override
    public Map<String, ?> getAll() {
        // A fresh map on each call, so changes a caller makes to it have no effect on later calls.
        return new HashMap<>();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return defValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }

    /**
     * False for any key, matching the getters that always fall back to defaults.
     */
    @Override
    public boolean contains(String key) {
        return false;
    }

    @NonNull
    @Override
    public Editor edit() {
        // A new editor per call; it holds no state, so separate editors behave identically.
        return new EditorImpl();
    }

    /**
     * The listener is not stored, since no value here can ever change.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }
}
