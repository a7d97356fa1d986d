/*
 * A ValueAnimator runs from 0 to 1 linearly over 1.5 seconds, repeats without end and writes each
 * value into the view's waveShiftRatio. isRunning reports isStarted, which stays true across
 * repeats until cancel.
 */
package wave

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.ixravo.module_decibel.view.WaveViewDouble

/** Moves the waves of a [WaveViewDouble] without end while started. */
class WaveHelper(private val view: WaveViewDouble) {
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { view.waveShiftRatio = it.animatedValue as Float }
    }

    fun isRunning(): Boolean = animator.isStarted

    fun start() = animator.start()

    fun cancel() = animator.cancel()
}
