/*
 * Callback that receives one rotation step in degrees, plus the pivot point the rotation turns
 * around.
 */
package gesture;

public interface RotateListener{

    void  onRotate(float degree,float px,float py);
}
