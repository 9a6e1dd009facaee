/*
 * Lists every saved app, and each tap toggles that app in the saved favourites. The adapter gets
 * the full saved app list and the isTenFavAllowed flag. Its click callback rereads the favourites,
 * removes or appends the app, then redraws the tapped row; its other callback vibrates the list. A
 * fast scroller is tied to the same RecyclerView.
 */
package com.app.flowlauncher.favorites

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.futuremind.recyclerviewfastscroll.FastScroller

import javax.inject.Inject

/**
 * Chooses the favourite apps: a tap on an app adds it to the favourites or takes it out.
 */
class FavoritesActivity : BaseActivity() {
    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        val favoritesList = requireViewById<RecyclerView>(R.id.favorites_list)
        val favoritesAdapter = FavoritesRecyclerAdapter(
            sharedPreferencesHelper.isTenFavAllowed,
            { appInfoModel, adapter, index ->
                val packageName = appInfoModel.activityInfoPackageName
                // Reread on every tap rather than held from onCreate, so each toggle starts from
                // what is stored now.
                val favoritesApps = sharedPreferencesHelper.favoritesApps
                if (favoritesApps.any { it.activityInfoPackageName == packageName }) {
                    // Removal goes through deleteFavApps, which matches either package field,
                    // while the check above compares only the activity package.
                    sharedPreferencesHelper.deleteFavApps(packageName.toString())
                } else {
                    // Appended at the end, so favourites keep the order they were chosen in.
                    sharedPreferencesHelper.favoritesApps = favoritesApps + appInfoModel
                }
                // index counts apps only; the adapter's rows start after its three headers.
                adapter.notifyItemChanged(index + 3)
            },
            { Utils.vibrate(favoritesList) }
        )
        favoritesAdapter.setAllApps(sharedPreferencesHelper.allAppsList.toMutableList())
        favoritesList.layoutManager = LinearLayoutManager(this)
        favoritesList.adapter = favoritesAdapter
        requireViewById<FastScroller>(R.id.fast_scroller).setRecyclerView(favoritesList)
    }
}
