/*
 * Shows the saved favourites in a vertical list and reloads them every time the screen resumes, so
 * changes made in FavoritesActivity appear on return. With no favourites yet, it opens the
 * favourites screen straight away.
 */
package com.app.flowlauncher.homeScreen

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.favorites.FavoritesActivity

import javax.inject.Inject

/**
 * The home screen: the favourite apps. A tap starts the app, a long press edits the favourites.
 */
class HomeScreenActivity : BaseActivity() {
    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private lateinit var homeScreenAppsAdapter: HomeScreenAppsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val favoritesApps = sharedPreferencesHelper.favoritesApps
        // A package with no launch intent gets null from getLaunchIntentForPackage, and the tap
        // does nothing.
        homeScreenAppsAdapter = HomeScreenAppsAdapter(
            favoritesApps.toMutableList(),
            sharedPreferencesHelper.hideAppIcons,
            { packageName -> packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) } },
            { _, _ -> openFavorites() }
        )
        requireViewById<RecyclerView>(R.id.home_apps_list).apply {
            layoutManager = LinearLayoutManager(this@HomeScreenActivity)
            adapter = homeScreenAppsAdapter
        }
        // onCreate runs again on every recreation, so while the list stays empty the favourites
        // screen opens each time.
        if (favoritesApps.isEmpty()) openFavorites()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so the first display reads preferences twice; after
        // that, only this call picks up changes.
        homeScreenAppsAdapter.setData(sharedPreferencesHelper.favoritesApps)
    }

    private fun openFavorites() {
        startActivity(Intent(this, FavoritesActivity::class.java))
    }
}
