/*
 * Handles package and media broadcasts, passing each one to a fresh AllAppsProvider built from the
 * receiving context. Any other action does nothing.
 */
package com.app.flowlauncher.Utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.app.flowlauncher.allApps.AllAppsProvider

/**
 * Keeps the saved app list in step with the device: package added or removed updates that
 * package, media mounted or removed re-checks the whole list.
 */
class PackageAddedRemovedHandler : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val allAppsProvider = AllAppsProvider(context.packageManager, context)
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED ->
                intent.data?.schemeSpecificPart?.let { allAppsProvider.updateNewlyInstalledApp(it) }
            Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_REMOVED ->
                allAppsProvider.checkAppsCacheDataInconsistency()
        }
    }
}
