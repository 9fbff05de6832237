/*
 * Turns one Builder into a single RxPermissions request and sorts each permission's result into a
 * granted or a denied list.
 */
package com.meltatec.android.utlis

import com.tbruyelle.rxpermissions2.RxPermissions

/** Asks for a builder's permissions (RxPermissions); the listener hears (all granted, granted, denied) once. */
object PermissionRequests {
    fun request(
        builder: PermissionBuilderFactory.Builder,
        listener: (isGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit
    ) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // With nothing to ask, the listener hears "all granted" at once with two empty lists.
        if (builder.permissions.isEmpty()) {
            listener(true, granted, denied)
            return
        }
        // distinct() keeps a permission named twice from being asked twice. An error reports false
        // with the results gathered so far; completion reports true only when nothing was denied.
        RxPermissions(builder.activity).requestEach(*builder.permissions.distinct().toTypedArray())
            .subscribe({ p -> if (p.granted) granted.add(p.name) else denied.add(p.name) },
                { listener(false, granted, denied) },
                { listener(denied.isEmpty(), granted, denied) })
    }
}
