package com.talvafen.panther.sdk.extensions

import android.content.res.Resources
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Turns a dp value into pixels. */
fun Int.toDp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
