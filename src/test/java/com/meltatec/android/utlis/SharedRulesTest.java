/*
 * Pins down the rules of shared helpers: a request map that drops empty values, exact-host checks
 * for scanned links, reading user info from a page URL into preferences, password and phone
 * checks, JSON conversion and the error page. Each test calls a helper statically and checks what
 * it returns or what it stored.
 */
package com.meltatec.android.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltatec.android.model.LoginModel;
import com.meltatec.android.networks.HashMapNull;

import java.util.Map;

import network.ApiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the shared helpers every screen leans on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void hashMapNullDropsEmptyValues() {
        // An empty string is not stored at all, so the key is absent rather than present with an
        // empty entry.
        HashMapNull map = new HashMapNull();
        map.put("grant_type", "password");
        map.put("username", "");
        assertEquals("password", map.get("grant_type"));
        assertFalse(map.containsKey("username"));
    }

    @Test
    public void hashMapNullSkipsANullValue() {
        HashMapNull map = new HashMapNull();
        // A null value is dropped the same way and is not stored under its key.
        map.put("refresh_token", null);
        assertFalse(map.containsKey("refresh_token"));
    }

    @Test
    public void scannedAddressMustBeTheWholeHostOfAPlatform() {
        // The host must equal a platform host; a platform name followed by more domain labels, or
        // with letters glued onto it, is refused, which a prefix or contains check would let
        // through.
        assertTrue(StringUtil.isIotPlatformUrl("https://iotplatform.vendor.example/machine/7"));
        assertTrue(StringUtil.isIotPlatformUrl(ApiConfig.iotPlatformUrl + "/machine/7"));
        assertFalse(StringUtil.isIotPlatformUrl("https://iotplatform.vendor.example.other.test/machine/7"));
        assertTrue(StringUtil.isQrcodeUrl("https://qrcode.vendor.example?c=1"));
        assertFalse(StringUtil.isQrcodeUrl("https://qrcode.vendor.examplestore.test/c"));
        assertFalse(StringUtil.isLotteryUrl("https://lotterymall.vendor.example.other.test/"));
    }

    @Test
    public void userInfoKeepsTheLastFieldAndUnquotedNumbers() {
        // The userInfo JSON follows the hash route's query; the unquoted numeric orgId is stored
        // as the text "7", and the last field is read as well as the first.
        UserInfoCache.UserInfoParser.parseUserInfo("https://mpm.vendor.example/#/home?userInfo={\"orgId\":7,\"memberName\":\"Ann\",\"orgName\":\"Demo\"}");
        assertEquals("7", SpHelper.getString(AppKeys.orgIdViewKey));
        assertEquals("Ann", SpHelper.getString(AppKeys.memberNameKey));
        assertEquals("Demo", SpHelper.getString(AppKeys.organizationNameKey));
    }

    @Test
    public void passwordNeedsTwoKindsOfCharactersAndSixToTwenty() {
        // Six to twenty characters mixing letters and digits pass; all digits, all letters, four
        // characters, twenty-one characters and empty all fail.
        assertTrue(StringCheckUtils.isValidPassword("abc123"));
        assertFalse(StringCheckUtils.isValidPassword("123456"));
        assertFalse(StringCheckUtils.isValidPassword("abcdef"));
        assertFalse(StringCheckUtils.isValidPassword("ab12"));
        assertFalse(StringCheckUtils.isValidPassword("abc123abc123abc123abc"));
        assertFalse(StringCheckUtils.isValidPassword(""));
    }

    @Test
    public void phoneChecksAndFormatting() {
        assertTrue(StringCheckUtils.isNumeric("13800138000"));
        assertFalse(StringCheckUtils.isNumeric("138-0013"));
        assertFalse(StringCheckUtils.isNumeric(""));
        // An eleven-digit number is grouped 3-4-4 with spaces, and removeSpaces turns it back into
        // the plain digits.
        assertEquals("138 0013 8000", StringCheckUtils.formatPhoneNumber("13800138000"));
        assertEquals("13800138000", StringCheckUtils.removeSpaces("138 0013 8000"));
    }

    @Test
    public void jsonRoundTripKeepsNullsAndParsesLeniently() throws Exception {
        // The input has no refresh_token, and the round trip shows that toJson writes null fields
        // as keys and fromJson reads them back as null.
        LoginModel model = JsonUtils.fromJson("{\"access_token\":\"t1\",\"expires_in\":7200}", LoginModel.class);
        String json = JsonUtils.toJson(model);
        assertEquals("t1", new JSONObject(json).getString("access_token"));
        assertTrue(new JSONObject(json).has("refresh_token"));
        assertNull(JsonUtils.fromJson(json, LoginModel.class).refresh_token);
        // Text that is not JSON returns an object holding a fixed error message instead of
        // throwing.
        assertEquals("错误信息为空", JsonUtils.parseJsonObject("not json").getString("error"));
        // A JSON object parses to a Map keyed by its field names.
        assertEquals("b", ((Map<?, ?>) JsonUtils.parse("{\"a\":\"b\"}")).get("a"));
    }

    @Test
    public void errorPageNamesTheUrl() {
        assertTrue(StringUtil.buildErrorPage("https://h5.example/page").contains("https://h5.example/page"));
    }
}
