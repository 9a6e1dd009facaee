/*
 * Each binding class looks up all its views once, in its constructor, and fails immediately if an
 * id is missing, because requireViewById throws. Every inflate goes through inflateLayout. That
 * helper always inflates detached, so the parent still supplies layout params, and then adds the
 * view to the parent only when attachToParent is true.
 */
package com.app.flowlauncher.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.app.flowlauncher.R
import com.app.flowlauncher.TextViewBold

/*
 * The view bindings of the layouts: each inflates its layout and holds the views it names, as
 * the build's view binding would generate them.
 */

private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

/**
 * Inflates with no parent, so the root comes back unattached with no container layout params;
 * whoever adds it, such as setContentView, supplies them.
 */
class ActivityPremiumBinding(val root: View) {
    val continueBtn: Button = root.requireViewById(R.id.continue_btn)
    val followMeText: TextView = root.requireViewById(R.id.follow_me_text)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPremiumBinding(inflateLayout(inflater, R.layout.activity_premium, null, false))
    }
}

/**
 * Holds two parallel sets of name, dot and usage-time views, the second under noImage names. Every
 * one must exist in app_name_layout or construction throws.
 */
class AppNameLayoutBinding(val root: View) {
    val appIcon: ImageView = root.requireViewById(R.id.app_icon)
    /**
     * Typed as TextViewBold, so the layout must declare that class at this id or the assignment
     * fails with a ClassCastException.
     */
    val appNameTextView: TextViewBold = root.requireViewById(R.id.app_name_text_view)
    val noImageAppNameTextView: TextViewBold = root.requireViewById(R.id.no_image_app_name_text_view)
    val dotIcon: View = root.requireViewById(R.id.dot_icon)
    val noImageDotIcon: View = root.requireViewById(R.id.no_image_dot_icon)
    val usageTimeText: TextView = root.requireViewById(R.id.usage_time_text)
    val noImageUsageTimeText: TextView = root.requireViewById(R.id.no_image_usage_time_text)

    companion object {
        // With attachToParent true the root is added to parent at once. With false, or a null
        // parent, it stays detached.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            AppNameLayoutBinding(inflateLayout(inflater, R.layout.app_name_layout, parent, attachToParent))
    }
}

class HeaderTextLayoutBinding(val root: View) {
    val header: TextView = root.requireViewById(R.id.header)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HeaderTextLayoutBinding(inflateLayout(inflater, R.layout.header_text_layout, parent, attachToParent))
    }
}

/**
 * A single-view binding that follows the same inflate and attach rules as the rest.
 */
class HeaderDescriptionTextLayoutBinding(val root: View) {
    val descriptionText: TextView = root.requireViewById(R.id.description_text)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HeaderDescriptionTextLayoutBinding(
                inflateLayout(inflater, R.layout.header_description_text_layout, parent, attachToParent)
            )
    }
}

class SelectedAppsTextLayoutBinding(val root: View) {
    val selectedApp: TextView = root.requireViewById(R.id.selected_app)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SelectedAppsTextLayoutBinding(inflateLayout(inflater, R.layout.selected_apps_text_layout, parent, attachToParent))
    }
}

/**
 * Uses the same app_icon and app_name_text_view ids as AppNameLayoutBinding, but types the name as
 * a plain TextView, so any TextView subclass fits.
 */
class SelectableAppNameLayoutBinding(val root: View) {
    val appNameTag: TextView = root.requireViewById(R.id.app_name_tag)
    val appIcon: ImageView = root.requireViewById(R.id.app_icon)
    val appNameTextView: TextView = root.requireViewById(R.id.app_name_text_view)
    val checkboxIcon: ImageView = root.requireViewById(R.id.checkbox_icon)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SelectableAppNameLayoutBinding(inflateLayout(inflater, R.layout.selectable_app_name_layout, parent, attachToParent))
    }
}
