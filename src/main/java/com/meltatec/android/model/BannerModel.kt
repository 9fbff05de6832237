/*
 * Wraps one Banner with a status code and message in a Serializable envelope.
 */
package com.meltatec.android.model

import java.io.Serializable

class BannerModel : Serializable {
    var code: Int = 0//状态码
    var message: String? = null//消息
    /**
     * Backticks let the Kotlin keyword object serve as the property name.
     */
    var `object`: Banner? = null//对象
    override fun toString(): String {
        return "BannerModel{" +
                "code=" + code +
                ", message='" + message + '\''.toString() +
                ", object=" + `object` +
                '}'.toString()
    }

}
