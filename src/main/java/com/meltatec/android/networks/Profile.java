/*
 * Lists the server environments the app can target; getEnv returns the one currently selected in
 * configuration.
 */
package com.meltatec.android.networks;

public enum Profile {
	dev,//开发
	test,
	prod,//正式
	prodT,
	local;

	/** The profile the app runs against (config.ProfileConfig.currentProfile). */
	public static Profile getEnv() {
		return config.ProfileConfig.currentProfile;
	}
}
