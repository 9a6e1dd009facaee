/*
 * Helpers for the tests and for Start: one registers a launchable package in Robolectric's package
 * manager, and the other polls for results of background work.
 */
package com.app.flowlauncher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import org.robolectric.Shadows.shadowOf

/** Installs a launchable app, labelled label, in the package manager of context. */
fun installLaunchableApp(context: Context, packageName: String, label: String) {
    val packageManager = shadowOf(context.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            // A non-localized label is returned as the app's label without any resource lookup.
            nonLocalizedLabel = label
        }
    })
    packageManager.setApplicationIcon(packageName, ColorDrawable(Color.BLUE))
    val activity = ComponentName(packageName, "$packageName.MainActivity")
    packageManager.addActivityIfNotPresent(activity)
    // The MAIN action plus the LAUNCHER category make the activity show up in launcher queries.
    packageManager.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
    })
}

/** Waits up to 10 s for read to give a value (background work), then fails. */
fun <T : Any> await(read: () -> T?): T {
    // 200 tries, 50 ms apart, give the 10 s; the first non-null value is returned.
    repeat(200) {
        read()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting")
}
