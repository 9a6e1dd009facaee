package com.app.flowlauncher.widgets

/**
 * A home screen widget slot, by its app widget id; negative ids are the default slots.
 */
data class WidgetModel(val appWidgetId: Int)
