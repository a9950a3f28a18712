/*
 * Wraps one private SharedPreferences file named "hobbees" in a lazily created singleton with
 * typed getters and setters. init must run before any getter or setter is called, because until
 * then the static preferences field is null and every call would throw NullPointerException. For a
 * missing key, the getters without a default return 0, 0f, null or false. Every write uses commit,
 * so the change is saved synchronously before the method returns.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SystemParams {

    private static SystemParams instance;
    /**
     * This field is static and shared by every caller. Only init sets it, and calling init again
     * points it at the preferences from the new context.
     */
    private static SharedPreferences sharedPreferences;

    private SystemParams(){}

    public static void init(Context context){
        sharedPreferences = context.getSharedPreferences("hobbees", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static SystemParams getInstance() {
        if (instance == null){
            synchronized (SystemParams.class){
                if (instance == null){
                    instance = new SystemParams();
                }
            }
        }
        return instance;
    }

    public int getInt(String key){
        return sharedPreferences.getInt(key,0);
    }

    public int getInt(String key,int Default){
        return sharedPreferences.getInt(key, Default);
    }

    public float getFloat(String key){
        return sharedPreferences.getFloat(key,0f);
    }

    public float getFloat(String key,float Default){
        return sharedPreferences.getFloat(key, Default);
    }

    public long getLong(String key){
        return sharedPreferences.getLong(key,0);
    }

    public long getLong(String key,long Default){
        return sharedPreferences.getLong(key, Default);
    }

    public String getString(String key){
        return sharedPreferences.getString(key,null);
    }

    public String getString(String key,String Default){
        return sharedPreferences.getString(key, Default);
    }

    public boolean getBoolean(String key){
        return sharedPreferences.getBoolean(key,false);
    }

    public boolean getBoolean(String key,boolean Default){
        return sharedPreferences.getBoolean(key, Default);
    }

    public void setInt(String key,int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        // commit writes to disk on the calling thread and returns whether the write succeeded.
        // That result is discarded here and in the other setters.
        editor.commit();
    }

    public void setFloat(String key,float value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public void setLong(String key,long value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    public void setString(String key,String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public void setBoolean(String key,boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public void setSetString(String key, Set<String> sets){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key,sets);
        editor.commit();
    }

    public void remove(String key){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clear(){
        // Removes every key in the preferences file, including keys that were not written through
        // this class.
        sharedPreferences.edit().clear().commit();
    }
}
