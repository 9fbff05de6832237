/*
 * Switches an image view between a frame animation and a static drawable, using a flag so repeated
 * start or stop calls do nothing.
 */
package droidninja.filepicker.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import droidninja.filepicker.R

// Shows the FFT animation while sound is playing and a static voice icon otherwise.
class AudioView2 @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, set, defStyleAttr) {
    /**
     * The cast requires record_fft to be an animation-list drawable, or construction throws.
     */
    private val fftAnimation = ContextCompat.getDrawable(context, R.drawable.record_fft) as AnimationDrawable
    private val voiceIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.record_voice0)
    private var animating = false

    init {
        setImageDrawable(voiceIcon)
    }

    fun startAnimation() {
        // Returns early so repeated loud frames don't keep resetting the drawable.
        if (animating) {
            return
        }
        animating = true

        setImageDrawable(fftAnimation)
        fftAnimation.start()
    }

    fun stopAnimation() {
        if (!animating) {
            return
        }
        animating = false

        // The animation drawable is only replaced, not stopped; the next start calls start on it
        // again.
        setImageDrawable(voiceIcon)
    }
}
