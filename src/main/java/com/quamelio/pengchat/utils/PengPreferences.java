/*
 * Wraps the app's default SharedPreferences behind a lazily created singleton with typed get, set
 * and remove calls. initialize must be called with a Context first. Until then _getPreferences
 * returns null, so every getter returns its fallback and every setter or remove returns false
 * without writing. Each write goes through _getEditor and commit, which saves synchronously and
 * reports whether the save succeeded. The singleton holds the given Context for the rest of the
 * process.
 */
package com.quamelio.pengchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quamelio.pengchat.util.Logger;

import java.util.Map;

public class PengPreferences {

    private static final String TAG = "PengPreferences";

    private static PengPreferences mInstance = null;

    private Context mContext = null;

    /**
     * Calling this again swaps the Context, and later reads and writes go through the new one.
     */
    public void initialize(Context context) {
        mContext = context;
    }

    public synchronized static PengPreferences getInstance() {
        if (null == mInstance) {
            mInstance = new PengPreferences();
        }

        return mInstance;
    }

    /**
     * Returns null until initialize has supplied a Context, and every caller checks for that
     * before use.
     */
    private SharedPreferences _getPreferences() {
        Logger.debug(TAG, "_getPreferences() start");
        SharedPreferences pref = null;

        if (mContext != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        Logger.debug(TAG, "_getPreferences() end");
        return pref;
    }

    /**
     * Each call makes a new Editor, so each setter commits its single change on its own.
     */
    private SharedPreferences.Editor _getEditor() {
        Logger.debug(TAG, "_getEditor() start");
        SharedPreferences.Editor editor = null;

        SharedPreferences pref = _getPreferences();

        if (pref != null) {
            editor = pref.edit();
        }
        Logger.debug(TAG, "_getEditor() end");
        return editor;
    }

    /**
     * Returns null, not an empty map, when no Context is set.
     */
    public Map<String, ?> getAllData() {
        Logger.debug(TAG, "getAllData() start");

        Map<String, ?> data = null;
        SharedPreferences pref = _getPreferences();

        if (pref != null) {
            data = pref.getAll();
        }

        Logger.debug(TAG, "getAllData() end");
        return data;
    }

    /**
     * Returns false for a null key or a missing Context, with nothing removed.
     */
    public boolean removeData(String key) {
        Logger.debug(TAG, "removeData() start");
        boolean result = false;

        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.remove(key);
                result = editor.commit();
            }
        }

        Logger.debug(TAG, "removeData() end");
        return result;
    }

    public String getStringData(String key) {
        Logger.debug(TAG, "getStringData() start");

        String data = null;

        if (key != null) {
            SharedPreferences pref = _getPreferences();
            if (pref != null) {
                // Null means either a missing key or no Context; the two can't be told apart here.
                data = pref.getString(key, null);
            }
        }

        Logger.debug(TAG, "getStringData() end");
        return data;
    }

    public boolean setStringData(String key, String value) {
        Logger.debug(TAG, "setStringData() start");

        boolean result = false;

        // A null value is refused rather than stored; removeData is the way to delete a key.
        if (key != null && value != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putString(key, value);
                result = editor.commit();
            }
        }

        Logger.debug(TAG, "setStringData() end");
        return result;
    }

    public boolean getBooleanData(String key) {
        Logger.debug(TAG, "getBooleanData() start");
        // A missing key, a null key and a missing Context all read as false.
        boolean data = false;
        if (key != null) {
            SharedPreferences pref = _getPreferences();
            if (pref != null) {
                // A key stored with another type, for example through setStringData, makes
                // getBoolean throw ClassCastException.
                data = pref.getBoolean(key, false);
            }
        }

        Logger.debug(TAG, "getBooleanData() end");
        return data;
    }

    public boolean getBooleanData(String key, boolean defaultValue) {
        Logger.debug(TAG, "getBooleanData() start");
        // With no Context or a null key this returns defaultValue.
        boolean data = defaultValue;
        if (key != null) {
            SharedPreferences pref = _getPreferences();
            if (pref != null) {
                data = pref.getBoolean(key, defaultValue);
            }
        }

        Logger.debug(TAG, "getBooleanData() end");
        return data;
    }

    public boolean setBooleanData(String key, boolean value) {
        Logger.debug(TAG, "setBooleanData() start");

        boolean result = false;

        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putBoolean(key, value);
                result = editor.commit();
            }
        }

        Logger.debug(TAG, "setBooleanData() end");
        return result;
    }

    public int getIntData(String key) {
        Logger.debug(TAG, "getIntData() start");

        // -1 stands for "missing", so a stored -1 can't be told apart from an absent key; the
        // overload with a default avoids that.
        int data = -1;
        if (key != null) {
            SharedPreferences pref = _getPreferences();
            if (pref != null) {
                data = pref.getInt(key, -1);
            }
        }

        Logger.debug(TAG, "getIntData() end");
        return data;
    }

    public int getIntData(String key, int defValue) {
        Logger.debug(TAG, "getIntData() start");

        // Here defValue comes back for a null key or a missing Context, as well as for an absent
        // key.
        int data = defValue;
        if (key != null) {
            SharedPreferences pref = _getPreferences();
            if (pref != null) {
                data = pref.getInt(key, defValue);
            }
        }

        Logger.debug(TAG, "getIntData() end");
        return data;
    }

    public boolean setIntData(String key, int value) {
        Logger.debug(TAG, "setIntData() start");
        boolean result = false;

        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putInt(key, value);
                result = editor.commit();
            }
        }

        Logger.debug(TAG, "setIntData() end");
        return result;
    }

    public long getLongData(String key, long defValue) {
        Logger.debug(TAG, "getIntData() start");

        // Same fallback rule as getIntData(key, defValue), but for long values; reading a key
        // stored as int throws ClassCastException.
        long data = defValue;
        if (key != null) {
            SharedPreferences pref = _getPreferences();
            if (pref != null) {
                data = pref.getLong(key, defValue);
            }
        }

        Logger.debug(TAG, "getIntData() end");
        return data;
    }

    public boolean setLongData(String key, long value) {
        Logger.debug(TAG, "setIntData() start");
        boolean result = false;

        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                // putLong stores the value with a long type, so only getLongData reads it back
                // without a ClassCastException.
                editor.putLong(key, value);
                result = editor.commit();
            }
        }

        Logger.debug(TAG, "setIntData() end");
        return result;
    }

}
