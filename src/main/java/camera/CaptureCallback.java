/*
 * Single-method callback that receives the outcome of a capture as a string.
 */
package camera;

/** Answer of a capture: "true" once the picture is saved, "false" when it failed. */
public interface CaptureCallback {
    void onResult(String result);
}
