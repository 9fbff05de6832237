/*
 * Fades from whatever drawable the adapter shows now to the new one by stacking both in a
 * TransitionDrawable and installing that in the adapter.
 */
package transition;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements Transition<Drawable> {
    public final int duration;
    public final boolean crossFadeEnabled;

    public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Drawable current, Transition.ViewAdapter adapter) {
        Drawable previous = adapter.getDrawable();
        // With nothing shown yet, a transparent ColorDrawable stands in as the first layer, so the
        // new image fades in from empty.
        if (previous == null) {
            previous = new ColorDrawable(0);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previous, current});
        // When false, TransitionDrawable keeps the first layer opaque and fades only the new one
        // in over it.
        transitionDrawable.setCrossFadeEnabled(this.crossFadeEnabled);
        transitionDrawable.startTransition(this.duration);
        adapter.setDrawable(transitionDrawable);
        // Always true, unlike NoTransition, which returns false and leaves the adapter alone.
        return true;
    }
}
