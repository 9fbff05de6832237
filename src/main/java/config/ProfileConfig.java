package config;

import com.meltatec.android.networks.Profile;

/**
 * The environment the app runs against.
 */
public class ProfileConfig {
    public static Profile currentProfile = Profile.prod;
}
