/*
 * A view extension that shows the view and plays the fade_in animation.
 */
package com.talvafen.commons.extensions

import android.view.View
import android.view.animation.AnimationUtils
import com.talvafen.commons.R

/** Makes the view visible with the fade_in animation. */
fun View.fadeIn() {
    // Visibility is set first so the animation shows from its first frame.
    visibility = View.VISIBLE
    startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))
}
