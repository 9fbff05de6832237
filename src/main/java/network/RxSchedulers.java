/*
 * Supplies one transformer for compose, so that every backend call uses the same threading.
 */
package network;

import android.content.Context;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Runs a backend call on the io scheduler and delivers its result on the main thread. */
public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> schedulerTransformer(Context context) {
        // subscribeOn starts the work on io, and observeOn then moves each emission to the main
        // thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
