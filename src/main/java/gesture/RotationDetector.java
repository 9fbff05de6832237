/*
 * Turns two-finger touch events into small rotation steps by comparing the slope of the line
 * between the first two pointers from one event to the next. Pointer down and up events reset the
 * reference slope when exactly two pointers remain. Each move event converts both slopes to
 * angles, reports the difference and the pointers' midpoint to the listener, then keeps the new
 * slope as the reference for the next move.
 */
package gesture;

import android.view.MotionEvent;

public class RotationDetector{
    public RotateListener listener;
    public float lastSlope;
    public float slope;
    public float x1,x2,y1,y2;
    public RotationDetector(RotateListener listener){
        this.listener = listener;
    }
    /**
     * Also stores the four coordinates in x1..y2, which onTouchEvent reads for the midpoint; equal
     * x values give an infinite slope, which atan maps to ±90 degrees.
     */
    public final float computeSlope(MotionEvent event){
         x1 = event.getX(0);
         y1 = event.getY(0);

         x2 = event.getX(1);
         y2 = event.getY(1);
        return (y2-y1)/(x2-x1);
    }

    public void onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()){
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if(event.getPointerCount()==2) {
                    lastSlope = computeSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount()>1){
                    slope = computeSlope(event);

                    double radinA = Math.atan(slope);
                    double radinB = Math.atan(lastSlope);

                    double degreeA = Math.toDegrees(radinA);
                    double degreeB = Math.toDegrees(radinB);

                    // atan keeps each angle within -90..90, so a slope of 1 after a slope of 0
                    // gives 45 - 0 = 45 degrees.
                    double degree = degreeA-degreeB;

                    // large jumps come from the slope flipping across the vertical, skip them
                    if(Math.abs(degree)<=120) {
                        listener.onRotate((float) degree,(x1+x2)/2,(y1+y2)/2);
                    }

                    // Updated even when the step was skipped, so the next move measures from this
                    // position and not from before the jump.
                    lastSlope = slope;
                }
                break;
        }
    }
}
