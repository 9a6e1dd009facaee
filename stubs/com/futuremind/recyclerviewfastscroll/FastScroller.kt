/*
 * Stand-in for the fast-scroll library com.futuremind.recyclerviewfastscroll, which is not served
 * here: a handle along the list's side; dragging it scrolls the list to the same share of its
 * items and shows, in a bubble, the section title that the adapter gives for that position.
 */
package com.futuremind.recyclerviewfastscroll

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

class FastScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var recyclerView: RecyclerView? = null
    private val density = resources.displayMetrics.density
    private val bubble = TextView(context).apply {
        setBackgroundColor(Color.DKGRAY)
        setTextColor(Color.WHITE)
        textSize = 32f
        gravity = Gravity.CENTER
        minWidth = (64 * density).toInt()
        visibility = View.INVISIBLE
    }
    private val handle = View(context).apply { setBackgroundColor(Color.GRAY) }

    init {
        orientation = HORIZONTAL
        addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(handle, LayoutParams((8 * density).toInt(), (48 * density).toInt()))
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Only stores the list; the real library also listens to the list's scrolling to move the
        // handle, which here moves only on touch.
        this.recyclerView = recyclerView
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val list = recyclerView ?: return false
                val itemCount = list.adapter?.itemCount ?: 0
                if (itemCount == 0) return true
                val share = if (height > 0) (event.y / height).coerceIn(0f, 1f) else 0f
                val position = (share * (itemCount - 1)).roundToInt()
                list.scrollToPosition(position)
                handle.translationY = share * (height - handle.height)
                bubble.translationY = handle.translationY
                bubble.text = (list.adapter as? SectionTitleProvider)?.getSectionTitle(position)
                bubble.visibility = if (bubble.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> bubble.visibility = View.INVISIBLE
        }
        return true
    }
}
