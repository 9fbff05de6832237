/*
 * Parameter map for the code-sending request, built on HashMapNull. Each override forwards
 * straight to the superclass, so lookups, removals, size and the entry, key and value views behave
 * as HashMapNull's do.
 */
package com.meltatec.android.activity

import com.meltatec.android.networks.HashMapNull

class SendCodeParams : HashMapNull() {

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries
    override val keys: MutableSet<String>
        get() = super.keys
    override val size: Int
        get() = super.size
    override val values: MutableCollection<Any?>
        get() = super.values

    override fun get(key: String): Any? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    /**
     * Removes key only if it currently maps to value, and returns whether it did, per the
     * MutableMap contract.
     */
    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }

}
