/*
 * Rewrites two SpHelper values by swapping old ApiConfig addresses for the new ones, then saves
 * each back under the same key.
 */
package com.meltatec.android.utlis;

import network.ApiConfig;

public class WapUrlMigration {
    /**
     * Rewrites stored URLs from the wap addresses to the mpm ones: the whole home URL for the
     * cache key, the base URL for the wap key. Unmatched values are written back unchanged.
     */
    public static void migrateStoredUrls() {
        String cachedUrl = SpHelper.getString(AppKeys.saveUrlCacheKey);
        String legacyWapUrl = SpHelper.getString(AppKeys.wapMyKey);

        // String.replace swaps every occurrence in the stored text, not only a leading one.
        String migratedUrl = cachedUrl.replace(ApiConfig.wapHomeUrl, ApiConfig.defaultMpmUrl);
        String migratedWapUrl = legacyWapUrl.replace(ApiConfig.wapBaseUrl, ApiConfig.mpmBaseUrl);

        SpHelper.putString(AppKeys.saveUrlCacheKey, migratedUrl);
        SpHelper.putString(AppKeys.wapMyKey, migratedWapUrl);
    }
}
