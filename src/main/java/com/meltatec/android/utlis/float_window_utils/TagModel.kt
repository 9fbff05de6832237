/*
 * Mutable record whose string fields start empty, flag false and status zero, so a bare instance
 * needs no arguments.
 */
package com.meltatec.android.utlis.float_window_utils

class TagModel {
    var iconUrl: String = ""
    var callBackJS: String = ""
    var listTypeBName: String = ""
    var listTypeBId: String = ""
    var listId: String = ""
    var jumpUrl: String = ""
    var name: String = ""
    var appCode: String = ""
    var bookMarkFlag: Boolean = false
    var status = 0
}
