/*
 * Wraps the app's default SharedPreferences behind one lazily created instance, with typed getters
 * and setters for int, long, String and boolean values. setContext must be called first. Until
 * then getPreferences returns null, so getInt and getLong return their default, getString returns
 * null and getBoolean returns false, while setters write nothing and return false. Each access
 * fetches the preferences again through getPreferences or getEditor. Each setter writes one key,
 * commits it synchronously and returns whether the commit succeeded.
 */
package com.quamelio.pengchat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private static  PreferenceHelper instance = null;

    /**
     * Synchronized so that concurrent first calls share one instance; the context is not set here.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (null==instance){
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /**
     * Set by setContext; while it is null, no preference is read or written.
     */
    private Context context = null;

    /**
     * Fetches the default preferences for the context on every call rather than caching them, with
     * debug lines before and after.
     */
    private SharedPreferences getPreferences() {
        Logger.debug("PengPreferences", "_getPreferences() start");
        SharedPreferences preferences = null;
        if (context != null) {
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
        }
        Logger.debug("PengPreferences", "_getPreferences() end");
        return preferences;
    }

    /**
     * Each call returns a new editor, so a value is stored only when the calling setter commits
     * it.
     */
    private Editor getEditor() {
        Logger.debug("PengPreferences", "_getEditor() start");
        Editor editor = null;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            editor = preferences.edit();
        }
        Logger.debug("PengPreferences", "_getEditor() end");
        return editor;
    }

    /**
     * A null key skips the lookup and returns defValue.
     */
    public int getInt(String key, int defValue) {
        int value = defValue;
        Logger.debug("PengPreferences", "getIntData() start");
        if (key != null) {
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                value = preferences.getInt(key, defValue);
            }
        }
        Logger.debug("PengPreferences", "getIntData() end");
        return value;
    }

    public long getLong(String key, long defValue) {
        long value = defValue;
        Logger.debug("PengPreferences", "getIntData() start");
        if (key != null) {
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                value = preferences.getLong(key, defValue);
            }
        }
        Logger.debug("PengPreferences", "getIntData() end");
        return value;
    }

    /**
     * Returns null for a null key, a missing key or a missing context.
     */
    public String getString(String key) {
        String value = null;
        Logger.debug("PengPreferences", "getStringData() start");
        if (key != null) {
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                value = preferences.getString(key, null);
            }
        }
        Logger.debug("PengPreferences", "getStringData() end");
        return value;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * A null key or a null value stores nothing and returns false; commit blocks until the write
     * finishes and reports whether it succeeded.
     */
    public boolean setString(String key, String value) {
        Logger.debug("PengPreferences", "setStringData() start");
        boolean result = false;
        if (key != null && value != null) {
            Editor editor = getEditor();
            if (editor != null) {
                editor.putString(key, value);
                result = editor.commit();
            }
        }
        Logger.debug("PengPreferences", "setStringData() end");
        return result;
    }

    /**
     * Passes defValue through to SharedPreferences only when both a key and a context are present.
     */
    public boolean getBoolean(String key, boolean defValue) {
        Logger.debug("PengPreferences", "getBooleanData() start");
        boolean value = false;
        if (key != null) {
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                value = preferences.getBoolean(key, defValue);
            }
        }
        Logger.debug("PengPreferences", "getBooleanData() end");
        return value;
    }

    /**
     * A null key stores nothing and returns false; setLong and setBoolean follow the same rule.
     */
    public boolean setInt(String key, int value) {
        Logger.debug("PengPreferences", "setIntData() start");
        boolean result = false;
        if (key != null) {
            Editor editor = getEditor();
            if (editor != null) {
                editor.putInt(key, value);
                result = editor.commit();
            }
        }
        Logger.debug("PengPreferences", "setIntData() end");
        return result;
    }

    public boolean setLong(String key, long value) {
        Logger.debug("PengPreferences", "setIntData() start");
        boolean result = false;
        if (key != null) {
            Editor editor = getEditor();
            if (editor != null) {
                editor.putLong(key, value);
                result = editor.commit();
            }
        }
        Logger.debug("PengPreferences", "setIntData() end");
        return result;
    }

    public boolean setBoolean(String key, boolean value) {
        Logger.debug("PengPreferences", "setBooleanData() start");
        boolean result = false;
        if (key != null) {
            Editor editor = getEditor();
            if (editor != null) {
                editor.putBoolean(key, value);
                result = editor.commit();
            }
        }
        Logger.debug("PengPreferences", "setBooleanData() end");
        return result;
    }
}
