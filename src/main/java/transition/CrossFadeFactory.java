/*
 * Chooses how a Drawable loaded through Glide appears. Results from the memory cache get the
 * shared no-op transition, so they show at once; anything else gets a cross-fade. The cross-fade
 * object is made on first use and then returned for every later call. The nested Builder sets the
 * duration, 300 by default, with cross-fade off unless the field is set before build().
 */
package transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public class CrossFadeFactory implements TransitionFactory<Drawable> {
    public final int duration;
    public final boolean crossFadeEnabled;
    public CrossFadeTransition crossFadeTransition;

    public CrossFadeFactory(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // isFirstResource plays no part; only the data source picks the transition.
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.getNoTransition() : this.getTransition();
    }

    public final Transition<Drawable> getTransition() {
        if (this.crossFadeTransition == null) {
            this.crossFadeTransition = new CrossFadeTransition(this.duration, this.crossFadeEnabled);
        }

        return this.crossFadeTransition;
    }

    public static class Builder {
        public final int duration;
        /**
         * Defaults to false and has no setter, so callers assign it directly before calling
         * build().
         */
        public boolean crossFadeEnabled;

        public Builder() {
            this(300);
        }

        public Builder(int duration) {
            this.duration = duration;
        }

        public CrossFadeFactory build() {
            return new CrossFadeFactory(this.duration, this.crossFadeEnabled);
        }
    }
}
