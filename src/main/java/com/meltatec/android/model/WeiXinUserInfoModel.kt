/*
 * Carries a WeChat user profile as a Parcelable. writeToParcel writes nine scalar fields, then the
 * privilege list, and the nested Creator rebuilds the object by reading them in exactly that
 * order. Adding or reordering a field therefore means changing both methods together. CREATOR
 * publishes the Creator for Android.
 */
package com.meltatec.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 用户微信信息
 *
 */
class WeiXinUserInfoModel : Parcelable {

    var openid: String
    var nickname: String
    var sex: Int = 0
    var language: String
    var city: String
    var province: String
    var country: String
    var headimgurl: String
    var unionid: String
    var privilege: List<String>

    constructor(openid: String, nickname: String, sex: Int, language: String, city: String, province: String, country: String, headimgurl: String, unionid: String, privilege: List<String>) {
        this.openid = openid
        this.nickname = nickname
        this.sex = sex
        this.language = language
        this.city = city
        this.province = province
        this.country = country
        this.headimgurl = headimgurl
        this.unionid = unionid
        this.privilege = privilege
    }

    /**
     * Zero means no file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(openid)
        out.writeString(nickname)
        // sex is written as an int in third place, so the read side must call readInt at that same
        // point.
        out.writeInt(sex)
        out.writeString(language)
        out.writeString(city)
        out.writeString(province)
        out.writeString(country)
        out.writeString(headimgurl)
        out.writeString(unionid)
        // The list is written last with its length first, so createStringArrayList at the end of
        // the read restores it.
        out.writeStringList(privilege)
    }

    class Creator : Parcelable.Creator<WeiXinUserInfoModel> {
        override fun createFromParcel(parcel: Parcel): WeiXinUserInfoModel {
            // Every string and the list are forced non-null with !!, so a null in the parcel makes
            // this throw.
            return WeiXinUserInfoModel(parcel.readString()!!, parcel.readString()!!, parcel.readInt(),
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<WeiXinUserInfoModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<WeiXinUserInfoModel> = Creator()
    }
}
