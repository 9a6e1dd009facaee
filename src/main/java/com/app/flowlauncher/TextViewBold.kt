/*
 * Forces bold at construction by reapplying the inflated typeface with Typeface.BOLD, overriding
 * any textStyle set in the layout.
 */
package com.app.flowlauncher

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose text is always bold.
 */
class TextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
