package config;

import com.meltatec.android.networks.Profile;

/**
 * The environment the app runs against: prod unless the system property {@code app.profile} names
 * another (e.g. {@code -Dapp.profile=local} for the backend stand-in, see network.ApiConfig).
 */
public class ProfileConfig {
    public static Profile currentProfile = Profile.valueOf(System.getProperty("app.profile", "prod"));
}
