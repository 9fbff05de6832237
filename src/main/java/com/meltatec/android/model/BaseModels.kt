/*
 * Wraps a reply with a status code, a message, one T read from the JSON key object, lists of T and
 * paged results.
 */
package com.meltatec.android.model

import com.google.gson.annotations.SerializedName

class BaseModels<T> {
    var code: Int = 0
    @SerializedName("object")
    var datas: T? = null
    var data: List<T>? = null
    var registration_ids: List<T>? = null
    var resultData: ResultData? = null
    var message: String? = null
}
