package network;

import backend.BackendServer;
import com.meltatec.android.networks.Profile;

import config.ProfileConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it through the local
 * profile's setting; io work and main-thread delivery run in place. stop() undoes it.
 */
public final class LocalBackend {

    public static void start() throws IOException {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        System.setProperty(ApiConfig.HOST_KEY, "127.0.0.1");
        System.setProperty(ApiConfig.PORT_KEY, String.valueOf(BackendServer.start(0)));
        ProfileConfig.currentProfile = Profile.local;
        ApiConfig.applyProfile();
    }

    public static void stop() {
        BackendServer.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        System.clearProperty(ApiConfig.PORT_KEY);
        ProfileConfig.currentProfile = Profile.prod;
        ApiConfig.applyProfile();
    }
}
