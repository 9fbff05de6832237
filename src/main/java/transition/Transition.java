/*
 * Shows a loaded resource through an adapter that reads and replaces the target view's drawable.
 */
package transition;

import android.graphics.drawable.Drawable;

/**
 * 图片的显示动画接口
 *
 */
public interface Transition<R> {
    boolean transition(R current, Transition.ViewAdapter adapter);

    interface ViewAdapter {
        void setDrawable(Drawable drawable);

        Drawable getDrawable();
    }
}
