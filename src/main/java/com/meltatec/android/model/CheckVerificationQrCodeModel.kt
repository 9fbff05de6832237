/*
 * Holds a verification QR code check result whose URL and type may come at top level or under
 * object.
 */
package com.meltatec.android.model

import com.google.gson.annotations.SerializedName

/**
 * 校验核销二维码实体
 * @param businessUrl 业务url
 * @param orderType 类型
 */
data class CheckVerificationQrCodeModel(
    @SerializedName("businessUrl")
    val businessUrl: String?,
    @SerializedName("orderType")
    val orderType: String?,
    @SerializedName("object")
    val obj: Data?
) {
    data class Data(
        @SerializedName("businessUrl")
        val businessUrl: String?,
        @SerializedName("orderType")
        val orderType: String?,
    )

    /**
     * Top-level businessUrl wins when non-null; otherwise obj's is used, or null if obj or its
     * field is null.
     */
    fun getUrl(): String? {
        return businessUrl ?: obj?.businessUrl
    }

    fun getType(): String? {
        return orderType ?: obj?.orderType
    }
}
