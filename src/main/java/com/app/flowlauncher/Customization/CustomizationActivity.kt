/*
 * String constants naming launcher options such as double-tap lock, favourite apps, recent apps,
 * custom icons and hidden apps, each valued as its snake-case name.
 */
package com.app.flowlauncher.Customization

const val DOUBLE_TAP_TO_LOCK = "double_tap_to_lock"

const val HOME_NAV_ICONS: String = "home_nav_icons"

const val TEN_FAV_APPS: String = "ten_fav_apps"

const val SHOW_RECENT_APPS: String = "show_recent_apps"

const val HOME_CAL_WIDGET: String = "home_cal_widget"

const val CUSTOM_ICONS: String = "custom_icons"

const val HIDE_ICONS_BILLING: String = "hide_icons_billing"

const val HIDDEN_APPS: String = "hidden_apps"
