/*
 * Supplies one shared transition that does nothing, and a factory that always hands out that same
 * instance. The unchecked casts let a single Object-typed instance serve any resource type, since
 * transition never reads its arguments.
 */
package transition;

import com.bumptech.glide.load.DataSource;

public class NoTransition<R> implements Transition<R> {
    public static final NoTransition<?> NO_TRANSITION = new NoTransition<Object>();
    public static final TransitionFactory<?> NO_TRANSITION_FACTORY = new NoTransitionFactory<Object>();

    public NoTransition() {
    }

    public static <R> Transition<R> getNoTransition() {
        return (Transition<R>) NO_TRANSITION;
    }

    public static <R> TransitionFactory<R> getNoTransitionFactory() {
        return (TransitionFactory<R>) NO_TRANSITION_FACTORY;
    }

    @Override
    public boolean transition(R current, Transition.ViewAdapter adapter) {
        // Leaves the adapter untouched and reports false, so no drawable is set here.
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NoTransition.NO_TRANSITION;
        }
    }
}
