/*
 * Pulls user and organization fields out of a URL-encoded cache string and saves each non-empty
 * one through SpHelper. parseUserInfo decodes the string, cuts out the userInfo fragment and reads
 * its keys with valueOf. Only when no orgName is found does it fall back to the ORGINFO fragment.
 * Fields that come out empty are not written, so earlier stored values stay.
 */
package com.meltatec.android.utlis

import android.net.Uri
import network.ApiConfig
import java.net.URLDecoder

class UserInfoCache{
    companion object UserInfoParser {
        /** The value after the last "key": in json ("" without one), unquoted; a value that is not quoted ends at ',' or '}'. */
        private fun valueOf(json: String, key: String): String {
            val rest = json.substringAfterLast(key + "\":", "").trimStart()
            // For rest = 12,"orgName":"A"} the unquoted branch gives "12"; for rest = "A"} the
            // quoted branch gives "A".
            return if (rest.startsWith("\"")) rest.substring(1).split("\"").first() else rest.split(",", "}").first().trim()
        }

        /**
         * Reads fields by splitting text, not by parsing JSON. Each value is read by valueOf: a
         * quoted string up to its closing quote, or an unquoted value up to the next ',' or '}'.
         */
        fun parseUserInfo(orgCacheValue: String) {
            var userInfoJson="";
            var orgId=""
            var memberId=""
            var unitIds=""
            var unitNames=""
            var memberName=""
            var memberNo=""
            var orgName=""
            var organizationTypeValue=""
            var organizationName=""
            val decodedUrl=URLDecoder.decode(orgCacheValue, "UTF-8")
            Uri.parse(ApiConfig.mpmBaseUrl + "?param=x" + decodedUrl)
            // split(...).last() takes the text after the last "userInfo=", or the whole decoded
            // string when the marker is absent. The fragment then ends at the first '}', including
            // one that closes a nested object.
            val afterUserInfo = decodedUrl.split("userInfo=").last()
            userInfoJson=afterUserInfo.split("}").first()+"}"
            // contains is a plain substring test, but valueOf still needs the exact key followed
            // by a closing quote and a colon, and returns "" otherwise.
            if(userInfoJson.contains("orgId")){
                orgId = valueOf(userInfoJson, "orgId")
            }
            if(userInfoJson.contains("memberId")){
                memberId = valueOf(userInfoJson, "memberId")
            }
            if(userInfoJson.contains("unitIds")){
                unitIds = valueOf(userInfoJson, "unitIds")
            }
            if(userInfoJson.contains("unitNames")){
                unitNames = valueOf(userInfoJson, "unitNames")
            }
            if(userInfoJson.contains("memberName")){
                memberName = valueOf(userInfoJson, "memberName")
            }
            if(userInfoJson.contains("memberNo")){
                memberNo = valueOf(userInfoJson, "memberNo")
            }
            if(userInfoJson.contains("orgName")){
                orgName = valueOf(userInfoJson, "orgName")
            }

            if (orgId.length > 0) {
                SpHelper.putString(AppKeys.orgIdViewKey, orgId);
            }
            if (memberId.length > 0) {
                SpHelper.putString(AppKeys.memberIdKey, memberId);
            }
            if (unitIds.length > 0) {
                SpHelper.putString(AppKeys.unitIdsKey, unitIds);
            }
            if (unitNames.length > 0) {
                SpHelper.putString(AppKeys.unitNamesKey, unitNames);
            }
            if (memberName.length > 0) {
                SpHelper.putString(AppKeys.memberNameKey, memberName);
            }
            if (memberNo.length > 0) {
                SpHelper.putString(AppKeys.memberNoKey, memberNo);
            }
            if (orgName.length > 0) {
                SpHelper.putString(AppKeys.organizationNameKey, orgName);
            }
            // The ORGINFO fragment is read only when userInfo gave no orgName. Its
            // organizationName is saved under the same key orgName would use, and its
            // organizationTypeValue goes to its own key.
            if (orgName.length == 0) {
                userInfoJson=decodedUrl.split("ORGINFO=").last().split("}").first()+"}"
                if(userInfoJson.contains("organizationTypeValue")){
                    organizationTypeValue=valueOf(userInfoJson, "organizationTypeValue")
                }
                if(userInfoJson.contains("organizationName")){
                    organizationName=valueOf(userInfoJson, "organizationName")
                }

                if (organizationTypeValue.length > 0) {
                    SpHelper.putString(AppKeys.orgTypeValueKey, organizationTypeValue);
                }
                if (organizationName.length > 0) {
                    SpHelper.putString(AppKeys.organizationNameKey, organizationName);
                }
            }
        }
    }
}
