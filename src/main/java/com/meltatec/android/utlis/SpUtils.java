/*
 * Wraps one SharedPreferences file per name and caches the wrappers by file name in instances, so
 * every lookup of the same name shares one object. getInstance maps a null or whitespace-only name
 * to spUtils, so getDefault and any blank name reach the same file. Getters fill in fixed
 * defaults: -1 for int and long and an empty string for String. Setters, remove and clear write
 * with apply unless isSync asks for commit.
 */
package com.meltatec.android.utlis;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltatec.android.MyApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SpUtils {

    public SharedPreferences prefs;

    /**
     * Keyed by the file name alone, so the mode given on the first request for a name is kept and
     * later modes are ignored.
     */
    public static final Map<String, SpUtils> instances = new ConcurrentHashMap<>();

    /**
     * @param name:sp文件名
     * @param mode
     *            like {@linkplain Context.MODE_PRIVATE}}
     */
    public SpUtils(String name, int mode) {
	prefs = MyApplication.Companion.getContext().getSharedPreferences(name, mode);
    }

    /**
     * 认空获取SpUtil，如需指定名称，使用SpUtil.getInstance(path, mode)
     */
    public static SpUtils getDefault() {
	return getInstance("", Context.MODE_PRIVATE);
    }

    /**
     * 获取特定名称（文件名）的SpUtil
     * 
     * @param path
     *            文件名
     */
    public static SpUtils getInstance(String path, int mode) {
	if (isBlank(path)) {
	    path = "spUtils";
	}

	// Double-checked creation: the lock is taken only on a miss, and the map is read again inside
	// it, so two threads asking for a new name still build one instance.
	SpUtils spUtils = instances.get(path);
	if (spUtils == null) {
	    synchronized (SpUtils.class) {
		spUtils = instances.get(path);
		if (spUtils == null) {
		    spUtils = new SpUtils(path, mode);
		    instances.put(path, spUtils);
		}
	    }
	}
	return spUtils;
    }
    
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }

        // For example, two spaces and a tab count as blank, while " a " does not; an empty string
        // is blank because the loop never runs.
        int realLength = value.length();
        for (int i = 0; i < realLength; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 清空所有数据<br>
     * 异步方式，更高效。清空后会使用原有内存对象，并提交（异步）到文件
     */
    public void clear() {
	clear(false);
    }

    /**
     * 清空所有数据<br>
     * 清空后会使用原有内存对象，不会重新new<br>
     * 而后提交到文件中
     * 
     * @param isSync
     *            是否同步提交到文件
     */
    public void clear(boolean isSync) {
	if (isSync) {
	    // commit writes on the calling thread and its boolean result is dropped; apply updates
	    // memory at once and writes to disk later.
	    prefs.edit().clear().commit();
	} else {
	    // tip:不会重新new需要注意，不然clear后putXXX可能保存不成功
	    prefs.edit().clear().apply();
	}
    }

    public boolean getBoolean(String key, boolean defaultValue) {
	return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
	// A stored -1 and an absent key read the same here; pass a default to tell them apart.
	return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
	return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key) {
	return getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
	return prefs.getLong(key, defaultValue);
    }

    public String getString(String key) {
	// An absent key and a stored empty value both read as an empty string.
	return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
	return prefs.getString(key, defaultValue);
    }

     public void putInt(String key, int value) {
	putInt(key, value, false);
     }

    public void putInt(String key, int value, boolean isSync) {
	if (isSync) {
	    prefs.edit().putInt(key, value).commit();
	} else {
	    prefs.edit().putInt(key, value).apply();
	}
    }

    public void putLong(String key, long value) {
	putLong(key, value, false);
    }

    public void putLong(String key, long value, boolean isSync) {
	if (isSync) {
	    prefs.edit().putLong(key, value).commit();
	} else {
	    prefs.edit().putLong(key, value).apply();
	}
    }

    public void putString(String key, String value) {
	putString(key, value, false);
    }

    public void putString(String key, String value, boolean isSync) {
	if (isSync) {
	    prefs.edit().putString(key, value).commit();
	} else {
	    prefs.edit().putString(key, value).apply();
	}
    }

    public void putBoolean(String key, boolean value) {
	putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean isSync) {
	if (isSync) {
	    prefs.edit().putBoolean(key, value).commit();
	} else {
	    prefs.edit().putBoolean(key, value).apply();
	}
    }

    /**
     * 删除特定的值
     * 
     * @param key
     */
    public void remove(String key) {
	remove(key, false);
    }

    /**
     * 删除特定的值
     * 
     * @param key
     * @param isSync
     */
    public void remove(String key, boolean isSync) {
	if (isSync) {
	    prefs.edit().remove(key).commit();
	} else {
	    prefs.edit().remove(key).apply();
	}
    }
}
