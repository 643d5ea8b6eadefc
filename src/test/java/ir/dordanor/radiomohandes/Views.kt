package ir.dordanor.radiomohandes

import android.view.View
import android.view.ViewGroup

fun <T : View> View.findViews(type: Class<T>): List<T> =
    (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findViews(type) } } ?: emptyList())

fun View.findViewsWithText(text: String, flags: Int): List<View> = ArrayList<View>().also { findViewsWithText(it, text, flags) }
