/*
 * Runs the app from end to end without assertions and prints what its screens show. Because the
 * application loads lazily, the apps are installed through the system context before Flow is
 * created, and await then holds until Flow's background load has stored the all-apps list. If the
 * home screen starts no activity, its favourites are printed and the run ends. Otherwise the
 * editor is built from the intent the home screen sent, the named apps are tapped, every editor
 * row is printed, and home is paused and resumed to print the new favourites.
 */
package com.app.flowlauncher

import android.app.ActivityThread
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.favorites.FavoritesActivity
import com.app.flowlauncher.homeScreen.HomeScreenActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * The start example, not a test (the test run leaves it out): installs the launchable apps named
 * in -Dapps, boots the app (Flow, from the manifest), opens the home screen and prints what the
 * screens show; with no favourite yet, the favourites editor, where the apps in -Dfavorites are
 * tapped, then the home screen again.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "h4000dp")
class Start {
    /**
     * Gives one row per adapter position; the 4000dp screen keeps all rows laid out, otherwise the
     * !! throws.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    /**
     * Gives an empty string for a missing or non-visible view, so hidden name views print blank.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text ?: ""

    @Test
    fun start() {
        // Both properties are comma-separated and trimmed; favorites defaults to the first three
        // apps.
        val apps = System.getProperty("apps", "Notes,Calendar,Camera,maps,Clock,2048").split(",").map { it.trim() }
        val favorites = System.getProperty("favorites", apps.take(3).joinToString(",")).split(",").map { it.trim() }
        val system = (RuntimeEnvironment.getActivityThread() as ActivityThread).systemContext
        // The package name keeps only the lower-cased letters and digits of the label: Notes gives
        // com.example.notes.
        apps.forEach { installLaunchableApp(system, "com.example." + it.lowercase().filter(Char::isLetterOrDigit), it) }
        val flow = RuntimeEnvironment.getApplication() as Flow
        await { SharedPreferencesHelper(flow).allAppsList.takeIf { it.isNotEmpty() } }

        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val homeList = home.get().requireViewById<RecyclerView>(R.id.home_apps_list)
        println("== Home screen: ${homeList.adapter!!.itemCount} favourites")
        // When favourites are already set, prints their names and stops.
        val opened = shadowOf(home.get()).nextStartedActivity ?: return println(rows(homeList).map { it.text(R.id.app_name_text_view) })

        val editor = Robolectric.buildActivity(FavoritesActivity::class.java, opened).setup().get()
        val list = editor.requireViewById<RecyclerView>(R.id.favorites_list)
        // Taps in list order, not in -Dfavorites order; names that match no row are skipped.
        rows(list).filter { it.text(R.id.app_name_text_view) in favorites }.forEach {
            it.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== Favourites editor, after tapping $favorites")
        rows(list).forEach { row ->
            val box = row.findViewById<ImageView>(R.id.checkbox_icon)
            // Rows without a checkbox are the fixed rows: prints the first non-empty of header,
            // description and selected_app.
            if (box == null) println(row.text(R.id.header).ifEmpty { row.text(R.id.description_text) }.ifEmpty { row.text(R.id.selected_app) })
            else {
                val checked = shadowOf(box.drawable).createdFromResId == R.drawable.ic_check_box_selected
                // The tag column is 2 characters wide and the name column 20.
                println("%-2s %-20s %s".format(row.text(R.id.app_name_tag), row.text(R.id.app_name_text_view), if (checked) "[x]" else "[ ]"))
            }
        }
        home.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        println("== Home screen")
        rows(homeList).forEach { println(it.text(R.id.app_name_text_view)) }
    }
}
