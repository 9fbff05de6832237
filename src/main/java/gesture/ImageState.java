/*
 * Holds a snapshot of an image's geometry (four rectangles, a pivot point, a scale, a rotation in
 * the caller's units and a scale type), filled in once by the constructor and then read or changed
 * through the public fields.
 */
package gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageState {

    public RectF sourceBounds = new RectF();
    public RectF targetBounds = new RectF();
    public RectF visibleBounds = new RectF();
    public RectF clipBounds = new RectF();

    public PointF pivot = new PointF();

    public float scale;

    public ImageView.ScaleType scaleType;

    public float rotation;

    public ImageState(RectF sourceBounds, RectF targetBounds, RectF visibleBounds, RectF clipBounds, PointF pivot,
                      float scale, float rotation, ImageView.ScaleType scaleType) {
        // RectF.set and PointF.set copy the coordinates into the fields' own objects, so later
        // changes to the caller's arguments do not alter this snapshot; a null rectangle or pivot
        // throws here.
        this.sourceBounds.set(sourceBounds);
        this.targetBounds.set(targetBounds);
        this.visibleBounds.set(visibleBounds);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.clipBounds.set(clipBounds);
        this.pivot.set(pivot);
    }

}
