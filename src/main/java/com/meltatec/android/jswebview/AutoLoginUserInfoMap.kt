/*
 * Wraps HashMapNull, a map from String keys to nullable values, as the type for auto-login user
 * info. Every override here only forwards to the parent, so reads, lookups and removals behave
 * exactly as in HashMapNull.
 */
package com.meltatec.android.jswebview

import com.meltatec.android.networks.HashMapNull

/**
 * 自动登录时使用的用户信息 Map
 */
class AutoLoginUserInfoMap : HashMapNull() {
    override val size: Int
        get() = super.size
    override val keys: MutableSet<String>
        get() = super.keys
    override val values: MutableCollection<Any?>
        get() = super.values
    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun get(key: String): Any? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }
}
