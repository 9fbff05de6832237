package com.meltatec.android.utlis

import android.net.Uri
import network.ApiConfig
import java.net.URLDecoder

class UserInfoCache{
    companion object UserInfoParser {
        /**
         * Reads fields by splitting text, not by parsing JSON. Each value is the text after key":"
         * up to the next ",", so the field must be a quoted string followed by another field.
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
            val tpUrl=URLDecoder.decode(orgCacheValue, "UTF-8")
            Uri.parse(ApiConfig.mpmBaseUrl + "?param=x" + tpUrl)
            // Without "userInfo=", last() returns the whole decoded string, and the key checks
            // below run on all of it.
            val sepStep1 = tpUrl.split("userInfo=").last()
            // Cuts at the first "}". For example, userInfo={"orgId":"7","memberId":"9"}&x=1 gives
            // {"orgId":"7","memberId":"9"}, so orgId is 7.
            userInfoJson=sepStep1.split("}").first()+"}"
            if(userInfoJson.contains("orgId")){
                orgId = userInfoJson.split("orgId\":\"").last().split("\",\"").first()
            }
            if(userInfoJson.contains("memberId")){
                memberId = userInfoJson.split("memberId\":\"").last().split("\",\"").first()
            }
            if(userInfoJson.contains("unitIds")){
                unitIds = userInfoJson.split("unitIds\":\"").last().split("\",\"").first()
            }
            if(userInfoJson.contains("unitNames")){
                unitNames = userInfoJson.split("unitNames\":\"").last().split("\",\"").first()
            }
            if(userInfoJson.contains("memberName")){
                memberName = userInfoJson.split("memberName\":\"").last().split("\",\"").first()
            }
            if(userInfoJson.contains("memberNo")){
                memberNo = userInfoJson.split("memberNo\":\"").last().split("\",\"").first()
            }
            if(userInfoJson.contains("orgName")){
                orgName = userInfoJson.split("orgName\":\"").last().split("\",\"").first()
            }

            // Empty values are never written, so values stored earlier are kept.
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
            // Falls back to the ORGINFO= section only when userInfo gave no orgName.
            // organizationName is then written to the same key as orgName.
            if (orgName.length == 0) {
                userInfoJson=tpUrl.split("ORGINFO=").last().split("}").first()+"}"
                if(userInfoJson.contains("organizationTypeValue")){
                    organizationTypeValue=userInfoJson.split("organizationTypeValue\":\"").last().split("\",\"").first()
                }
                if(userInfoJson.contains("organizationName")){
                    organizationName=userInfoJson.split("organizationName\":\"").last().split("\",\"").first()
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
