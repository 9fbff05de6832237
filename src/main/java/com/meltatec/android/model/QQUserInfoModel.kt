/*
 * Holds a QQ user's profile as plain mutable properties: all are strings except ret and is_lost,
 * and each defaults to an empty string or zero.
 */
package com.meltatec.android.model

/**
 *
 * 用户QQ信息
 *
 */
class QQUserInfoModel {
    var ret: Int = 0
    var msg: String = ""
    var is_lost: Int = 0
    var nickname: String = ""
    var gender: String = ""
    var province: String = ""
    var city: String = ""
    var figureurl: String = ""
    var figureurl_1: String = ""
    var figureurl_2: String = ""
    var figureurl_qq_1: String = ""
    var figureurl_qq_2: String = ""
    var is_yellow_vip: String = ""
    var vip: String = ""
    var yellow_vip_level: String = ""
    var level: String = ""
    var is_yellow_year_vip: String =""
}
