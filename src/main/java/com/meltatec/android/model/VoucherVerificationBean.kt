package com.meltatec.android.model

import com.google.gson.annotations.SerializedName

/**
 * 通用核销参数
 */
data class VoucherVerificationBean(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("fromType")
    val fromType: String?,
    // 语言
    @SerializedName("lang")
    val lang: String?,
    @SerializedName("login_name")
    val loginName: String?,
    @SerializedName("memberId")
    val memberId: String?,
    @SerializedName("memberName")
    val memberName: String?,
    @SerializedName("memberNo")
    val memberNo: String?,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("orgId")
    val orgId: String?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("userId")
    val userId: String?,
    // 核销次数
    @SerializedName("voucherVerificationCount")
    val voucherVerificationCount: String?,
    @SerializedName("orderType")
    val orderType: String?,
    @SerializedName("trainNum")
    val trainNum: String?,
    @SerializedName("param")
    val param: String?
)
