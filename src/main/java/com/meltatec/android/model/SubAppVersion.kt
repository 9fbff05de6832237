package com.meltatec.android.model

import com.google.gson.annotations.SerializedName

/**
 * @param currentVersion 当前版本
 * @param minVersion 最小版本
 */
data class SubAppVersion(
    @SerializedName("currentVersion")
    val currentVersion: String?,
    @SerializedName("minVersion")
    val minVersion: String?
)
