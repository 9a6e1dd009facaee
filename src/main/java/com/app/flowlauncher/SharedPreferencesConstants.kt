/*
 * Holds the SharedPreferences file name and every key stored in it, so readers and writers use one
 * spelling.
 */
package com.app.flowlauncher

object SharedPreferencesConstants {

    //shared preferences file name
    const val PREFERENCES_NAME = "com.flow.launcher"


    //keys for all shared preferences
    const val IS_ONBOARDING_COMPLETED = "is_onboarding_completed"
    /**
     * Lookups use the exact string, so changing any value here leaves data saved under the old key
     * unreachable.
     */
    const val ALL_APPS_LIST = "all_apps_list"
    const val FAVORITE_APPS = "favorite_apps"
    const val SHOW_RECENT_APPS = "show_recent_apps"
    const val HIDE_APP_ICONS = "hide_app_icons"
    const val SELECTED_BACKGROUND_IMAGE = "selected_background_image"
    const val LAST_WALL_FETCH_TIMESTAMP = "last_wall_fetch_timestamp"
    const val PRIVACY_PASSCODE = "privacy_passcode"
    const val HIDDEN_APPS = "hidden_apps"
    const val POMODORO_END_TIME = "pomodoro_end_time"
    const val HOME_NAV_ICONS = "home_nav_icons"
    const val IS_SETTINGS_FTUX_PLAYED = "is_settings_ftux_played"
    /**
     * The stored string drops the word mode, so the key can't be derived from the constant's name.
     */
    const val IS_FOCUS_MODE_FTUX_PLAYED = "is_focus_ftux_played"
    const val IS_APPS_FTUX_PLAYED = "is_apps_ftux_played"
    const val IS_WIDGET_FTUX_PLAYED = "is_widget_ftux_played"
    const val IS_FEEDS_FTUX_PLAYED = "is_feeds_ftux_played"
    const val ICON_SHAPE = "icon_shape"
    const val IS_TODO_FTUX_SHOWN = "is_todo_ftux_shown"
    const val TODO_LIST = "todo_list"
    const val RECOVERY_QUESTION = "recovery_question"

    const val HOME_EVENT_WELL_BEING_WIDGET = "home_event_well_being_widget"
    const val ENABLE_SWIPE_GESTURE_NOTIFICATIONS = "enable_swipe_gesture_for_notifications"
    const val APP_CATEGORIES = "app_categories"
    /**
     * Unlike the other keys, this value is upper case and has no is_ prefix. It must stay exactly
     * as written to match saved data.
     */
    const val IS_FAVORITES_SELECTED = "FAVORITES_SELECTED"
    const val IS_TEN_FAV_ALLOWED = "is_ten_fav_allowed"
    const val DOUBLE_TAP_ENABLED = "is_double_tap_enabled"

    //key for storing selected app widget
    const val SELECTED_APP_WIDGETS = "selected_app_widgets"

    //key for storing widget height list
    const val WIDGET_HEIGHT_LIST = "widget_height_list"
}
