/*
 * Holds the string keys used for analytics, with event names and property names grouped in nested
 * objects; each is a plain val, not a compile-time const.
 */
package com.app.flowlauncher.allApps

object AnalyticsConstants {

    // all event names
    object Events{
        val CUSTOMIZATION = "customization"
        val FOCUS_MODE = "focus_mode"
        val DONATE = "donate"
        val MY_FEEDS = "my_feeds"
        val TASKS = "tasks"
        val INSTALL = "install"
        val SETTINGS = "settings"
        val SHARE = "share"
        val RATE_US = "rate_us"
        val PRIVACY = "privacy"
        val DEFAULT_LAUNCHER = "default_launcher"
        val EDIT_FAVORITES = "edit_favorites"
        val SEARCH = "search"
        val BILLING = "billing"
        val WALLPAPER = "wallpaper"
        val FOLLOW_ME = "follow_me"
        val APPS_INCONSISTENCY = "apps_inconsistency"
    }

    // all property names
    object Properties{
        val DURATION = "duration"
        val INITIAL_START = "initial_start"
        val STOPPED = "stopped"
        val CLICKED = "clicked"
        val OPENED = "opened"
        val ADDED = "added"
        val COMPLETED = "completed"
        val DELETED = "deleted"
        val SOURCE = "source"
        val HOME_SCREEN = "home_screen"
        /**
         * TRUE and FALSE are string values, not Booleans.
         */
        val TRUE = "true"
        val APPS_DRAWER = "apps_drawer"
        /**
         * The key text is just "dialog", not the constant's full name.
         */
        val POMODORO_DIALOG = "dialog"
        val FALSE = "false"
        val RESULT = "result"
        val WALL_CHANGED = "wall_changed"
        /**
         * Holds the same string as CLICKED, so either name gives an identical key.
         */
        val clicked = "clicked"
    }

}
