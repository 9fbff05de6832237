/*
 * Only gathers an activity and the permission names into a Builder. No check or request happens
 * until the builder is passed on.
 */
package com.meltatec.android.utlis

import androidx.fragment.app.FragmentActivity

/** Starts a permission request: with(activity).permission(list), handed to PermissionRequests.request. */
object PermissionBuilderFactory {
    class Builder(val activity: FragmentActivity) {
        val permissions = ArrayList<String>()

        fun permission(permissions: List<String>): Builder {
            // Repeated calls append, duplicates included. The request side drops duplicates before
            // asking.
            this.permissions.addAll(permissions)
            return this
        }
    }

    fun with(activity: FragmentActivity) = Builder(activity)
}
