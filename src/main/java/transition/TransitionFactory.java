/*
 * Lets callers choose a transition for each load from its data source and first-resource flag.
 */
package transition;

import com.bumptech.glide.load.DataSource;

/**
 * Builds the Transition for a loaded resource, given where it came from.
 */
public interface TransitionFactory<R> {
    Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
