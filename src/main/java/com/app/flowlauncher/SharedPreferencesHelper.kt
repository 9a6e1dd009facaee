/*
 * Wraps one private preferences file. App lists, favourites, widget slots and categories are
 * stored as JSON strings through Gson, and flags and the icon shape are stored as plain values.
 * Every getter reads the file again, so each call returns a fresh list and nothing is cached
 * between calls. Writes use apply(), which updates the in-memory values at once and saves to disk
 * in the background.
 */
package com.app.flowlauncher

import android.content.Context
import android.content.SharedPreferences

import com.app.flowlauncher.allApps.AppCategoryModel
import com.app.flowlauncher.widgets.WidgetModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads and writes everything saved in the PREFERENCES_NAME file. Lists are kept as JSON.
 */
class SharedPreferencesHelper(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SharedPreferencesConstants.PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key reads as "[]", giving an empty list rather than null. The reified TypeToken
     * keeps the element type, so Gson builds T objects instead of generic maps.
     */
    private inline fun <reified T> readList(key: String): List<T> =
        gson.fromJson<List<T>>(sharedPreferences.getString(key, null) ?: "[]", object : TypeToken<List<T>>() {}.type)

    private fun writeList(key: String, list: List<*>) {
        sharedPreferences.edit().putString(key, gson.toJson(list)).apply()
    }

    var allAppsList: List<AppInfoModel>
        get() = readList(SharedPreferencesConstants.ALL_APPS_LIST)
        set(value) = writeList(SharedPreferencesConstants.ALL_APPS_LIST, value)

    var favoritesApps: List<AppInfoModel>
        get() = readList(SharedPreferencesConstants.FAVORITE_APPS)
        set(value) = writeList(SharedPreferencesConstants.FAVORITE_APPS, value)

    /**
     * Matches either package field, so one name removes every entry whose activity or application
     * package equals it. An unknown name writes the list back unchanged.
     */
    fun deleteFavApps(packageName: String) {
        favoritesApps = favoritesApps.filterNot {
            it.activityInfoPackageName == packageName || it.applicationInfoPackageName == packageName
        }
    }

    val hideAppIcons: Boolean
        get() = sharedPreferences.getBoolean(SharedPreferencesConstants.HIDE_APP_ICONS, false)

    val isTenFavAllowed: Boolean
        get() = sharedPreferences.getBoolean(SharedPreferencesConstants.IS_TEN_FAV_ALLOWED, false)

    /**
     * Defaults to 0, the value IconUtils uses for SHAPE_CIRCLE.
     */
    var iconShape: Int
        get() = sharedPreferences.getInt(SharedPreferencesConstants.ICON_SHAPE, 0)
        set(value) = sharedPreferences.edit().putInt(SharedPreferencesConstants.ICON_SHAPE, value).apply()

    /** Every category saved so far, each once, in the order first saved. */
    val savedAppCategories: List<AppCategoryModel>
        get() = readList(SharedPreferencesConstants.APP_CATEGORIES)

    /** Setting a category adds it to the saved ones unless it is there already; reading gives the last one added. */
    var appCategories: AppCategoryModel?
        get() = savedAppCategories.lastOrNull()
        set(value) {
            // Read once, so the membership check and the appended list use the same snapshot. A
            // null value, or one equal as a data class to a saved category, leaves storage
            // untouched.
            val categories = savedAppCategories
            if (value != null && value !in categories) writeList(SharedPreferencesConstants.APP_CATEGORIES, categories + value)
        }

    fun getSelectedAppWidgetsSync(): List<WidgetModel> = readList(SharedPreferencesConstants.SELECTED_APP_WIDGETS)

    fun updateWidgetList(widgets: List<WidgetModel>) = writeList(SharedPreferencesConstants.SELECTED_APP_WIDGETS, widgets)
}
