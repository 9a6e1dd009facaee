/*
 * Application class that builds the Dagger component, listens for package and media broadcasts,
 * and seeds stored preferences when they are empty. onCreate registers the receiver, then calls
 * super, which builds the component. It then saves the full app list if none is stored, and writes
 * three default widget entries if none are selected.
 */
package com.app.flowlauncher

import android.content.Intent
import android.content.IntentFilter

import com.app.flowlauncher.Utils.PackageAddedRemovedHandler
import com.app.flowlauncher.allApps.AllAppsProvider
import com.app.flowlauncher.dagger.ApplicationComponent
import com.app.flowlauncher.dagger.DaggerApplicationComponent
import com.app.flowlauncher.widgets.WidgetModel

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

class Flow : DaggerApplication() {

    /**
     * Assigned only when applicationInjector runs during super.onCreate, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var applicationComponent: ApplicationComponent

    private fun registerAppInstallUninstallEventListener() {
        //registering the install/uninstall listener
        val packageIntentFilter = IntentFilter()
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        packageIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        packageIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED)
        // Package broadcasts carry package: URIs and media broadcasts carry file: URIs, so both
        // schemes are needed for all four actions to match.
        packageIntentFilter.addDataScheme("package")
        packageIntentFilter.addDataScheme("file")
        registerReceiver(PackageAddedRemovedHandler(), packageIntentFilter)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        // DaggerApplication calls this from its own onCreate, which also stores the component.
        applicationComponent = DaggerApplicationComponent.builder()
            .application(this)
            .build()
        return applicationComponent
    }

    override fun onCreate() {
        // Runs before super.onCreate, so the receiver exists before injection has happened.
        registerAppInstallUninstallEventListener()
        super.onCreate()

        val sharedPreferencesHelper = SharedPreferencesHelper(this)
        if (sharedPreferencesHelper.allAppsList.isEmpty()) {
            val allAppsProvider = AllAppsProvider(packageManager, this)
            allAppsProvider.retrieveAndSaveAllApps()
        }
        if (sharedPreferencesHelper.getSelectedAppWidgetsSync().isEmpty()) {
            // The ids -1, -2 and -3 are written only when the stored selection is empty, so an
            // existing selection is kept.
            sharedPreferencesHelper.updateWidgetList(
                listOf(
                    WidgetModel(-1),
                    WidgetModel(-2),
                    WidgetModel(-3)
                )
            )
        }
    }
}
