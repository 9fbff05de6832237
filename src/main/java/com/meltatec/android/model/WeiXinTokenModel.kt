/*
 * Carries a WeChat token record as a Parcelable so it can travel between Android components.
 * writeToParcel writes the six fields in declaration order, and the nested Creator reads them back
 * in that same order into the constructor. The two orders must match exactly; otherwise values
 * land in the wrong fields.
 */
package com.meltatec.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * 微信token信息
 *
 */
class WeiXinTokenModel : Parcelable {
    var access_token: String
    var expires_in: Int = 0
    var refresh_token: String
    var openid: String
    var scope: String
    var unionid: String

    constructor(access_token: String, expires_in: Int, refresh_token: String, openid: String, scope: String, unionid: String) {
        this.access_token = access_token
        this.expires_in = expires_in
        this.refresh_token = refresh_token
        this.openid = openid
        this.scope = scope
        this.unionid = unionid
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is ignored; expires_in is the only int and goes second.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(access_token)
        out.writeInt(expires_in)
        out.writeString(refresh_token)
        out.writeString(openid)
        out.writeString(scope)
        out.writeString(unionid)
    }

    class Creator : Parcelable.Creator<WeiXinTokenModel> {
        override fun createFromParcel(parcel: Parcel): WeiXinTokenModel {
            // Each string read is forced non-null with !!, so a parcel with a null string here
            // throws NullPointerException.
            return WeiXinTokenModel(parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<WeiXinTokenModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<WeiXinTokenModel> = Creator()
    }
}
