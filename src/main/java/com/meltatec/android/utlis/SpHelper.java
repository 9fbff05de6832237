/*
 * Static shortcuts over SpUtils. Every getter, setter, remover and clear has one overload that
 * takes an explicit SpUtils and one that uses getDefault. getDefault returns defaultPrefs when it
 * is set and otherwise the shared SpUtils default file, so assigning defaultPrefs redirects every
 * overload that has no SpUtils argument.
 */
package com.meltatec.android.utlis;

public final class SpHelper {

    /**
     * While this is null, each default call asks SpUtils.getDefault again, which hands back its
     * cached instance; the fallback is not stored here.
     */
    public static SpUtils defaultPrefs;

    public static SpUtils getDefault() {
	if (defaultPrefs == null) {
	    return SpUtils.getDefault();
	}
	return defaultPrefs;
    }

    /**
     * 注意此方法多用于清除一些账号缓存信息，因此针对default的sp进行操作 <br>
     * 如需要清除其他sp文件存数据，请使用clear(SpUtils spUtils)
     */
    public static void clearDefault() {
	// Clears whichever file getDefault picks, so once defaultPrefs is set it clears that file
	// instead; the write goes through apply, not commit.
	clear(getDefault());
    }

    public static void clear(SpUtils spUtils) {
	spUtils.clear();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
	return getBoolean(key, defaultValue, getDefault());
    }

    public static boolean getBoolean(String key, boolean defaultValue, SpUtils spUtils) {
	return spUtils.getBoolean(key, defaultValue);
    }

    /**
     * 获取int
     */
    public static int getInt(String key) {
	// An absent key yields -1, the default used by SpUtils.getInt(String).
	return getInt(key, getDefault());
    }

    public static int getInt(String key, int defaultValue) {
	return getInt(key, defaultValue, getDefault());
    }

    public static int getInt(String key, int defaultValue, SpUtils spUtils) {
	return spUtils.getInt(key, defaultValue);
    }

    public static int getInt(String key, SpUtils spUtils) {
	return spUtils.getInt(key);
    }

    public static long getLong(String key) {
	// An absent key yields -1.
	return getLong(key, getDefault());
    }

    public static long getLong(String key, SpUtils spUtils) {
	return spUtils.getLong(key);
    }

    public static String getString(String key) {
	// An absent key yields an empty string.
	return getString(key, getDefault());
    }

    public static String getString(String key, SpUtils spUtils) {
	return spUtils.getString(key);
    }

    public static String getString(String key, String defaultValue) {
	return getString(key, defaultValue, getDefault());
    }

    public static String getString(String key, String defaultValue, SpUtils spUtils) {
	return spUtils.getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
	putInt(key, value, getDefault());
    }

    public static void putInt(String key, int value, SpUtils spUtils) {
	spUtils.putInt(key, value);
    }

    public static void putLong(String key, long value) {
	putLong(key, value, getDefault());
    }

    public static void putLong(String key, long value, SpUtils spUtils) {
	spUtils.putLong(key, value);
    }

    public static void putString(String key, String value) {
	// Written with apply, so the file write finishes later; the putString overloads with sync set
	// to true commit instead.
	putString(key, value, getDefault());
    }

    public static void putString(String key, String value, SpUtils spUtils) {
	spUtils.putString(key, value);
    }

    public static void putString(String key, String value, boolean sync) {
	putString(key, value, sync, getDefault());
    }

    public static void putString(String key, String value, boolean sync, SpUtils spUtils) {
	spUtils.putString(key, value, sync);
    }

    public static void putBoolean(String key, boolean value) {
	putBoolean(key, value, getDefault());
    }

    public static void putBoolean(String key, boolean value, SpUtils spUtils) {
	spUtils.putBoolean(key, value);
    }

    public static void removeValue(String key) {
	removeValue(key, getDefault());
    }

    public static void removeValue(String key, SpUtils spUtils) {
	spUtils.remove(key);
    }
}
